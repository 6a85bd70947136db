/*
 * Mutable holder for one transfer's settings and running totals: an int task type, the remote
 * device's name and identify string, a thumbnail file, a temp path and a current path, start and
 * end times, a flag, and byte and file counts. Each accessor reads or writes one field directly
 * with no checks. So nothing here keeps transferredBytes at or below totalBytes, or numOfDone at
 * or below numOfFile, and unset fields stay 0, false or null.
 */
package com.drarivik.ShouJiKongService.transfer.bean;

/**
 * 传输配置
 */
public final class TransferConfig {

	/**
	 * 传输类型
	 */
	private int taskType;

	/**
	 * 远程设备名
	 */
	private String devName;

	/**
	 * 远程设备标识
	 */
	private String devIdentify;
	
	/**
	 * 缩略图文件
	 */
	private String thumbFile;

	/**
	 * 缓存路径
	 */
	private String tempPath;

	/**
	 * 当前路径
	 */
	private String filePath;

	/**
	 * 开始时间
	 */
	private long startTime;

	/**
	 * 结束时间
	 */
	private long endTime;

	/**
	 * 是否信任
	 */
	private boolean trusted;

	/**
	 * 总长
	 */
	private long totalBytes;

	/**
	 * 已传输字节长度
	 */
	private long transferredBytes;

	/**
	 * 文件个数
	 */
	private int numOfFile;

	/**
	 * 已传输文件个数
	 */
	private int numOfDone;

	/**
	 * Returns the raw int as set; this class defines no named values for it, and it reads 0 before
	 * setTaskType is called.
	 */
	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public void setDevIdentify(String devIdentify) {
		this.devIdentify = devIdentify;
	}

	public String getThumbFile() {
		return thumbFile;
	}

	public void setThumbFile(String thumbFile) {
		this.thumbFile = thumbFile;
	}

	public String getTempPath() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Both times are plain longs with no unit fixed here and default to 0, so endTime minus
	 * startTime only means a duration after both setters have run.
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public boolean isTrusted() {
		return trusted;
	}

	/**
	 * Setting trusted only records the flag. Nothing in this class acts on it.
	 */
	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public long getTransferredBytes() {
		return transferredBytes;
	}

	public void setTransferredBytes(long transferredBytes) {
		this.transferredBytes = transferredBytes;
	}

	public int getNumOfFile() {
		return numOfFile;
	}

	public void setNumOfFile(int numOfFile) {
		this.numOfFile = numOfFile;
	}

	public void setNumOfDone(int numOfDone) {
		this.numOfDone = numOfDone;
	}

}
