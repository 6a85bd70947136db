/*
 * Adapts a wrapped object to ITimeLineAdBean by forwarding each accessor by name through
 * BaseConvert's reflection helpers. Getters turn a result of the wrong type into null or 0. clone
 * reads every property once through these getters and stores the values in a plain TimeLineAdBean.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

public class TimeLineAdBeanConvert extends BaseConvert implements ITimeLineAdBean{

	/**
	 * Holds the first clone result, and later clone calls hand back this same instance.
	 */
	private ITimeLineAdBean mTimeLineAdBean=null;
	public TimeLineAdBeanConvert(Object ins) {
		super(ins);
	}

	@Override
	public void setPkname(String PKname) {
		this.methodInvokeForVoid(this.getMethod("setPkname", String.class), new Object[]{PKname});	
	}

	@Override
	public String getPkname() {
		Object ret=this.methodInvokeForReturn(this.getMethod("getPkname"), new Object[]{});
		// A non-String result, including null, comes back as null.
		return ret instanceof String ? (String)ret:null;
	}

	@Override
	public void setPushTime(String time) {
		this.methodInvokeForVoid(this.getMethod("setPushTime", String.class), new Object[]{time});
	}

	@Override
	public String getPushTime() {
		Object ret=this.methodInvokeForReturn(this.getMethod("getPushTime"), new Object[]{});
		ret=ret instanceof String ? (String)ret:null;
		return (String)ret;
	}

	@Override
	public void setReportTime(String report_time) {
		this.methodInvokeForVoid(this.getMethod("setReportTime", String.class), new Object[]{report_time});
		
	}

	@Override
	public String getReportTime() {
		Object ret=this.methodInvokeForReturn(this.getMethod("getReportTime"), new Object[]{});
		ret=ret instanceof String ? (String)ret:null;
		return (String)ret;
	}

	@Override
	public int getStartIndex() {
		Object ret=this.methodInvokeForReturn(this.getMethod("getStartIndex"), new Object[]{});
		// A null or non-Integer result becomes 0.
		return ret instanceof Integer ? ((Integer)ret).intValue():0;
	}

	@Override
	public void setStartIndex(int index) {
		// Integer.TYPE targets the int-parameter setter on the wrapped object.
		this.methodInvokeForVoid(this.getMethod("setStartIndex", Integer.TYPE), new Object[]{index});	
	}

	@Override
	public int getAppId() {
		Object ret=this.methodInvokeForReturn(this.getMethod("getAppId"), new Object[]{});
		return ret instanceof Integer ? ((Integer)ret).intValue():0;
	}

	@Override
	public void setAppId(int appId) {
		this.methodInvokeForVoid(this.getMethod("setAppId", Integer.TYPE), new Object[]{appId});	
	}

	@Override
	public ITimeLineAdBean clone() {
		if(mTimeLineAdBean==null){
		   mTimeLineAdBean=new TimeLineAdBean();
	       mTimeLineAdBean.setAppId(this.getAppId());
           mTimeLineAdBean.setStartIndex(this.getStartIndex());
           mTimeLineAdBean.setPkname(this.getPkname());
           mTimeLineAdBean.setPushTime(this.getPushTime());
           mTimeLineAdBean.setReportTime(this.getReportTime());
		}
		return mTimeLineAdBean;
	}
}
