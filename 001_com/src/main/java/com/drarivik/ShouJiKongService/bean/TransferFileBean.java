package com.drarivik.ShouJiKongService.bean;

/**
 * Mutable record of one file transfer's paths, progress and state. It has no locking, so threads
 * that share an instance must coordinate access themselves.
 */
public final class TransferFileBean {
    public static enum STATE {
		IDLE, DOING, DONE, ERROR,
	}
	
	public static enum FLAG {
		UNDO, DONE, FAILED,
	}

	/**
	 * Position and progress both start at -1 to mean not yet assigned. The setters never check
	 * that bytes done stays at or below total bytes.
	 */
	private int m_position = -1;
	protected String m_szSrcPath = null;
	private String m_szNew = null;
	private String m_szDestPath = null;
	private int m_iPbProgress = -1;
	private STATE m_nState = STATE.IDLE;
	private long m_uTotalBytes = 0; 
	private long m_uCurBytes = 0;
	private FLAG m_eFlag = FLAG.UNDO;

	public final int getPosition() {
		return this.m_position;
	}

	public final void setPosition(int position) {
		this.m_position = position;
	}

	public final String getFileName() {
		return this.m_szSrcPath;
	}

	public final void setFileName(String path) {
		this.m_szSrcPath = path;
	}

	public final String getSourcePath() {
		return this.m_szNew;
	}

	public final void setSourcePath(String szNew) {
		this.m_szNew = szNew;
	}

	public final String getTargetPath() {
		return this.m_szDestPath;
	}

	public final void setTargetPath(String path) {
		this.m_szDestPath = path;
	}

	public final int getProgress() {
		return this.m_iPbProgress;
	}

	public final void setProgress(int i) {
		this.m_iPbProgress = i;
	}

	public final STATE getState() {
		return this.m_nState;
	}

	public final void setState(STATE state) {
		this.m_nState = state;
	}

	public final long getTotalBytes() {
		return m_uTotalBytes;
	}

	public final void setTotalBytes(long l) {
		this.m_uTotalBytes = l;
	}

	public final long getBytesDone() {
		return m_uCurBytes;
	}

	public final void setBytesDone(long l) {
		this.m_uCurBytes = l;
	}

	public final FLAG getFlag() {
		return m_eFlag;
	}

	public final void setFlag(FLAG flag) {
		this.m_eFlag = flag;
	}
}
