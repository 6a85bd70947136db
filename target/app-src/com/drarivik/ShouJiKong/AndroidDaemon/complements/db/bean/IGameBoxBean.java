package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

public interface IGameBoxBean {

	 /**
	  * In both shown implementations, clone returns a plain GameBoxBean.
	  */
	 public void setPkname(String PKname);
	 public String getPkname();
	 public void setType(int type);
	 public int getType();
	 public void setMemorySize(int memSize);
	 public int getMemorySize();
	 public String getAppName();
	 public void setAppName(String appName); 
	 public IGameBoxBean clone();
}
