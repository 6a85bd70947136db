package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Plain record of package name, type, memory size and app name. Type and MemorySize start at -1
 * when the no-argument constructor is used.
 */
public class GameBoxBean implements IGameBoxBean {

	public String appName = null;
	
	public String PKname = null;

	public int Type = -1;

	public int MemorySize = -1;
	
	public GameBoxBean(){
		
	}
	
	public GameBoxBean(String pKname, int type, int memSize, String appName) {
		this.PKname = pKname;
		Type = type;
		MemorySize = memSize;
		this.appName = appName;
	}

	@Override
	public void setPkname(String PKname) {
		this.PKname = PKname;
	}

	@Override
	public String getPkname() {
		return this.PKname;
	}

	@Override
	public void setType(int type) {
		this.Type = type;
	}

	@Override
	public int getType() {
		return this.Type;
	}

	@Override
	public void setMemorySize(int memSize) {
		this.MemorySize = memSize;
	}

	@Override
	public int getMemorySize() {
		return this.MemorySize;
	}

	@Override
	public String getAppName() {
		return appName;
	}

	@Override
	public void setAppName(String appName) {
		this.appName = appName;
	}

	@Override
	public GameBoxBean clone() {
		GameBoxBean bean = new GameBoxBean();
		bean.setPkname(PKname);
		bean.setType(Type);
		bean.setMemorySize(MemorySize);
		bean.setAppName(appName);
		return bean;
	}

}
