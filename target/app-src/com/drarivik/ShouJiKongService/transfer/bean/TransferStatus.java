package com.drarivik.ShouJiKongService.transfer.bean;

/**
 * 传送进度
 */
public final class TransferStatus {
	/**
	 * 状态
	 */
	private int state;

	/**
	 * 成功或失败消息
	 */
	private String message;

	/**
	 * 进度
	 */
	private int progress;

	/**
	 * 新的文件路径
	 */
	private String filePath;

	/**
	 * 缩略图 path
	 */
	private String thumbPath;
	
	/**
	 * 所有任务是否结束
	 */
	private boolean finished;
	
	/**
	 * All fields keep Java defaults until set: state and progress 0, finished false, and the
	 * strings null.
	 */
	public TransferStatus(){
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public String getThumbPath() {
		return thumbPath;
	}
	
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	/**
	 * finished is reported separately from state, as "all tasks ended", so it can be true while a
	 * single file's state says otherwise.
	 */
	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

}
