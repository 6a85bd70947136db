/*
 * Parses one push payload's JSON text into typed parts chosen by its action code. The JSON
 * constructor first reads the logo URLs and flags shared by all actions. It then fills at most one
 * detail holder (data, appInfo, cardInfo, deleteInfo, switchInfo or styleInfo), depending on which
 * range the action falls in, and leaves the others null, so callers read the getter that matches
 * the action. parseAppInfo and parseStyleInfo are helpers called only from that constructor. A
 * JSONException stops parsing and is logged; fields already set are kept.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
	/**
	 * Holds either the plain logoUrl value or, when any resolution key is non-blank, the four
	 * resolution URLs joined by semicolons.
	 */
	private String logoUrl;

	private LinkEntry data = null;
	private ResultInfo deleteInfo = null;
	private DetailInfo appInfo = null;
	private PushCardInfo cardInfo = null;
	private ListSettings switchInfo = null;
	private PushPlaceholder placeholder = null;
	private PushStyle styleInfo = null;
	private boolean display = false; // 通知显示开关
	private boolean delay2g3g = false;
	private boolean shake = false; // 震动开关
	private int ringType = 0;
	private int pushUser = 0;
	private String installedPkgName = null;
	
	/**
	 * Parses nothing: every detail holder stays null and every flag keeps its default.
	 */
	public PushMessage() {
		installedPkgName = null;
	}

	/**
	 * The appName argument is used only as the fallback display name when the appInfo payload has
	 * no appName key.
	 */
	public PushMessage(int action, String content, String appName) {
		installedPkgName = null;
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.isNull("logoUrl"))
				setLogoUrl(obj.getString("logoUrl"));

			// A missing or null key leaves its slot empty but still takes its semicolon, so the
			// positions stay fixed: pic1080P "a" and pic480P "c" alone give "a;;c;".
			String f1080pUrl = null, f720pUrl = null, f480pUrl = null, f320pUrl = null;
			if (!obj.isNull("pic1080P"))
				f1080pUrl = obj.getString("pic1080P");
			if (!obj.isNull("pic720P"))
				f720pUrl = obj.getString("pic720P");
			if (!obj.isNull("pic480P"))
				f480pUrl = obj.getString("pic480P");
			if (!obj.isNull("pic320P"))
				f320pUrl = obj.getString("pic320P");
			// This replaces the plain logoUrl read above; when all four URLs are blank, the plain
			// value stays.
			if (!StringUtil.isBlank(f1080pUrl) || !StringUtil.isBlank(f720pUrl)
					|| !StringUtil.isBlank(f480pUrl)
					|| !StringUtil.isBlank(f320pUrl)) {
				setLogoUrl((f1080pUrl != null ? f1080pUrl : "") + ";"
						+ (f720pUrl != null ? f720pUrl : "") + ";"
						+ (f480pUrl != null ? f480pUrl : "") + ";"
						+ (f320pUrl != null ? f320pUrl : ""));
			}
			
			// The opt readers fall back to false, 0 or "" when a key is missing, so once parsing
			// reaches here installedPkgName becomes "" rather than null.
			setDelay2g3g(obj.optBoolean("delay2g3g"));
			
			setDisplay(obj.optBoolean("display"));
			setShake(obj.optBoolean("shake"));
			setRingType(obj.optInt("ringType"));
			setInstalledPkgName(obj.optString("installedPkgName"));
			setPushUser(obj.optInt("pushUser"));
			
			// The ranges are tested in this order and only the first match runs; an action outside
			// every range leaves all detail holders null.
			if (10000 <= action && action <= 10100) {
				data = new LinkEntry();
				if (!obj.isNull("dataPath"))
					data.setName(obj.getString("dataPath"));
				if (!obj.isNull("parameters"))
					data.setValue(obj.getString("parameters"));
				// Items are joined with commas into the url slot, so ["a","b","c"] gives "a,b,c".
				if (!obj.isNull("appNames")) {
					JSONArray array = obj.getJSONArray("appNames");
					int count = array.length();
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < count; i++) {
						String item = array.getString(i);
						if (item != null) {
							sb.append(item);
							if (i < count - 1)
								sb.append(",");
						}
					}
					data.setUrl(sb.toString());
				}
			} else if (10201 <= action && action <= 10300) {
				// Parsed the same way as action 10303 below.
				parseAppInfo(appName, obj);
			} else if (10101 <= action && action <= 10200) {
				cardInfo = new PushCardInfo();
				if (!obj.isNull("pageUrl"))
					cardInfo.setPageUrl(obj.getString("pageUrl"));
				if (!obj.isNull("cardPaper"))
					cardInfo.setCardPaper(obj.getString("cardPaper"));
			} else if (action == 10301) {
				// delAction goes into the code and delTitle into the message; each is copied only
				// when present and non-null.
				deleteInfo = new ResultInfo();
				if (!obj.isNull("delAction"))
					deleteInfo.setCode(obj.getInt("delAction"));
				if (!obj.isNull("delTitle"))
					deleteInfo.setMessage(obj.getString("delTitle"));
			} else if (action == 10302) {
				// Each switch key is copied only when present and non-null; an absent key keeps
				// whatever a new ListSettings starts with.
				switchInfo = new ListSettings();
				if (!obj.isNull("isUploadLocation"))
					switchInfo.setVisible(obj.getBoolean("isUploadLocation"));
				if (!obj.isNull("isGPRSStartPush"))
					switchInfo.setLocked(obj.getBoolean("isGPRSStartPush"));
				if (!obj.isNull("pushSingleAppPCA"))
					switchInfo.setPage(obj.getInt("pushSingleAppPCA"));
				if (!obj.isNull("upgradeSuperAppPCA"))
					switchInfo.setMaxCount(obj.getInt("upgradeSuperAppPCA"));
				if (!obj.isNull("upgradeAppListPCA"))
					switchInfo.setOffset(obj.getInt("upgradeAppListPCA"));
			} else if (action == 10303) {
				parseAppInfo(appName, obj);
			} else if (action != 10304 && 10401 <= action && action <= 10500) {
				parseStyleInfo(obj);
			}
		} catch (JSONException e) {
			// Content that is not a JSON object, or a get call on a value of the wrong type, ends
			// up here.
			Logger.error("PushMessage", e);
		}
	}

	/**
	 * Uses opt readers, so missing keys give 0, "" or false. Only msgCatalog uses a checked
	 * getInt, which throws to the constructor when its value cannot be read as an int.
	 */
	private void parseStyleInfo(JSONObject obj) throws JSONException {
		styleInfo = new PushStyle();
		styleInfo.setStyleType(obj.optInt("styleType"));
		styleInfo.setImgUrl(obj.optString("imgUrl"));
		styleInfo.setPageAction(obj.optInt("pageAction"));
		styleInfo.setDetailButtonText((obj.optString("detailbuttonText")));
		// PushStyle splits the raw text and keeps it only when it has exactly three parts, so any
		// other shape leaves the parts unset.
		styleInfo.setInstallButtonParts((obj.optString("installbuttonText"))); // 数组
		styleInfo.setPkName((obj.optString("pkName")));
		styleInfo.setAppId(obj.optInt("appId"));
		styleInfo.setCatalogId(obj.optInt("catalogid"));
		styleInfo.setSignatureSha1(obj.optString("signatureSha1"));
		styleInfo.setVersionCode(obj.optLong("versionCode"));
		styleInfo.setMinSdkVersion(obj.optInt("minsdkversion"));
		styleInfo.setWebviewUrl(obj.optString("webviewUrl"));

		styleInfo.setRing(obj.optBoolean("ring"));
		styleInfo.setShake(obj.optBoolean("shake"));
		styleInfo.setDisplay(obj.optBoolean("display"));
		
		styleInfo.setNewButtonColor(obj.optInt("newButtonColor"));
		styleInfo.setNewButtonText(obj.optString("newButtonText"));

		if (!obj.isNull("msgCatalog")) {
			styleInfo.setMsgCatalog(obj.getInt("msgCatalog"));
		}
	}

	/**
	 * Copies each present, non-null key into a new DetailInfo using the setter pairing written
	 * here, for example appId to index, catalogId to count and size to level. A value of the wrong
	 * type throws to the constructor.
	 */
	private void parseAppInfo(String appName, JSONObject obj)
			throws JSONException {
		appInfo = new DetailInfo();
		if (!obj.isNull("appId"))
			appInfo.setIndex(obj.getInt("appId"));
		if (!obj.isNull("catalogId"))
			appInfo.setCount(obj.getInt("catalogId"));
		if (!obj.isNull("size"))
			appInfo.setLevel(obj.getInt("size"));
		if (!obj.isNull("pkname"))
			appInfo.setTitle(obj.getString("pkname"));
		if (!obj.isNull("signatureSha1")) {
			appInfo.setSummary(obj.getString("signatureSha1"));
		}
		if (!obj.isNull("officialSigSha1")) {
			appInfo.setUrl(obj.getString("officialSigSha1"));
		}
		if (!obj.isNull("downloadUrl")) {
			appInfo.setIconUrl(obj.getString("downloadUrl"));
		}
		if (!obj.isNull("versionCode")) {
			appInfo.setSize(obj.getLong("versionCode"));
		}
		if (!obj.isNull("minsdkversion")) {
			// The value is narrowed to short, so only values within the short range keep their
			// value.
			appInfo.setRating((short) obj.getInt("minsdkversion"));
		}
		if (!obj.isNull("marketAppId")) {
			appInfo.setScore(obj.getInt("marketAppId"));
		}
		// Falls back to the caller's appName when the payload has none.
		if (!obj.isNull("appName")) {
			appInfo.setPlainText(obj.getString("appName"));
		} else {
			appInfo.setPlainText(appName);
		}
		if (!obj.isNull("isopenShow")) {
			appInfo.setEnabled(obj.getBoolean("isopenShow"));
		}
		if (!obj.isNull("shortDesc")) {
			appInfo.setShortDesc(obj.getString("shortDesc"));
		}
		if (!obj.isNull("msgCatalog")) {
			appInfo.setExtraCount(obj.getInt("msgCatalog"));
		}
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public LinkEntry getData() {
		return data;
	}

	public ResultInfo getDeleteInfo() {
		return deleteInfo;
	}

	public DetailInfo getAppInfo() {
		return appInfo;
	}

	public PushCardInfo getCardInfo() {
		return cardInfo;
	}

	public ListSettings getSwitchInfo() {
		return switchInfo;
	}

	public PushStyle getStyleInfo() {
		return styleInfo;
	}

	public void setStyleInfo(PushStyle styleInfo) {
		this.styleInfo = styleInfo;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public boolean isShake() {
		return shake;
	}

	public void setShake(boolean shake) {
		this.shake = shake;
	}

	public int getRingType() {
		return ringType;
	}

	public void setRingType(int ringType) {
		this.ringType = ringType;
	}

	public boolean isDelay2g3g() {
		return delay2g3g;
	}

	public void setDelay2g3g(boolean delay2g3g) {
		this.delay2g3g = delay2g3g;
	}

	public String getInstalledPkgName() {
		return installedPkgName;
	}

	public void setInstalledPkgName(String installedPkgName) {
		this.installedPkgName = installedPkgName;
	}

	public int getPushUser() {
		return pushUser;
	}

	public void setPushUser(int pushUser) {
		this.pushUser = pushUser;
	}
}
