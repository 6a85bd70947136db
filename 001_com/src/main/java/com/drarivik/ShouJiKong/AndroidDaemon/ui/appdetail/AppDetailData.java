/*
 * Holds a large set of app-related values as plain mutable fields, with getters and setters and no
 * other logic. Nothing is validated or derived: each setter stores its argument as given, and each
 * getter returns the stored value or reference. A few fields start from non-zero defaults: index
 * -1, position -2, mode -1 and downloadType -2. A reader whose setter was never called sees those
 * values rather than 0. Because the class is Serializable, the whole object graph, including the
 * app bean and the list of app infos, is written as one Java serialization stream.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization writes every non-transient field here. AppBean2 and AppInfo must therefore
 * also be Serializable, or writing an instance throws NotSerializableException.
 */
public class AppDetailData implements Serializable{

    /**
     * Fixed stream identity for serialized instances. If this value changes, streams written with
     * the old value fail to read with InvalidClassException.
     */
    private static final long serialVersionUID = 8823080943212310528L;

	/**
	 * Independent of appId further down. setId and setAppId write different fields, and neither
	 * keeps the other in step.
	 */
	private int id;
	
	/**
	 * Starts at -1, not 0, so getIndex returns -1 until setIndex is called. The setter takes any
	 * int without a range check.
	 */
	private int index = -1;
	
	/**
	 * Starts at -2, so getPosition returns -2 for an object whose setPosition was never called.
	 * This differs from the -1 start of index.
	 */
	private int position = -2;
	
	private int type;
	
	private int flag;
	
	private String title;
	
	private String subtitle;
	
	private String summary;
	
	/**
	 * content, content1 and content2 are three separate strings. Setting one leaves the others
	 * unchanged.
	 */
	private String content;
	
	/**
	 * Separate from sourceFrom, sourceId, sourcePage and sourceType further down. Each has its own
	 * setter, and none updates another.
	 */
	private int source;
	
	private int count;
	
	private String url;
	
	private String text;
	
	private String label;
	
	private String extra;
	
	/**
	 * Held by reference: setAppBean keeps the caller's object, and getAppBean returns that same
	 * object. Later changes made to the bean elsewhere show through this holder as well.
	 */
	private AppBean2 appBean;
	
	private boolean visible;
	
	/**
	 * Explicit false, the same value Java gives by default. isEnabled reports false until
	 * setEnabled(true) is called.
	 */
	private boolean enabled = false;

	
	/**
	 * Created empty at construction, so a new instance never holds null here. The list is
	 * serialized together with its AppInfo elements.
	 */
	private ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
	
	/**
	 * -1 until setMode is called. Like the other ints here, any value is accepted.
	 */
	private int mode = -1;
	
	 private int level;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
		
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return this.position;
	}
	

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}


	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public AppBean2 getAppBean() {
		return appBean;
	}

	public void setAppBean(AppBean2 appBean) {
		this.appBean = appBean;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	// What a list page hands to the detail page about the app it opens, and where it came from.
	private int appId;
	private String appName;
	private String appPage;
	private int area;
	/**
	 * autoDownload and autoInstall start false. Their setters are the only methods in this class
	 * that change them.
	 */
	private boolean autoDownload;
	private boolean autoInstall;
	private int brand;
	private int catalog;
	private String categoryName;
	private String categoryTitle;
	private String content1;
	private String content2;
	private String dateText;
	private int displayMode;
	private int downloadCount;
	private int downloadRank;
	// Not downloaded (-2) unless the caller passes its list's state: 0 is the detail page's
	// "downloading", which a caller without one (a market link by package) never meant.
	private int downloadType = -2;
	/**
	 * Kept apart from url above. The two strings are set independently, and nothing here compares
	 * them.
	 */
	private String downloadUrl;
	private int entryPage;
	private String extraInfo;
	private String extraName;
	private String from;
	private boolean fromSearch;
	private String fromTag;
	private int fromType;
	private int iconCacheType;
	private String keyword;
	/**
	 * Stored as text exactly as passed in. No date parsing or formatting happens in this class.
	 */
	private String lastUpdateTime;
	private String packageName;
	private int pageFrom;
	private String pageTag;
	private int pageType;
	/**
	 * Sizes (patchSize, size) are kept as strings, so any unit or formatting comes from the
	 * caller. Nothing here converts them to numbers.
	 */
	private String patchSize;
	private int rankText;
	private String referrer;
	private int requestCode;
	private int site;
	private String size;
	private int softId;
	private int sourceFrom;
	private int sourceId;
	private int sourcePage;
	private String sourceTab;
	private String sourceTag;
	private int sourceType;
	private String subSourceTag;
	private boolean superman;
	private String tabName;
	private String tag;
	/**
	 * version is text and versionCode is an int. They are set separately and never checked against
	 * each other.
	 */
	private String version;
	private int versionCode;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppPage(String appPage) {
		this.appPage = appPage;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public boolean isAutoDownload() {
		return autoDownload;
	}

	public void setAutoDownload(boolean autoDownload) {
		this.autoDownload = autoDownload;
	}

	public void setAutoInstall(boolean autoInstall) {
		this.autoInstall = autoInstall;
	}

	public void setBrand(int brand) {
		this.brand = brand;
	}

	public int getCatalog() {
		return catalog;
	}

	public void setCatalog(int catalog) {
		this.catalog = catalog;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCategoryTitle(String categoryTitle) {
		this.categoryTitle = categoryTitle;
	}

	public String getContent1() {
		return content1;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public void setDateText(String dateText) {
		this.dateText = dateText;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	public void setDownloadRank(int downloadRank) {
		this.downloadRank = downloadRank;
	}

	public int getDownloadType() {
		return downloadType;
	}

	/**
	 * Stores any int without a check, so a caller's value replaces the -2 default, including 0.
	 */
	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setEntryPage(int entryPage) {
		this.entryPage = entryPage;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setExtraName(String extraName) {
		this.extraName = extraName;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setFromSearch(boolean fromSearch) {
		this.fromSearch = fromSearch;
	}

	public void setFromTag(String fromTag) {
		this.fromTag = fromTag;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public int getIconCacheType() {
		return iconCacheType;
	}

	public void setIconCacheType(int iconCacheType) {
		this.iconCacheType = iconCacheType;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPageFrom(int pageFrom) {
		this.pageFrom = pageFrom;
	}

	public void setPageTag(String pageTag) {
		this.pageTag = pageTag;
	}

	public void setPageType(int pageType) {
		this.pageType = pageType;
	}

	public String getPatchSize() {
		return patchSize;
	}

	public void setPatchSize(String patchSize) {
		this.patchSize = patchSize;
	}

	public void setRankText(int rankText) {
		this.rankText = rankText;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public void setSite(int site) {
		this.site = site;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setSoftId(int softId) {
		this.softId = softId;
	}

	public void setSourceFrom(int sourceFrom) {
		this.sourceFrom = sourceFrom;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public void setSourcePage(int sourcePage) {
		this.sourcePage = sourcePage;
	}

	public void setSourceTab(String sourceTab) {
		this.sourceTab = sourceTab;
	}

	public void setSourceTag(String sourceTag) {
		this.sourceTag = sourceTag;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public void setSubSourceTag(String subSourceTag) {
		this.subSourceTag = subSourceTag;
	}

	public boolean isSuperman() {
		return superman;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
