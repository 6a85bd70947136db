package com.drarivik.ShouJiKongService.transfer.bean;

/**
 * 传输记录。
 */
public final class TransferRecord {
	/**
	 * ID
	 */
	private int recordId;

	/**
	 * 开始时间
	 */
	private long startTime;

	/**
	 * 远程设备名
	 */
	private String devName;

	/**
	 * 图片个数
	 */
	private int numOfImage;

	/**
	 * 视频个数
	 */
	private int numOfVideo;

	/**
	 * 未完成
	 */
	private int numOfUndo;

	/**
	 * 已完成
	 */
	private int numOfDone;

	/**
	 * 已传输字节长度
	 */
	private long transferredBytes;

	/**
	 * 缩略图
	 */
	private String thumbPath;

	/**
	 * This is a plain holder and checks nothing. Counts may be negative or inconsistent, e.g.
	 * numOfDone greater than numOfImage plus numOfVideo.
	 */
	public int getRecordId() {
		return recordId;
	}
	
	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public String getDevName() {
		return devName;
	}
	
	public void setDevName(String devName) {
		this.devName = devName;
	}
	
	public int getNumOfImage() {
		return numOfImage;
	}
	
	public void setNumOfImage(int numOfImage) {
		this.numOfImage = numOfImage;
	}
	
	public int getNumOfVideo() {
		return numOfVideo;
	}
	
	public void setNumOfVideo(int numOfVideo) {
		this.numOfVideo = numOfVideo;
	}
	
	public int getNumOfUndo() {
		return numOfUndo;
	}
	
	/**
	 * numOfUndo and numOfDone are set independently, so nothing keeps their sum equal to the file
	 * count.
	 */
	public void setNumOfUndo(int numOfUndo) {
		this.numOfUndo = numOfUndo;
	}
	
	public int getNumOfDone() {
		return numOfDone;
	}
	
	public void setNumOfDone(int numOfDone) {
		this.numOfDone = numOfDone;
	}
	
	/**
	 * Stored as long, so byte counts above 2,147,483,647 (2 GiB) still fit.
	 */
	public void setTransferredBytes(long transferredBytes) {
		this.transferredBytes = transferredBytes;
	}
	
	public String getThumbPath() {
		return thumbPath;
	}
	
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

}
