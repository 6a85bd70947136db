package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Reads a host push record through reflection as an IPushRecordBean.
 */
public class PushRecordBeanConvert extends BaseConvert implements IPushRecordBean {

	public PushRecordBeanConvert(Object ins) {
		super(ins);
	}

	@Override
	public IPushRecordBean clone() {
		PushRecordBean copy = new PushRecordBean();
		copy.setId(getId());
		copy.setType(getType());
		copy.setTitle(getTitle());
		copy.setMessage(getMessage());
		copy.setNumber(getNumber());
		copy.setTimestamp(getTimestamp());
		copy.setVisible(getVisible());
		copy.setMinVersion(getMinVersion());
		copy.setMaxVersion(getMaxVersion());
		copy.setNotice(getNotice());
		copy.setIconUrl(getIconUrl());
		copy.setIsreadTime(getIsreadTime());
		copy.setShowTime(getShowTime());
		copy.setEndShowTime(getEndShowTime());
		copy.setDisplayUsage(getDisplayUsage());
		copy.setPushTime(getPushTime());
		copy.setInsertType(getInsertType());
		copy.setIsupdate(isIsupdate());
		return copy;
	}

	@Override
	public int getId() {
		Object ret = methodInvokeForReturn(getMethod("getId"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public void setId(int id) {
		methodInvokeForVoid(getMethod("setId", int.class), id);
	}

	@Override
	public int getType() {
		Object ret = methodInvokeForReturn(getMethod("getType"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public void setType(int type) {
		methodInvokeForVoid(getMethod("setType", int.class), type);
	}

	@Override
	public String getTitle() {
		return (String) methodInvokeForReturn(getMethod("getTitle"));
	}

	@Override
	public void setTitle(String title) {
		methodInvokeForVoid(getMethod("setTitle", String.class), title);
	}

	@Override
	public String getMessage() {
		return (String) methodInvokeForReturn(getMethod("getMessage"));
	}

	@Override
	public void setMessage(String message) {
		methodInvokeForVoid(getMethod("setMessage", String.class), message);
	}

	@Override
	public int getNumber() {
		Object ret = methodInvokeForReturn(getMethod("getNumber"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public void setNumber(int number) {
		methodInvokeForVoid(getMethod("setNumber", int.class), number);
	}

	@Override
	public long getTimestamp() {
		Object ret = methodInvokeForReturn(getMethod("getTimestamp"));
		return ret != null ? (Long) ret : 0;
	}

	@Override
	public void setTimestamp(long timestamp) {
		methodInvokeForVoid(getMethod("setTimestamp", long.class), timestamp);
	}

	@Override
	public int getVisible() {
		Object ret = methodInvokeForReturn(getMethod("getVisible"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public void setVisible(int visible) {
		methodInvokeForVoid(getMethod("setVisible", int.class), visible);
	}

	@Override
	public int getMinVersion() {
		Object ret = methodInvokeForReturn(getMethod("getMinVersion"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public void setMinVersion(int minVersion) {
		methodInvokeForVoid(getMethod("setMinVersion", int.class), minVersion);
	}

	@Override
	public int getMaxVersion() {
		Object ret = methodInvokeForReturn(getMethod("getMaxVersion"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public void setMaxVersion(int maxVersion) {
		methodInvokeForVoid(getMethod("setMaxVersion", int.class), maxVersion);
	}

	@Override
	public String getNotice() {
		return (String) methodInvokeForReturn(getMethod("getNotice"));
	}

	@Override
	public void setNotice(String notice) {
		methodInvokeForVoid(getMethod("setNotice", String.class), notice);
	}

	@Override
	public String getIconUrl() {
		return (String) methodInvokeForReturn(getMethod("getIconUrl"));
	}

	@Override
	public void setIconUrl(String iconUrl) {
		methodInvokeForVoid(getMethod("setIconUrl", String.class), iconUrl);
	}

	@Override
	public long getIsreadTime() {
		Object ret = methodInvokeForReturn(getMethod("getIsreadTime"));
		return ret != null ? (Long) ret : 0;
	}

	@Override
	public void setIsreadTime(long isreadTime) {
		methodInvokeForVoid(getMethod("setIsreadTime", long.class), isreadTime);
	}

	@Override
	public long getShowTime() {
		Object ret = methodInvokeForReturn(getMethod("getShowTime"));
		return ret != null ? (Long) ret : 0;
	}

	@Override
	public void setShowTime(long showTime) {
		methodInvokeForVoid(getMethod("setShowTime", long.class), showTime);
	}

	@Override
	public long getEndShowTime() {
		Object ret = methodInvokeForReturn(getMethod("getEndShowTime"));
		return ret != null ? (Long) ret : 0;
	}

	@Override
	public void setEndShowTime(long endShowTime) {
		methodInvokeForVoid(getMethod("setEndShowTime", long.class), endShowTime);
	}

	@Override
	public int getDisplayUsage() {
		Object ret = methodInvokeForReturn(getMethod("getDisplayUsage"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public void setDisplayUsage(int displayUsage) {
		methodInvokeForVoid(getMethod("setDisplayUsage", int.class), displayUsage);
	}

	@Override
	public long getPushTime() {
		Object ret = methodInvokeForReturn(getMethod("getPushTime"));
		return ret != null ? (Long) ret : 0;
	}

	@Override
	public void setPushTime(long pushTime) {
		methodInvokeForVoid(getMethod("setPushTime", long.class), pushTime);
	}

	@Override
	public int getInsertType() {
		Object ret = methodInvokeForReturn(getMethod("getInsertType"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public void setInsertType(int insertType) {
		methodInvokeForVoid(getMethod("setInsertType", int.class), insertType);
	}

	@Override
	public boolean isIsupdate() {
		Object ret = methodInvokeForReturn(getMethod("isIsupdate"));
		return ret != null ? (Boolean) ret : false;
	}

	@Override
	public void setIsupdate(boolean isupdate) {
		methodInvokeForVoid(getMethod("setIsupdate", boolean.class), isupdate);
	}
}
