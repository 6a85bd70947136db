/*
 * Mutable IMediaTransferEntity whose defaults are id -1, empty strings, zero numbers and a new
 * mark of 1, so a fresh entity counts as new. Equality compares ids when both sides have a
 * positive id, and paths otherwise.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

public class MediaTransferEntity implements IMediaTransferEntity {
	public int mID = -1;
	public String mName = "";
	public String mPath = "";
	public long mSize = 0;
	public long mDuration = 0;
	public String mThumbnail = "";
	public long mCreateTime = 0;
	public int mNewMark = 1;
	public int mCategory = 0;
	
	public MediaTransferEntity() {}

	public int getID() {
		return mID;
	}

	public void setID(int id) {
		mID = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public long getDuration() {
		return mDuration;
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public void setThumbnail(String thumbnail) {
		mThumbnail = thumbnail;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(long createtime) {
		mCreateTime = createtime;
	}

	public boolean hasNewMark() {
		// Any positive mark counts as new, so setNewMark(2) still reads as true; 0 or a negative
		// value reads as false.
		return mNewMark > 0;
	}
	
	public void setNewMark(int newmark) {
		mNewMark = newmark;
	}
	
	public int getCategory() {
		return mCategory;
	}

	public void setCategory(int category) {
		mCategory = category;
	}

	public boolean equals(Object o) {	
		boolean ret = false;
		if(o != null) {
			if(o instanceof IMediaTransferEntity) {
				IMediaTransferEntity e = (IMediaTransferEntity)o;
				// Ids 5 and 5 are equal whatever the paths, while id -1 against id 5 compares
				// paths instead. mPath must not be null on this path, or equals throws
				// NullPointerException.
				if(mID > 0 && e.getID() > 0) {
					ret = (mID == e.getID());
				} else {
					ret = mPath.equals(e.getPath());
				}
			} else {
				// Objects that are not media entities fall back to Object's identity comparison.
				ret = super.equals(o);
			}
		}
		return ret;
	}

	public int hashCode() {
		// equals mixes ID and path identity, so only a constant hash stays consistent with it.
		return 0;
	}
}
