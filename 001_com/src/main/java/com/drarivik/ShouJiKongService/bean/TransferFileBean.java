/*
 * Mutable holder for one file in a transfer list: source path, display name, thumbnail path, type,
 * byte counts, a STATE and a FLAG. Only the setters change these values, so callers drive every
 * state and flag transition.
 */
package com.drarivik.ShouJiKongService.bean;

public final class TransferFileBean {
    public static enum STATE {
		IDLE, DOING, DONE, ERROR,
	}
	
	public static enum FLAG {
		UNDO, DONE, FAILED,
	}

	/**
	 * Position and file type both start at -1 to mean not yet assigned. The setters never check
	 * that bytes done stays at or below total bytes.
	 */
	private int m_position = -1;
	protected String m_szSrcPath = null;
	private String m_szDisplayName = null;
	private String m_szThumbPath = null;
	private int m_iFileType = -1;
	private STATE m_nState = STATE.IDLE;
	/**
	 * Total starts at 0, so a progress ratio of bytes done over total bytes divides by zero until
	 * setTotalBytes has been called with a positive size.
	 */
	private long m_uTotalBytes = 0; 
	private long m_uCurBytes = 0;
	/**
	 * FLAG is kept separately from STATE; nothing here ties the two together, so each must be set
	 * on its own.
	 */
	private FLAG m_eFlag = FLAG.UNDO;

	public final int getPosition() {
		return this.m_position;
	}

	public final void setPosition(int position) {
		this.m_position = position;
	}

	public final String getPath() {
		return this.m_szSrcPath;
	}

	public final void setPath(String path) {
		this.m_szSrcPath = path;
	}

	public final String getDisplayName() {
		return this.m_szDisplayName;
	}

	public final void setDisplayName(String displayName) {
		this.m_szDisplayName = displayName;
	}

	public final String getThumbPath() {
		return this.m_szThumbPath;
	}

	public final void setThumbPath(String path) {
		this.m_szThumbPath = path;
	}

	public final int getFileType() {
		return this.m_iFileType;
	}

	public final void setFileType(int fileType) {
		this.m_iFileType = fileType;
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
