package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Reads a host app bean (upgrade, report and MD5 rows) through reflection into an AppUgradeBean,
 * copying the fields the plug-in's tables store.
 */
public class AppUpgradeBeanConvert extends BaseConvert {

	public AppUpgradeBeanConvert(Object ins) {
		super(ins);
	}

	private Object get(String name) {
		return methodInvokeForReturn(getMethod(name));
	}

	private String str(String name) {
		Object o = get(name);
		return o != null ? o.toString() : null;
	}

	private long num(String name) {
		Object o = get(name);
		return o instanceof Number ? ((Number) o).longValue() : 0;
	}

	private boolean bool(String name) {
		return Boolean.TRUE.equals(get(name));
	}

	public AppUgradeBean toBean() {
		AppUgradeBean bean = new AppUgradeBean();
		bean.setId((int) num("getId"));
		bean.setName(str("getName"));
		bean.setPkname(str("getPkname"));
		bean.setVersion(str("getVersion"));
		bean.setVersioncode(num("getVersioncode"));
		bean.setNewversion(str("getNewversion"));
		bean.setNewversioncode(num("getNewversioncode"));
		bean.setDownloadUrl(str("getDownloadUrl"));
		bean.setLogoUrl(str("getLogoUrl"));
		bean.setSignatureSha1(str("getSignatureSha1"));
		bean.setSize(num("getSizeInt"));
		bean.setLastUpdateTime(str("getLastUpdateTime"));
		bean.setDownloadSuccessTime(num("getDownloadSuccessTime"));
		bean.setSignatureType((int) num("getSignatureType"));
		bean.setMarketname(str("getMarketname"));
		bean.setPatchLoadUrl(str("getPatchLoadUrl"));
		bean.setPatchSize(num("getPatchSize"));
		bean.setCatalog((int) num("getCatalog"));
		bean.setSubCatalog((int) num("getSubCatalog"));
		bean.setmMarketAppId((int) num("getmMarketAppId"));
		bean.setUpdateInfo(str("getUpdateInfo"));
		bean.setIsSysApp(bool("getIsSysApp"));
		bean.setUpgradeListbean(bool("isUpgradeListbean"));
		bean.setMD5(str("getMD5"));
		bean.setOldSize(num("getOldSize"));
		bean.setDownloadTime(num("getDownloadTime"));
		bean.setPosition((int) num("getPosition"));
		Object report = get("getReportData");
		if (report != null) {
			bean.setReportData(report);
		}
		return bean;
	}
}
