package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Plain report data bean kept with an upgrade bean.
 */
public class AppTrackingBean implements IAppTrackingBean {
	private int softid;
	private int downloadtime;
	private byte detail;
	private String appver;
	private String packageName;
	private String marketname;
	private String name;
	private String content1;
	private String content2;
	private String signs;
	private String tab1;
	private String tab2;
	private String apppage;
	private int area;
	private int site;
	private byte type;
	private byte subtype;
	private int index;
	private byte action;
	private byte union;
	private boolean update;

	@Override
	public IAppTrackingBean clone() {
		AppTrackingBean copy = new AppTrackingBean();
		copy.softid = softid;
		copy.downloadtime = downloadtime;
		copy.detail = detail;
		copy.appver = appver;
		copy.packageName = packageName;
		copy.marketname = marketname;
		copy.name = name;
		copy.content1 = content1;
		copy.content2 = content2;
		copy.signs = signs;
		copy.tab1 = tab1;
		copy.tab2 = tab2;
		copy.apppage = apppage;
		copy.area = area;
		copy.site = site;
		copy.type = type;
		copy.subtype = subtype;
		copy.index = index;
		copy.action = action;
		copy.union = union;
		copy.update = update;
		return copy;
	}

	@Override
	public int getSoftid() {
		return softid;
	}

	public void setSoftid(int softid) {
		this.softid = softid;
	}

	@Override
	public int getDownloadtime() {
		return downloadtime;
	}

	public void setDownloadtime(int downloadtime) {
		this.downloadtime = downloadtime;
	}

	@Override
	public byte getDetail() {
		return detail;
	}

	public void setDetail(byte detail) {
		this.detail = detail;
	}

	@Override
	public String getAppver() {
		return appver;
	}

	public void setAppver(String appver) {
		this.appver = appver;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String getMarketname() {
		return marketname;
	}

	public void setMarketname(String marketname) {
		this.marketname = marketname;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getContent1() {
		return content1;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}

	@Override
	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	@Override
	public String getSigns() {
		return signs;
	}

	public void setSigns(String signs) {
		this.signs = signs;
	}

	@Override
	public String getTab1() {
		return tab1;
	}

	public void setTab1(String tab1) {
		this.tab1 = tab1;
	}

	@Override
	public String getTab2() {
		return tab2;
	}

	public void setTab2(String tab2) {
		this.tab2 = tab2;
	}

	@Override
	public String getApppage() {
		return apppage;
	}

	public void setApppage(String apppage) {
		this.apppage = apppage;
	}

	@Override
	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	@Override
	public int getSite() {
		return site;
	}

	public void setSite(int site) {
		this.site = site;
	}

	@Override
	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	@Override
	public byte getSubtype() {
		return subtype;
	}

	public void setSubtype(byte subtype) {
		this.subtype = subtype;
	}

	@Override
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public byte getAction() {
		return action;
	}

	public void setAction(byte action) {
		this.action = action;
	}

	@Override
	public byte getUnion() {
		return union;
	}

	public void setUnion(byte union) {
		this.union = union;
	}

	@Override
	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}
}
