package com.drarivik.transfer.bean;

/**
 * One file received from a peer of protocol version below 2: where it is, its kind, thumbnail,
 * sizes and state.
 */
public class TransferFileBean {
	/** Receive state of the file. */
	public static enum STATE {
		IDLE, DOING, DONE, ERROR
	}

	private String path;
	private int fileType;
	private String thumbPath;
	private long totalSize;
	private long transferedSize;
	private STATE state = STATE.IDLE;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getTransferedSize() {
		return transferedSize;
	}

	public void setTransferedSize(long transferedSize) {
		this.transferedSize = transferedSize;
	}

	public STATE getState() {
		return state;
	}

	public void setState(STATE state) {
		this.state = state;
	}
}
