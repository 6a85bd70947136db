/*
 * Stores one received push as a serializable record and converts it between three shapes.
 * fromPushItem builds a record from a PushNotice, toPushItem turns it back into one, and
 * toAppPushInfo turns it into a DetailBean. setTitle, setNotice and setMessage do more than store:
 * titles and notices lose their HTML markup, and the message JSON supplies the icon URL. clone
 * goes through copy, which duplicates every field directly so none of that work runs again. The
 * action held in type decides which message keys toAppPushInfo reads.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import android.text.Html;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IPushRecordBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushNotice;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushRecord implements IPushRecordBean, Serializable{
	private static final long serialVersionUID = -5987126451519940392L;

	/**
	 * Returns copy() instead of calling super.clone, so no CloneNotSupportedException can arise.
	 */
	@Override
	public Object clone() {
		return copy();
	}
	
	private int id;
	
	private int number;
	
	private String title;
	
	private String message;
	
	/**
	 * Holds the push action code; it is 1 until setType runs.
	 */
	private int type = 1;
	
	private long timestamp;
	
	private int visible;
	
	private int minVersion;

	private int maxVersion;
	
	/**
	 * Starts as "" and stays that way when setNotice is given null.
	 */
	private String notice = "";
	
	private int insertType;
	
	/**
	 * 推送开始时间
	 */
	private long showTime = 0;

	/**
	 * 推送结束时间
	 */
	private long endShowTime = 0;
	
	/**
	 * 推送时间
	 */
	private long pushTime = 0;

	/**
	 * 推送展现形式
	 */
	private int displayUsage = -1;

	/**
	 * 是否是更新
	 */
	private boolean isUpdate = false;
	
	private boolean installed = false;

	/**
	 * Passed into the DetailBean's add time; fromPushItem resets it to 0.
	 */
	private long isReadTime = 0;

	/**
	 * Derived from the message JSON in setMessage and not passed back by toPushItem.
	 */
	private String iconUrl;

	public boolean isInstalled() {
		return installed;
	}
	
	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
	
	@Override
	public long getPushTime() {
		return pushTime;
	}

	@Override
	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}

	@Override
	public boolean isIsupdate() {
		return isUpdate;
	}

	@Override
	public void setIsupdate(boolean isupdate) {
		this.isUpdate = isupdate;
	}

	@Override
	public long getEndShowTime() {
		return endShowTime;
	}

	@Override
	public void setEndShowTime(long endShowTime) {
		this.endShowTime = endShowTime;
	}

	@Override
	public int getDisplayUsage() {
		return displayUsage;
	}

	@Override
	public void setDisplayUsage(int displayUsage) {
		this.displayUsage = displayUsage;
	}

	@Override
	public long getIsreadTime() {
		return isReadTime;
	}

	@Override
	public void setIsreadTime(long isRead) {
		this.isReadTime = isRead;
	}

	@Override
	public String getIconUrl() {
		return iconUrl;
	}

	@Override
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	@Override
	public long getShowTime() {
		return showTime;
	}

	@Override
	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}
	@Override
	public int getInsertType() {
		return insertType;
	}
	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	@Override
	public int getMinVersion() {
		return minVersion;
	}

	@Override
	public void setMinVersion(int minVersion) {
		this.minVersion = minVersion;
	}

	@Override
	public int getMaxVersion() {
		return maxVersion;
	}

	@Override
	public void setMaxVersion(int maxVersion) {
		this.maxVersion = maxVersion;
	}

    @Override
    public String getNotice() {
        return notice;
    }

    @Override
    public void setNotice(String notice) {
    	// A null notice keeps the previous value. Otherwise Html.fromHtml strips tags and decodes
    	// entities, so "<b>A &amp; B</b>" is stored as "A & B".
    	if (null != notice)
    		this.notice = Html.fromHtml(notice).toString();
    }
    @Override
    public int getId() {
        return id;
    }
    @Override
    public void setId(int index) {
        this.id = index;
    }
	@Override
	public int getNumber() {
		return number;
	}
	@Override
	public void setNumber(int count) {
		this.number = count;
	}
	@Override
	public String getTitle() {
		return title;
	}
	@Override
	public void setTitle(String title) {
		// Uses the same HTML stripping as setNotice; a null title leaves the field unchanged, and
		// it is null by default.
		if (null != title)
			this.title = Html.fromHtml(title).toString();
	}
	@Override
	public String getMessage() {
		return message;
	}
	@Override
	public void setMessage(String message) {
		// Parses the message as JSON only to derive iconUrl, then stores the raw text; blank text
		// is stored without being parsed.
		try {
			if (!StringUtil.isBlank(message)) {
				JSONObject obj = new JSONObject(message);
				// A plain logoUrl is taken first and is replaced below if any resolution URL is
				// non-blank.
				if (null != obj && !obj.isNull("logoUrl"))
					setIconUrl(obj.getString("logoUrl"));

				String f1080pUrl = null, f720pUrl = null, f480pUrl = null, f320pUrl = null;
				if (!obj.isNull("pic1080P"))
					f1080pUrl = obj.getString("pic1080P");
				if (!obj.isNull("pic720P"))
					f720pUrl = obj.getString("pic720P");
				if (!obj.isNull("pic480P"))
					f480pUrl = obj.getString("pic480P");
				if (!obj.isNull("pic320P"))
					f320pUrl = obj.getString("pic320P");
				if (!StringUtil.isBlank(f1080pUrl) || !StringUtil.isBlank(f720pUrl)
						|| !StringUtil.isBlank(f480pUrl)
						|| !StringUtil.isBlank(f320pUrl)) {
					// Always four slots, each empty for a missing key: pic720P "b" alone gives
					// ";b;;".
					setIconUrl((f1080pUrl != null ? f1080pUrl : "") + ";"
							+ (f720pUrl != null ? f720pUrl : "") + ";"
							+ (f480pUrl != null ? f480pUrl : "") + ";"
							+ (f320pUrl != null ? f320pUrl : ""));
				}
			}
			// Reached only when parsing succeeded or was skipped; invalid JSON throws before this
			// line, so the previous message stays.
			this.message = message;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public int getType() {
		return type;
	}
	@Override
	public void setType(int type) {
		this.type = type;
	}
	@Override
	public long getTimestamp() {
		return timestamp;
	}
	@Override
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	/**
	 * Assigns every field directly and skips the setters, so title and notice are not
	 * HTML-processed again and the message is not reparsed. The String objects are shared, not
	 * duplicated.
	 */
	public PushRecord copy() {
		PushRecord copy = new PushRecord();
		copy.id = this.id;
		copy.number = this.number;
		copy.title = this.title;
		copy.message = this.message;
		copy.type = this.type;
		copy.timestamp = this.timestamp;
		copy.visible = this.visible;
		copy.maxVersion = this.maxVersion;
		copy.minVersion = this.minVersion;
		copy.notice = this.notice;
		copy.insertType = this.insertType;
		copy.showTime = this.showTime;
		copy.iconUrl = this.iconUrl;
		copy.isReadTime = this.isReadTime;
		copy.displayUsage = this.displayUsage;
		copy.endShowTime = this.endShowTime;
		copy.isUpdate = this.isUpdate;
		copy.pushTime = this.pushTime;
		copy.installed = this.installed;
		return copy;

	}
	@Override
	public int getVisible() {
		return visible;
	}
	@Override
	public void setVisible(int visible) {
		this.visible = visible;
	}

	/**
	 * Fills the fields common to every type first, then reads the type-specific keys from the
	 * message JSON. A JSONException stops the per-type step, and the partly filled bean is still
	 * returned. The same type value goes into both level and action.
	 */
	public DetailBean toAppPushInfo(){
		DetailBean info = new DetailBean();
		try{
			info.setDataSource(1);
			info.setSortOrder2(getVisible());
			info.setPlainText(getTitle());
			info.setSummary(getNotice());
			info.setFlag(getNumber());
			info.setAuthor(getMessage());
			info.setTimestamp(getShowTime());
			info.setStartTime(getEndShowTime());
			info.setAddTime(getIsreadTime());
			info.setInstallTime(getTimestamp());
			info.setLevel(getType());
			info.setMode(getDisplayUsage());
			info.setLogoThUrls(getIconUrl());
			info.setPushTime(getPushTime());
			info.setScore(getMinVersion());
			info.setRank(getMaxVersion());
			info.setAction(getType());
			int type = getType();
			String content = getMessage();
			long timestamp = getTimestamp();
			// The branch order matters: 10303 lies outside every range tested before it, so it
			// reaches its own branch.
			if (10201 <= type && type <= 10300) {
				// The download type is -2 when the record is not marked installed and 3 when it
				// is.
				if (!installed)
					info.setDownLoadType(-2);
				else
					info.setDownLoadType(3);
				if(null != content){
					JSONObject obj = new JSONObject(content);
					if(null == obj){
						return info;
					}
					if(!obj.isNull("size")){
						info.setSize(obj.getInt("size"));
					}
					if(!obj.isNull("pkname")){
						info.setPkname(obj.getString("pkname"));
					}
					// Falls back to the record's HTML-stripped title when the payload has no
					// appName.
					if (!obj.isNull("appName")) {
						info.setName(obj.getString("appName"));
					} else {
						info.setName(getTitle());
					}
					if (!obj.isNull("signatureSha1")) {
						info.setSignatureSha1(obj.getString("signatureSha1"));
					}
					if (!obj.isNull("officialSigSha1")) {
						info.setOfficialSigSha1(obj.getString("officialSigSha1"));
					}
					if (!obj.isNull("downloadUrl")) {
						info.setDownloadUrl(obj.getString("downloadUrl"));
					}
					if (!obj.isNull("versionCode")) {
						info.setVersioncode(obj.getLong("versionCode"));
					}
				    if (!obj.isNull("minsdkversion")) {
				    	// The value is narrowed to short, as in PushMessage.
				    	info.setmMinsdkVersion((short)obj.getInt("minsdkversion"));
					}
					if (!obj.isNull("marketAppId")) {
						info.setmMarketAppId(obj.getInt("marketAppId"));
					}
					if (!obj.isNull("catalogId")) {
						info.setCatalog(obj.getInt("catalogId"));
					}
					if (!obj.isNull("appId")) {
						info.setId(obj.getInt("appId"));
					}
					if (!obj.isNull("shortDesc")) {
						info.setDescription(obj.getString("shortDesc"));
					}
				}
				if(timestamp > 0){
					// The timestamp in whole seconds fits an int, so newer pushes get smaller
					// keys. For example, timestamp 1700000060000 gives 2147483647-1700000060 =
					// 447483587. A timestamp of zero or less leaves the key unset.
					info.setSortKey(Integer.MAX_VALUE - (int)(timestamp / 1000));
				}
			}else if(10000 <= type && type <= 10100){
				if(null != content){
					JSONObject obj = new JSONObject(content);
					// Joins appNames with commas into the description, so ["x","y"] gives "x,y".
					if(!obj.isNull("appNames")){
						JSONArray array = obj.getJSONArray("appNames");
						int count = array.length();
						StringBuilder sb = new StringBuilder();
						for(int i=0; i<count; i++){
							String item = array.getString(i);
							if(null != item){
								sb.append(item);
								if(i < count -1){
									sb.append(",");
								}
							}
						}
						info.setDescription(sb.toString());
						
					}
				}
				// Every branch except the app range sets download type 9.
				info.setDownLoadType(9);
				if(timestamp > 0){
					info.setSortKey(Integer.MAX_VALUE - (int)(timestamp / 1000));
				}
			}else if(10101 <= type&&type <= 10200){
				if(null != content){
					JSONObject obj = new JSONObject(content);
					// cardPaper becomes the description and pageUrl becomes the patch-load URL.
					if(!obj.isNull("cardPaper")){
						info.setDescription(obj.getString("cardPaper"));
					}
					if(!obj.isNull("msgCatalog")){
						info.setMsgCatalog(obj.getInt("msgCatalog"));
					}
					if(!obj.isNull("pageUrl")){
						info.setPatchLoadUrl(obj.getString("pageUrl"));
					}
				}
				info.setDownLoadType(9);
				if(timestamp > 0){
					info.setSortKey(Integer.MAX_VALUE - (int)(timestamp / 1000));
				}
			}else if(10401 <= type && 10500 >= type){
				if(null != content){
					JSONObject obj = new JSONObject(content);
					if(!obj.isNull("msgCatalog")){
						info.setMsgCatalog(obj.getInt("msgCatalog"));
					}
					// webviewUrl becomes the patch-load URL, and imgUrl replaces the icon URLs
					// already taken from getIconUrl above.
					if(!obj.isNull("webviewUrl")){
						info.setPatchLoadUrl(obj.getString("webviewUrl"));
					}
					if(!obj.isNull("imgUrl")){
						info.setLogoThUrls(obj.getString("imgUrl"));
					}
				}
				info.setDownLoadType(9);
				if(timestamp > 0){
					info.setSortKey(Integer.MAX_VALUE - (int)(timestamp / 1000));
				}
			}else if(type == 10303){
				// Here the low 16 bits of the timestamp set the id instead of a sort key, giving
				// ids from 2147418112 to 2147483647; for example, timestamp 65537 has low bits 1
				// and gives 2147483646.
				if(timestamp > 0){
					info.setId(Integer.MAX_VALUE - (int)(timestamp & 0xFFFF));
				}
				info.setDownLoadType(9);
			}else{
				// Applies the same id rule as action 10303 to any type that no range above
				// matched.
				if(timestamp > 0){
					info.setId(Integer.MAX_VALUE - (int)(timestamp & 0xFFFF));
				}
				info.setDownLoadType(9);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return info;
	}
	
	/**
	 * 转换推送的数据
	 * 
	 * @param newPushItem
	 */
	public static PushRecord fromPushItem(PushNotice newPushItem) {
		// A null notice gives null rather than an empty record.
		if (newPushItem == null)
			return null;
		// Number and visible start at 1 and the read time at 0; installed and isUpdate keep their
		// false defaults.
		PushRecord pr = new PushRecord();
		pr.setNumber(1);
		pr.setInsertType(newPushItem.getInsertType());
		// Parsing here also sets iconUrl from the message's logo keys; invalid JSON leaves the
		// message null.
		pr.setMessage(newPushItem.getMessage());
		pr.setMaxVersion(newPushItem.getMaxVersion());
		pr.setMinVersion(newPushItem.getMinVersion());
		// Title and notice go through HTML stripping, so toPushItem later returns the stripped
		// text.
		pr.setTitle(newPushItem.getTitle());
		pr.setTimestamp(newPushItem.getReceiveTime());
		pr.setShowTime(newPushItem.getStartTime());
		pr.setEndShowTime(newPushItem.getEndTime());
		pr.setDisplayUsage(newPushItem.getDisplayType());
		pr.setIsreadTime(0);
		pr.setNotice(newPushItem.getNotice());
		pr.setType(newPushItem.getAction());
		pr.setPushTime(newPushItem.getPushTime());
		pr.setVisible(1);
		return pr;
	}

	/**
	 * Passes back the action, versions, times, display type, title, notice, message and insert
	 * type. The id, number, visible, iconUrl, read time, installed and isUpdate are not passed
	 * back.
	 */
	public PushNotice toPushItem() {
		PushNotice pn = new PushNotice();
		pn.setAction(getType());
		pn.setMinVersion(getMinVersion());
		pn.setMaxVersion(getMaxVersion());
		pn.setNotice(getNotice());
		pn.setStartTime(getShowTime());
		pn.setEndTime(getEndShowTime());
		pn.setDisplayType(getDisplayUsage());
		pn.setTitle(getTitle());
		pn.setMessageAndResolve(getMessage());
		pn.setInsertType(getInsertType());
		pn.setPushTime(getPushTime());
		pn.setReceiveTime(getTimestamp());
		return pn;
	}


}
