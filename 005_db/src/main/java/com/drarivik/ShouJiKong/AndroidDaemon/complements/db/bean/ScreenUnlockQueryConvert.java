/*
 * Presents an arbitrary object as IScreenUnlockQuery, covering a start and end date, a start and
 * end hour, a single date, a date-list string and a report flag. Each call goes through the
 * BaseConvert reflection helpers: setters look up their method by boxed parameter type, and
 * getters cast the result back. Numeric getters map a null result to 0. clone copies everything
 * once into a plain ScreenUnlockQuery and caches it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

public class ScreenUnlockQueryConvert extends BaseConvert implements IScreenUnlockQuery {
	
	/**
	 * Snapshot built on the first clone call and returned unchanged by every call after it.
	 */
	private IScreenUnlockQuery convertedBean = null;

	public ScreenUnlockQueryConvert(Object instance) {
		super(instance);
	}

	@Override
	public long getStartDate() {
		Object ret = methodInvokeForReturn(getMethod("getStartDate"));
		return ret != null ? (Long)ret : 0;
	}

	@Override
	public void setStartDate(long startDate) {
		methodInvokeForVoid(getMethod("setStartDate", Long.class), startDate);
	}

	@Override
	public long getEndDate() {
		Object ret = methodInvokeForReturn(getMethod("getEndDate"));
		return ret != null ? (Long)ret : 0;
	}

	@Override
	public void setEndDate(long endDate) {
		methodInvokeForVoid(getMethod("setEndDate", Long.class), endDate);
	}

	@Override
	public int isReport() {
		Object ret = methodInvokeForReturn(getMethod("isReport"));
		// The report flag is an int here, not a boolean, and a null result reads as 0.
		return ret != null ? (Integer)ret : 0;
	}

	@Override
	public void setReport(int isReport) {
		methodInvokeForVoid(getMethod("setReport", Integer.class), isReport);
	}

	@Override
	public String getDates() {
		Object ret = methodInvokeForReturn(getMethod("getDates"));
		// Unlike the numeric getters, this one passes a null result through as null.
		return ret != null ? (String)ret : null;
	}

	@Override
	public void setDates(String dates) {
		methodInvokeForVoid(getMethod("setDates", String.class), dates);
	}

	@Override
	public int getEndHour() {
		Object ret = methodInvokeForReturn(getMethod("getEndHour"));
		return ret != null ? (Integer)ret : 0;
	}

	@Override
	public void setEndHour(int endHour) {
		methodInvokeForVoid(getMethod("setEndHour", Integer.class), endHour);
	}

	@Override
	public int getStartHour() {
		Object ret = methodInvokeForReturn(getMethod("getStartHour"));
		return ret != null ? (Integer)ret : 0;
	}

	@Override
	public void setStartHour(int startHour) {
		methodInvokeForVoid(getMethod("setStartHour", Integer.class), startHour);
	}

	@Override
	public long getDate() {
		Object ret = methodInvokeForReturn(getMethod("getDate"));
		return ret != null ? (Long)ret : 0;
	}

	@Override
	public void setDate(long date) {
		methodInvokeForVoid(getMethod("setDate", Long.class), date);
	}

	@Override
	public IScreenUnlockQuery clone() {
		// The wrapped object is read only once. Later changes to it do not reach the cached copy,
		// and edits made to the returned copy are shared by every later caller.
		if(convertedBean == null){
			convertedBean = new ScreenUnlockQuery();
			
			convertedBean.setDate(getDate());
	        convertedBean.setDates(getDates());
	        convertedBean.setEndDate(getEndDate());
	        convertedBean.setEndHour(getEndHour());
	        convertedBean.setReport(isReport());
	        convertedBean.setStartDate(getStartDate());
	        convertedBean.setStartHour(getStartHour());
		}
		
		return convertedBean;
	}

}
