package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

/**
 * An upgradable app as the host hands it to the db component: the component's bean contract
 * plus the source, sub-catalog and report data the host keeps with it.
 */
public interface IAppUpgradeBean extends com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.bean.IAppUpgradeBean {
	int getSource();

	void setSource(int source);

	int getSubCatalog();

	void setSubCatalog(int subCatalog);

	Object getReportData();

	void setReportData(Object reportData);
}
