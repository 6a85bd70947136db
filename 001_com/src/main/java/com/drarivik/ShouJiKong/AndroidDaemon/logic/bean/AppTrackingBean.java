package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppTrackingBean;

/**
 * The app's report data of a download (where the app was tapped): the plug-in's plain bean, seen
 * through the app's IAppTrackingBean.
 */
public class AppTrackingBean extends com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.AppTrackingBean
		implements IAppTrackingBean {

	@Override
	public AppTrackingBean clone() {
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
}
