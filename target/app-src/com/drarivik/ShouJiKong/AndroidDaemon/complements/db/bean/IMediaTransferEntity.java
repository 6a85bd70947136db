package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

public interface IMediaTransferEntity {
	public int getID();
	public void setID(int id);
	public String getName();
	public void setName(String name);
	public String getPath();
	public void setPath(String path);
	public long getSize();
	public void setSize(long size);
	public long getDuration();
	public void setDuration(long duration);
	public String getThumbnail();
	public void setThumbnail(String thumbnail);
	public long getCreateTime();
	public void setCreateTime(long createtime);
	/**
	 * The flag is stored as an int through setNewMark. In MediaTransferEntity, any value above
	 * zero counts as marked.
	 */
	public boolean hasNewMark();
	public void setNewMark(int newmark);
	public int getCategory();
	public void setCategory(int category);
}
