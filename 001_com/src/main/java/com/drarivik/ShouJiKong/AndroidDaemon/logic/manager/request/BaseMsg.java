/*
 * Abstract base for request messages: it holds the view id, action id and request parameters given
 * to the constructor, and supplies default answers for the request settings of IAppMsg, which
 * subclasses override as needed. It also offers shared parsing helpers that turn one server JSON
 * object into an AppInfo or AppTagInfo. mergeLocalState then sets an AppInfo's upgrade flag,
 * signature type, download type and progress in two steps. It first compares the app with the
 * upgrade manager's record or the installed package, and then with the local download records, so
 * the second step can overwrite what the first set.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppTagInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAppMsg;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMsg implements IAppMsg {
	/**
	 * 此msg对应的viewid
	 */
	protected int viewId = 0;
	/**
	 * 此msg的标示
	 */
	protected int actionId = 0;
	/**
	 * 发送的request数据
	 */
	protected HashMap<String, Object> sendData = null;
	
	public BaseMsg(int viewId, int actionId, HashMap<String, Object> sendData) {
        this.viewId = viewId;
        this.actionId = actionId;
        this.sendData = sendData;
    }
	
	@Override
	public int getViewId() {
		return viewId;
	}

	@Override
	public int getActionId() {
		return actionId;
	}

	@Override
	public HashMap<String, Object> getSendData() {
		return sendData;
	}

	// 得到http请求的body
	@Override
	public String getBody() {
		return null;
	}
	
	// 是否使用本地缓存的数据
	@Override
	public boolean getIsUseCache() {
		return false;
	}

	// 是否是上报数据
	@Override
	public boolean getIsReportData() {
		return false;
	}
	
	/**
	 * DownloadingPrivilegeMsg, PresetSearchWordMsg and TodayHotSearchListMsg keep this and the
	 * content type default; they override at most getIsUseCache.
	 */
	@Override
	public int getRequestMethod() {
		return 0;
	}
	
	@Override
	public int getContentType() {
		return 1;
	}
	
	/**
	 * Works in place on app and returns nothing; a null app is ignored, and a null downloadList
	 * skips only the download-record step. The upgrade step must run first because the download
	 * step reads isUpgradeListbean.
	 */
	public static void mergeLocalState(
			ArrayList<DownloadInfo> downloadList, AppInfo app) {
		
		if (app == null){
			return;
		}
		
		// Known package: decide from the upgrade manager's stored AppInfo; if that record or its
		// signature is null, no flag is touched here.
		if (AppUpgradeManager2.getInstance().hasApp(app.getPkname())) { // 升级管理中有相同包名的app
		AppInfo appTemp = AppUpgradeManager2.getInstance().getApp(app.getPkname());
		
		if(null != appTemp && null != appTemp.getSignatureSha1()){
		
            if (appTemp.getSignatureSha1().equals(app.getSignatureSha1())){
                // Upgrade when the server version code is higher, or when the codes tie, both
                // version names are non-empty and the server's name sorts after the local one as a
                // string; e.g. local 10/"1.1" against server 10/"1.2" is an upgrade, while server
                // code 9 never is.
                if (appTemp.getVersioncode() < app.getVersioncode() || (appTemp.getVersioncode() == app.getVersioncode() && !TextUtils.isEmpty(app.getVersion()) && !TextUtils.isEmpty(appTemp.getVersion()) && app.getVersion().compareTo(appTemp.getVersion()) >0)) {
                    // 同签名，服务器版本更高，认为是升级
                    app.setUpgradeListbean(true);
                    app.setSignatureType(0);
                    
                    // Pushes the upgradable server record back into the upgrade manager's cache.
                    AppUpgradeManager2.getInstance().syncAppFromCache(app);
                }else {// 同签名，本地版本不低于服务器版本

                    app.setDownLoadType(3);
                    app.setUpgradeListbean(false); 
                    
                    
                }
            } else {// 不同签名
                
                // Different signature: catalog 2, or a server code not above the local one, gives
                // signature type 3 with no upgrade; e.g. local 12 against server 12 lands here,
                // server 13 in catalog 1 takes the else branch.
                if(app.getCatalog() == 2 || app.getVersioncode() <= appTemp.getVersioncode()){
                    app.setSignatureType(3);
                    app.setDownLoadType(3);
                    app.setUpgradeListbean(false);
                } else {
                
                app.setUpgradeListbean(true);
                app.setSignatureType(1);
                
                // 服务器签名与官方签名一致
                if(app.getSignatureSha1() != null && app.getSignatureSha1().equals(app.getOfficialSigSha1())){
                    app.setSignatureType(2);
                }
                }
            }
		}
            
		} else {// 升级管理中没有此包名，从系统包管理器读取本地版本
	                    // Unknown to the upgrade manager: compare with the installed version code.
	                    // If the package is not installed, NameNotFoundException is swallowed and
	                    // the flags keep their parsed values.
	                    PackageManager pm = DaemonApplication.mContext.getPackageManager();
	                    try {
                            if(pm.getPackageInfo(app.getPkname(), 0).versionCode < app.getVersioncode()){// 当前版本小于服务器版本可升级
                                app.setUpgradeListbean(true);
                            }else{// 当前版本为最新版本
                                app.setDownLoadType(3);
                                app.setUpgradeListbean(false); 
                            }
	                    } catch (PackageManager.NameNotFoundException e) {
	                        // 不在本地包管理器中
	                    }
		}

		if (downloadList != null) {

			// No break: every record with the same app id is applied, so the last match in the
			// list wins.
			for ( int j = 0; j < downloadList.size(); j++ ) {
				DownloadInfo info = downloadList.get(j);
				if (app.getId() == info.getAppid()) {
					// A record in state 3 while an upgrade is pending, or in state 2 for another
					// version code (e.g. record 10, app 12), resets download type to -2 with zero
					// progress; any other match copies its state and progress, overriding the 3
					// set above.
					if ((info.getDownloadstate() == 3 && app.isUpgradeListbean())
					 || (info.getDownloadstate() == 2 && (info.versionCode) != app.getVersioncode())) {
						app.setDownLoadType(-2);
						app.setTempprogressdata(0);
					} else {
						app.setDownLoadType(info.getDownloadstate());
						app.setTempprogressdata(info.getProgress());
					}
				}
			}

		}
	}
	
	/**
	 * Builds an AppInfo from one server item; each key is optional and skipped when absent or JSON
	 * null, while a present value of the wrong type throws JSONException to the caller.
	 */
	public static AppInfo parseAppInfo(JSONObject infoObj)
			throws JSONException {
		AppInfo item = new AppInfo();
		if (!infoObj.isNull("id")) {
			item.setId(infoObj.getInt("id"));
		}
		if (!infoObj.isNull("name")) {
			item.setName(infoObj.getString("name"));

		}
		if (!infoObj.isNull("size")) {
			item.setSize(infoObj.getInt("size"));
		}
		if (!infoObj.isNull("pkname")) {
			item.setPkname(infoObj.getString("pkname"));
		}
		if (!infoObj.isNull("signatureSha1")) {
			item.setSignatureSha1(infoObj.getString("signatureSha1"));
		}
		if (!infoObj.isNull("officialSigSha1")) {
			item.setOfficialSigSha1(infoObj.getString("officialSigSha1"));
		}
		if (!infoObj.isNull("version")) {
			item.setVersion(infoObj.getString("version"));
		}
		if (!infoObj.isNull("lastUpdateTime")) {
			item.setLastUpdateTime(infoObj.getString("lastUpdateTime"));
		}
		if (!infoObj.isNull("downloadUrl")) {
			item.setDownloadUrl(infoObj.getString("downloadUrl"));
		}
		if (!infoObj.isNull("logoUrl")) {
			item.setLogoUrl(infoObj.getString("logoUrl"));
		}
		if (!infoObj.isNull("downloadRank")) {
			item.setDownloadRankInt(infoObj.getInt("downloadRank"));
		}
		if (!infoObj.isNull("adActionTypes")) {
			item.setAdActionTypes(infoObj.getString("adActionTypes"));
		}
		if (!infoObj.isNull("adPopupTypes")) {
			item.setAdPopupTypes(infoObj.getString("adPopupTypes"));
		}
		if (!infoObj.isNull("virusKind")) {
			item.setVirusKind(infoObj.getInt("virusKind"));
		}
		if (!infoObj.isNull("versionCode")) {
			item.setVersioncode(infoObj.getLong("versionCode"));
		}
		if (!infoObj.isNull("marketname")) {
			item.setMarketname(infoObj.getString("marketname"));
		}
		// Read after "marketname", so the camel-case key wins when both are present.
		if (!infoObj.isNull("marketName")) {
			item.setMarketname(infoObj.getString("marketName"));
		}
		if (!infoObj.isNull("catalog")) {
			item.setCatalog(infoObj.getInt("catalog"));
		}
		if (!infoObj.isNull("superScriptId")) {
			item.setmAppMark(infoObj.getString("superScriptId"));
		}
		if (!infoObj.isNull("subCatalog")) {
			item.setSubCatalog(infoObj.getInt("subCatalog"));
		}
		if (!infoObj.isNull("superScriptName")) {
			item.setmAppMarkName(infoObj.getString("superScriptName"));
		}
		if (!infoObj.isNull("tagAttribute")) {
			item.setmAppKindId(infoObj.getString("tagAttribute"));
		}
		if (!infoObj.isNull("logoThUrls")) {
			item.setLogoThUrls(infoObj.getString("logoThUrls"));
		}
		// A non-empty HD thumbnail list overwrites the logoThUrls set just above; an empty string
		// keeps the earlier value.
		if (!infoObj.isNull("logoHdThUrls")) {
			String logoHdThUrls = infoObj.getString("logoHdThUrls");
			if (!TextUtils.isEmpty(logoHdThUrls)) {
				item.setLogoThUrls(logoHdThUrls);
				item.setLogoHdThUrls(logoHdThUrls);
			}
		}

		// Likewise a non-empty HD logo replaces logoUrl and is also stored on its own.
		if (!infoObj.isNull("logoHdUrl")) {
			String logoHdThUrls = infoObj.getString("logoHdUrl");
			if (!TextUtils.isEmpty(logoHdThUrls)) {
				item.setLogoUrl(logoHdThUrls);
				item.setLogoHdUrl(logoHdThUrls);
			}
		}

		if (!infoObj.isNull("scSta")) {
			item.setUnion(infoObj.getInt("scSta"));
		}
		if (!infoObj.isNull("minsdkversion")) {
			// The int is narrowed to short before it is stored.
			item.setmMinsdkVersion((short) infoObj.getInt("minsdkversion"));
		}
		if (!infoObj.isNull("marketAppId")) {
			item.setmMarketAppId(infoObj.getInt("marketAppId"));
		}
		if (!infoObj.isNull("subCatalogName")) {
			item.setSubCatalogName(infoObj.getString("subCatalogName"));
		}
		if (!infoObj.isNull("shortDesc")) {
			item.setDescription(infoObj.getString("shortDesc"));
		}
		if (!infoObj.isNull("pushTime")) {
			// The push time string is turned into a timestamp by StringUtil.parseTimestamp and
			// stored through setDownloadId.
			item.setDownloadId(StringUtil.parseTimestamp(infoObj.getString("pushTime")));
		}
		if (!infoObj.isNull("indexThUrls")) {
			item.setAppAuthor(infoObj.getString("indexThUrls"));
		}
		if (!infoObj.isNull("indexImgUrl")) {
			item.setAppIntro(infoObj.getString("indexImgUrl"));
		}
		if (!infoObj.isNull("appRank")) {
			item.setExtraFlag(infoObj.getInt("appRank"));
		}
		//星级
		if (!infoObj.isNull("starRating")) {
			item.setRatio(infoObj.getDouble("starRating"));
		}

		return item;
	}
	
	
	/**
	 * Same optional-key rule as parseAppInfo, filling the public fields of an AppTagInfo; a
	 * protected instance helper for subclasses.
	 */
	protected AppTagInfo parseTopicInfo(JSONObject infoObj)
			throws JSONException {
		AppTagInfo item = new AppTagInfo();
		if (!infoObj.isNull("id")) {
			item.id = infoObj.getInt("id");
		}
		if (!infoObj.isNull("name")) {
			item.name = infoObj.getString("name");
		}
		if (!infoObj.isNull("bigPics")) {
			item.bigPics = infoObj.getString("bigPics");
		}
		if (!infoObj.isNull("mediumPics")) {
			item.mediumPics = infoObj.getString("mediumPics");
		}
		if (!infoObj.isNull("smallPics")) {
			item.smallPics = infoObj.getString("smallPics");
		}
		
		if (!infoObj.isNull("pname")) {
			item.pname = infoObj.getString("pname");
		}
		if (!infoObj.isNull("pid")) {
			item.pid = infoObj.getInt("pid");
		}
		return item;
	}
}
