package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Reads the host report data through reflection as an IAppTrackingBean.
 */
public class AppTrackingBeanConvert extends BaseConvert implements IAppTrackingBean {

	public AppTrackingBeanConvert(Object ins) {
		super(ins);
	}

	@Override
	public IAppTrackingBean clone() {
		AppTrackingBean copy = new AppTrackingBean();
		copy.setSoftid(getSoftid());
		copy.setDownloadtime(getDownloadtime());
		copy.setDetail(getDetail());
		copy.setAppver(getAppver());
		copy.setPackageName(getPackageName());
		copy.setMarketname(getMarketname());
		copy.setName(getName());
		copy.setContent1(getContent1());
		copy.setContent2(getContent2());
		copy.setSigns(getSigns());
		copy.setTab1(getTab1());
		copy.setTab2(getTab2());
		copy.setApppage(getApppage());
		copy.setArea(getArea());
		copy.setSite(getSite());
		copy.setType(getType());
		copy.setSubtype(getSubtype());
		copy.setIndex(getIndex());
		copy.setAction(getAction());
		copy.setUnion(getUnion());
		copy.setUpdate(isUpdate());
		return copy;
	}

	@Override
	public int getSoftid() {
		Object ret = methodInvokeForReturn(getMethod("getSoftid"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public int getDownloadtime() {
		Object ret = methodInvokeForReturn(getMethod("getDownloadtime"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public byte getDetail() {
		Object ret = methodInvokeForReturn(getMethod("getDetail"));
		return ret != null ? (Byte) ret : 0;
	}

	@Override
	public String getAppver() {
		return (String) methodInvokeForReturn(getMethod("getAppver"));
	}

	@Override
	public String getPackageName() {
		return (String) methodInvokeForReturn(getMethod("getPackageName"));
	}

	@Override
	public String getMarketname() {
		return (String) methodInvokeForReturn(getMethod("getMarketname"));
	}

	@Override
	public String getName() {
		return (String) methodInvokeForReturn(getMethod("getName"));
	}

	@Override
	public String getContent1() {
		return (String) methodInvokeForReturn(getMethod("getContent1"));
	}

	@Override
	public String getContent2() {
		return (String) methodInvokeForReturn(getMethod("getContent2"));
	}

	@Override
	public String getSigns() {
		return (String) methodInvokeForReturn(getMethod("getSigns"));
	}

	@Override
	public String getTab1() {
		return (String) methodInvokeForReturn(getMethod("getTab1"));
	}

	@Override
	public String getTab2() {
		return (String) methodInvokeForReturn(getMethod("getTab2"));
	}

	@Override
	public String getApppage() {
		return (String) methodInvokeForReturn(getMethod("getApppage"));
	}

	@Override
	public int getArea() {
		Object ret = methodInvokeForReturn(getMethod("getArea"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public int getSite() {
		Object ret = methodInvokeForReturn(getMethod("getSite"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public byte getType() {
		Object ret = methodInvokeForReturn(getMethod("getType"));
		return ret != null ? (Byte) ret : 0;
	}

	@Override
	public byte getSubtype() {
		Object ret = methodInvokeForReturn(getMethod("getSubtype"));
		return ret != null ? (Byte) ret : 0;
	}

	@Override
	public int getIndex() {
		Object ret = methodInvokeForReturn(getMethod("getIndex"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public byte getAction() {
		Object ret = methodInvokeForReturn(getMethod("getAction"));
		return ret != null ? (Byte) ret : 0;
	}

	@Override
	public byte getUnion() {
		Object ret = methodInvokeForReturn(getMethod("getUnion"));
		return ret != null ? (Byte) ret : 0;
	}

	@Override
	public boolean isUpdate() {
		Object ret = methodInvokeForReturn(getMethod("isUpdate"));
		return ret != null ? (Boolean) ret : false;
	}
}
