package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import java.lang.reflect.Method;

/**
 * Presents a push record of the db component as an IPushRecordBean by reflection.
 */
public class PushRecordBeanAdapter extends BeanBaseAdapter implements IPushRecordBean {

	public PushRecordBeanAdapter(Object instance) {
		super(instance);
	}

	@Override
	public int getId() {
		Object retVal = methodInvokeForReturn(getMethod("getId"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setId(int id) {
		Method method = getMethod("setId", int.class);
		methodInvokeForVoid(method, id);
	}

	@Override
	public int getType() {
		Object retVal = methodInvokeForReturn(getMethod("getType"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setType(int type) {
		Method method = getMethod("setType", int.class);
		methodInvokeForVoid(method, type);
	}

	@Override
	public String getTitle() {
		return (String) methodInvokeForReturn(getMethod("getTitle"));
	}

	@Override
	public void setTitle(String title) {
		Method method = getMethod("setTitle", String.class);
		methodInvokeForVoid(method, title);
	}

	@Override
	public String getMessage() {
		return (String) methodInvokeForReturn(getMethod("getMessage"));
	}

	@Override
	public void setMessage(String message) {
		Method method = getMethod("setMessage", String.class);
		methodInvokeForVoid(method, message);
	}

	@Override
	public int getNumber() {
		Object retVal = methodInvokeForReturn(getMethod("getNumber"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setNumber(int number) {
		Method method = getMethod("setNumber", int.class);
		methodInvokeForVoid(method, number);
	}

	@Override
	public long getTimestamp() {
		Object retVal = methodInvokeForReturn(getMethod("getTimestamp"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	@Override
	public void setTimestamp(long timestamp) {
		Method method = getMethod("setTimestamp", long.class);
		methodInvokeForVoid(method, timestamp);
	}

	@Override
	public int getVisible() {
		Object retVal = methodInvokeForReturn(getMethod("getVisible"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setVisible(int visible) {
		Method method = getMethod("setVisible", int.class);
		methodInvokeForVoid(method, visible);
	}

	@Override
	public int getMinVersion() {
		Object retVal = methodInvokeForReturn(getMethod("getMinVersion"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setMinVersion(int minVersion) {
		Method method = getMethod("setMinVersion", int.class);
		methodInvokeForVoid(method, minVersion);
	}

	@Override
	public int getMaxVersion() {
		Object retVal = methodInvokeForReturn(getMethod("getMaxVersion"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setMaxVersion(int maxVersion) {
		Method method = getMethod("setMaxVersion", int.class);
		methodInvokeForVoid(method, maxVersion);
	}

	@Override
	public String getNotice() {
		return (String) methodInvokeForReturn(getMethod("getNotice"));
	}

	@Override
	public void setNotice(String notice) {
		Method method = getMethod("setNotice", String.class);
		methodInvokeForVoid(method, notice);
	}

	@Override
	public String getIconUrl() {
		return (String) methodInvokeForReturn(getMethod("getIconUrl"));
	}

	@Override
	public void setIconUrl(String iconUrl) {
		Method method = getMethod("setIconUrl", String.class);
		methodInvokeForVoid(method, iconUrl);
	}

	@Override
	public long getIsreadTime() {
		Object retVal = methodInvokeForReturn(getMethod("getIsreadTime"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	@Override
	public void setIsreadTime(long isreadTime) {
		Method method = getMethod("setIsreadTime", long.class);
		methodInvokeForVoid(method, isreadTime);
	}

	@Override
	public long getShowTime() {
		Object retVal = methodInvokeForReturn(getMethod("getShowTime"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	@Override
	public void setShowTime(long showTime) {
		Method method = getMethod("setShowTime", long.class);
		methodInvokeForVoid(method, showTime);
	}

	@Override
	public long getEndShowTime() {
		Object retVal = methodInvokeForReturn(getMethod("getEndShowTime"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	@Override
	public void setEndShowTime(long endShowTime) {
		Method method = getMethod("setEndShowTime", long.class);
		methodInvokeForVoid(method, endShowTime);
	}

	@Override
	public int getDisplayUsage() {
		Object retVal = methodInvokeForReturn(getMethod("getDisplayUsage"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setDisplayUsage(int displayUsage) {
		Method method = getMethod("setDisplayUsage", int.class);
		methodInvokeForVoid(method, displayUsage);
	}

	@Override
	public long getPushTime() {
		Object retVal = methodInvokeForReturn(getMethod("getPushTime"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	@Override
	public void setPushTime(long pushTime) {
		Method method = getMethod("setPushTime", long.class);
		methodInvokeForVoid(method, pushTime);
	}

	@Override
	public int getInsertType() {
		Object retVal = methodInvokeForReturn(getMethod("getInsertType"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setInsertType(int insertType) {
		Method method = getMethod("setInsertType", int.class);
		methodInvokeForVoid(method, insertType);
	}

	@Override
	public boolean isIsupdate() {
		Object retVal = methodInvokeForReturn(getMethod("isIsupdate"));
		return (retVal != null) ? (Boolean) retVal : false;
	}

	@Override
	public void setIsupdate(boolean isupdate) {
		Method method = getMethod("setIsupdate", boolean.class);
		methodInvokeForVoid(method, isupdate);
	}
}
