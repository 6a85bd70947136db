/*
 * Describes one app as it is listed, downloaded and upgraded. Most members are plain properties
 * behind the IDataBean, IAppUpgradeBean and AppDownloadManager contracts. Sizes are stored in
 * bytes (size, patchSize) alongside a progress percentage (tempprogressdata). getSize,
 * getPatchSize2, getCurSize, getPatchCurSize and getNeedDownloadSize turn those into megabyte
 * figures, and signatureType decides whether the patch or the full package counts. copy, which
 * clone also uses, builds a new instance from a chosen set of fields. The transient download
 * listener, children and the view flags are not carried over.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.AppTrackingBeanAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppTrackingBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppUpgradeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;

import java.util.ArrayList;

public class AppInfo implements com.drarivik.ShouJiKong.AndroidDaemon.framework.common.IDataBean, IAppUpgradeBean,
        com.drarivik.ShouJiKong.AndroidDaemon.framework.queue.AppDownloadManager {
    /**
     * An explicit serialVersionUID stops Java serialization from deriving one from the class
     * shape, so saved instances still load after compatible field changes.
     */
    private static final long serialVersionUID = 7851841833477137423L;
    private int virusKind;
    private String adPopupTypes;
    private String adActionTypes;
    private String appAuthor;
    private String appIntro;
    private String appSource;
    private String appBrief;
    private byte[] logoBytes;
    /**
     * Starts at -2 until a setter runs; copy carries the current value over.
     */
    private int downLoadType = -2;
    private int downloadRankInt;
    private String mAppKindId;
    private String mAppMark;
    private String mAppMarkName;
    private int extraFlag = 0;
    private String subCatalogName;
    /**
     * Public, and also reachable through getSortOrder and setSortOrder; copy does not carry it, so
     * a copy starts at 0.
     */
    public int sortOrder = 0;
    private String name;
    private long size;
    private String newversion;
    private long newversioncode;
    private String version;
    /**
     * Starts as an empty string rather than null, so getPkname returns a non-null value unless
     * null is set explicitly.
     */
    private String pkname = "";
    private String lastUpdateTime;
    private String logoUrl;
    private String downloadUrl;
    private String logoThUrls;
    private String firstLetter;
    private String description;
    private boolean upgradeListbean = false;
    private long oldSize;
    private int action = -1;
    private int union = 0;
    private boolean isSysApp = false;
    /**
     * Download progress as a percentage. The size methods treat 100 as finished, and getCurSize
     * and getPatchCurSize treat 0 or less as nothing downloaded.
     */
    private int tempprogressdata = 0;
    /**
     * getNeedDownloadSize uses the patch size when this is 4 and the full size for any other
     * value, including the -1 default.
     */
    private int signatureType = -1;
    private int catalog = -1;
    private int mMarketAppId;
    private int id;
    private short mMinsdkVersion;
    private long downloadSuccessTime;
    /**
     * A non-null value marks this item as a tag entry; see isTag.
     */
    private CharSequence tagName = null;
    private String path = null;
    private long downloadTime = 0L;
    private String patchLoadUrl = "";
    private String soureApkUrl = "";
    private int position = -1;
    private int source = -1;
    private int searchResult = -1;
    private String tab1 = null;
    /**
     * Starts true, unlike every other boolean flag in this class, which starts false.
     */
    private boolean needlistAppChecked = true;
    private String marketname = "";
    private long versioncode;
    private boolean autoUninstalling = false;
    private String signatureSha1 = "";
    private String officialSigSha1;
    private String md5 = "";
    private boolean hasExtra = false;
    private String updateInfo = "";
    private long patchSize;
    private String signatureMd5 = "";
    private int sortIndex = -1;
    private int subCatalog = -1;
    private int rankCode = -1;
    private int clickCount = 0;
    private boolean expanded = false;
    private int batchSize = 1000;
    private boolean selected = false;
    private boolean hidden = false;
    /**
     * Assigned through setReportData, which wraps the incoming value first. copy hands the same
     * reference to the new instance.
     */
    private IAppTrackingBean reportData = null;
    private double ratio = 0.0;
    private int appUsedRank = 0;
    private int totalNum = 0;
    /**
     * Null until assigned from outside; copy does not carry it, so a copy has no children.
     */
    public ArrayList<AppInfo> children = null;
    /**
     * Stays -1 until a download id is assigned; copy leaves a new instance at -1.
     */
    public long downloadId = -1;
    /**
     * Marked transient, so Java serialization skips it and a restored instance has it null. copy
     * does not carry it either.
     */
    public transient DownloadProgressListener downloadTask = null;

    /**
     * Delegates to copy, which creates the instance with new, so Object.clone is never reached and
     * no Cloneable check applies. The result holds the same fields that copy sets.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public long getDownloadId() {
        return this.downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public boolean isNeedlist_app_checked() {
        return this.needlistAppChecked;
    }

    @Override
    public void setNeedlist_app_checked(boolean needlistAppChecked) {
        this.needlistAppChecked = needlistAppChecked;
    }

    @Override
    public int getSearchResult() {
        return this.searchResult;
    }

    @Override
    public void setSearchResult(int searchResult) {
        this.searchResult = searchResult;
    }

    @Override
    public String getTab1() {
        return this.tab1;
    }

    @Override
    public void setTab1(String tab1) {
        this.tab1 = tab1;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int getPosition() {
        return this.position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getSource() {
        return this.source;
    }

    @Override
    public void setSource(int source) {
        this.source = source;
    }

    @Override
    public long getDownloadTime() {
        return this.downloadTime;
    }

    @Override
    public String getmAppMark() {
        return this.mAppMark;
    }

    @Override
    public void setmAppMark(String mAppMark) {
        this.mAppMark = mAppMark;
    }

    @Override
    public String getmAppMarkName() {
        return this.mAppMarkName;
    }

    @Override
    public void setmAppMarkName(String mAppMarkName) {
        this.mAppMarkName = mAppMarkName;
    }

    @Override
    public String getSubCatalogName() {
        return this.subCatalogName;
    }

    @Override
    public void setSubCatalogName(String subCatalogName) {
        this.subCatalogName = subCatalogName;
    }

    @Override
    public String getmAppKindId() {
        return this.mAppKindId;
    }

    @Override
    public void setmAppKindId(String mAppKindId) {
        this.mAppKindId = mAppKindId;
    }

    @Override
    public int getCatalog() {
        return this.catalog;
    }

    @Override
    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    @Override
    public void setCatalog(int catalog) {
        this.catalog = catalog;
    }

    @Override
    public String getMarketname() {
        return this.marketname;
    }

    @Override
    public void setMarketname(String marketname) {
        this.marketname = marketname;
    }

    @Override
    public void setVersioncode(long versioncode) {
        this.versioncode = versioncode;
    }

    @Override
    public short getmMinsdkVersion() {
        return this.mMinsdkVersion;
    }

    @Override
    public void setmMinsdkVersion(short mMinsdkVersion) {
        this.mMinsdkVersion = mMinsdkVersion;
    }

    @Override
    public int getAction() {
        return this.action;
    }

    @Override
    public int getUnion() {
        return this.union;
    }

    @Override
    public void setUnion(int union) {
        this.union = union;
    }

    @Override
    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public boolean isUpgradeListbean() {
        return this.upgradeListbean;
    }

    @Override
    public void setUpgradeListbean(boolean upgradeListbean) {
        this.upgradeListbean = upgradeListbean;
    }

    @Override
    public int getTempprogressdata() {
        return this.tempprogressdata;
    }

    @Override
    public void setTempprogressdata(int tempprogressdata) {
        this.tempprogressdata = tempprogressdata;
    }

    @Override
    public long getVersioncode() {
        return this.versioncode;
    }

    /**
     * This int overload widens into the same long field that setVersioncode(long) writes, so both
     * overloads set versioncode.
     */
    @Override
    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    @Override
    public long getNewversioncode() {
        return this.newversioncode;
    }

    @Override
    public void setNewversioncode(long newversioncode) {
        this.newversioncode = newversioncode;
    }

    @Override
    public String getNewversion() {
        return this.newversion;
    }

    @Override
    public void setNewversion(String newversion) {
        this.newversion = newversion;
    }

    @Override
    public int getTotalNum() {
        return this.totalNum;
    }

    @Override
    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    @Override
    public String getAdActionTypes() {
        return this.adActionTypes;
    }

    @Override
    public void setAdActionTypes(String adActionTypes) {
        this.adActionTypes = adActionTypes;
    }

    @Override
    public byte[] getLogoBytes() {
        return this.logoBytes;
    }

    @Override
    public void setLogoBytes(byte[] logoBytes) {
        this.logoBytes = logoBytes;
    }

    @Override
    public int getDownLoadType() {
        return this.downLoadType;
    }

    @Override
    public void setDownLoadType(int downLoadType) {
        this.downLoadType = downLoadType;
    }

    @Override
    public int getDownloadRankInt() {
        return this.downloadRankInt;
    }

    @Override
    public void setDownloadRankInt(int downloadRankInt) {
        this.downloadRankInt = downloadRankInt;
    }

    @Override
    public String getAdPopupTypes() {
        return this.adPopupTypes;
    }

    @Override
    public void setAdPopupTypes(String adPopupTypes) {
        this.adPopupTypes = adPopupTypes;
    }

    @Override
    public int getVirusKind() {
        return this.virusKind;
    }

    @Override
    public void setVirusKind(int virusKind) {
        this.virusKind = virusKind;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /** Size in MB rounded to two decimals, at least 0.01. */
    @Override
    public double getSize() {
        double sizeMb;
        if (this.size > 0) {
            // Converts bytes to MB rounded to two decimals. For example, 1,572,864 bytes gives
            // exactly 1.5, while 1,000 bytes gives 0.000954 MB, which rounds to 0.0.
            sizeMb = Math.round(this.size / 1024.0d / 1024.0d * 100.0d) / 100.0d;
        } else {
            sizeMb = 0.0d;
        }
        // A result that rounds to zero, and any size of zero or less, is reported as 0.01. So the
        // 1,000-byte case returns 0.01, not 0.
        return sizeMb <= 0.0d ? 0.01d : sizeMb;
    }

    /** Patch size in MB rounded to two decimals, at least 0.01. */
    @Override
    public double getPatchSize2() {
        double patchSizeMb;
        if (this.patchSize > 0) {
            // Uses the same rounding as getSize; for example, a 524,288-byte patch gives 0.5.
            patchSizeMb = Math.round(this.patchSize / 1024.0d / 1024.0d * 100.0d) / 100.0d;
        } else {
            patchSizeMb = 0.0d;
        }
        return patchSizeMb <= 0.0d ? 0.01d : patchSizeMb;
    }

    /**
     * Returns the raw byte count, unlike getSize, which returns rounded megabytes with a 0.01
     * floor.
     */
    @Override
    public long getSizeInt() {
        return this.size;
    }

    @Override
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Returns the raw patch byte count; getPatchSize2 gives the rounded MB form with the same 0.01
     * floor as getSize.
     */
    @Override
    public long getPatchSize() {
        return this.patchSize;
    }

    @Override
    public void setPatchSize(long patchSize) {
        this.patchSize = patchSize;
    }

    @Override
    public String getPkname() {
        return this.pkname;
    }

    @Override
    public void setPkname(String pkname) {
        this.pkname = pkname;
    }

    @Override
    public String getSignatureSha1() {
        return this.signatureSha1;
    }

    @Override
    public void setSignatureSha1(String signatureSha1) {
        this.signatureSha1 = signatureSha1;
    }

    @Override
    public String getOfficialSigSha1() {
        return this.officialSigSha1;
    }

    @Override
    public void setOfficialSigSha1(String officialSigSha1) {
        this.officialSigSha1 = officialSigSha1;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    @Override
    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    @Override
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String getLogoUrl() {
        return this.logoUrl;
    }

    @Override
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /** Downloaded part of the full package in MB, based on the progress percentage. */
    @Override
    public double getCurSize() {
        // Bytes × percent / 1 MiB / 100 gives the MB downloaded, and the ×100, round and /100 keep
        // two decimals. For example, 10,485,760 bytes at 37 gives 387,973,120 / 1,048,576 = 370,
        // then /100 = 3.7 MB. A size or progress of 0 gives 0.0.
        double curSize = this.size > 0 && this.tempprogressdata > 0
                ? Math.round((double) this.size * getTempprogressdata() / 1024.0d / 1024.0d / 100.0d * 100.0d) / 100.0d : 0.0d;
        // At exactly 100 the figure comes from getSize, so a finished download shows the same
        // number as the total, including its 0.01 floor. Values above 100 still go through the
        // formula.
        return this.size > 0 && this.tempprogressdata == 100 ? getSize() : curSize;
    }

    /** Downloaded part of the patch in MB, based on the progress percentage. */
    @Override
    public double getPatchCurSize() {
        // Applies the getCurSize formula to patchSize. At 100 it defers to getPatchSize2, so the
        // finished figure matches the patch total.
        double curSize = this.patchSize > 0 && this.tempprogressdata > 0
                ? Math.round((double) this.patchSize * getTempprogressdata() / 1024.0d / 1024.0d / 100.0d * 100.0d) / 100.0d : 0.0d;
        return this.patchSize > 0 && this.tempprogressdata == 100 ? getPatchSize2() : curSize;
    }

    @Override
    public long getDownloadSuccessTime() {
        return this.downloadSuccessTime;
    }

    @Override
    public void setDownloadSuccessTime(long downloadSuccessTime) {
        this.downloadSuccessTime = downloadSuccessTime;
    }

    @Override
    public int getSignatureType() {
        return this.signatureType;
    }

    @Override
    public void setSignatureType(int signatureType) {
        this.signatureType = signatureType;
    }

    @Override
    public boolean getIsSysApp() {
        return this.isSysApp;
    }

    @Override
    public void setIsSysApp(boolean isSysApp) {
        this.isSysApp = isSysApp;
    }

    @Override
    public CharSequence getTagName() {
        return this.tagName;
    }

    @Override
    public void setTagName(CharSequence tagName) {
        this.tagName = tagName;
    }

    /**
     * True once setTagName stores a non-null value; setting it back to null clears the tag state.
     */
    @Override
    public boolean isTag() {
        return this.tagName != null;
    }

    @Override
    public String getPatchLoadUrl() {
        return this.patchLoadUrl;
    }

    @Override
    public void setPatchLoadUrl(String patchLoadUrl) {
        this.patchLoadUrl = patchLoadUrl;
    }

    @Override
    public String getSoureApkUrl() {
        return this.soureApkUrl;
    }

    @Override
    public void setSoureApkUrl(String soureApkUrl) {
        this.soureApkUrl = soureApkUrl;
    }

    @Override
    public String getFirstLetter() {
        return this.firstLetter;
    }

    @Override
    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    @Override
    public boolean isAtuoUninstalling() {
        return this.autoUninstalling;
    }

    @Override
    public void setIsAtuoUninstalling(boolean autoUninstalling) {
        this.autoUninstalling = autoUninstalling;
    }

    @Override
    public String getLogoThUrls() {
        return this.logoThUrls;
    }

    @Override
    public void setLogoThUrls(String logoThUrls) {
        this.logoThUrls = logoThUrls;
    }

    @Override
    public String getMD5() {
        return this.md5;
    }

    @Override
    public void setMD5(String md5) {
        this.md5 = md5;
    }

    @Override
    public void setOldSize(long oldSize) {
        this.oldSize = oldSize;
    }

    @Override
    public long getOldSize() {
        return this.oldSize;
    }

    @Override
    public int getmMarketAppId() {
        return this.mMarketAppId;
    }

    @Override
    public void setmMarketAppId(int mMarketAppId) {
        this.mMarketAppId = mMarketAppId;
    }

    public int getExtraFlag() {
        return this.extraFlag;
    }

    public void setExtraFlag(int extraFlag) {
        this.extraFlag = extraFlag;
    }

    @Override
    public int getAppUsedRank() {
        return this.appUsedRank;
    }

    @Override
    public void setAppUsedRank(int appUsedRank) {
        this.appUsedRank = appUsedRank;
    }

    @Override
    public String getUpdateInfo() {
        return this.updateInfo;
    }

    @Override
    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    /** Remaining download size in MB, rounded to one decimal. */
    @Override
    public double getNeedDownloadSize() {
        // Takes the bytes still to fetch, bytes × (100 − percent) / 100 / 1 MiB, then multiplies
        // by 10, rounds and divides by 10. For example, size 10,485,760 at 37 gives 660,602,880 /
        // 100 / 1,048,576 = 6.3 MB. The product is computed in long arithmetic. Unlike getSize
        // there is no 0.01 floor, so 100 percent gives 0.0.
        return Math.round((this.signatureType == 4
                ? this.patchSize * (100 - this.tempprogressdata) / 100.0d / 1024.0d / 1024.0d
                : this.size * (100 - this.tempprogressdata) / 100.0d / 1024.0d / 1024.0d) * 10.0d) / 10.0d;
    }

    /**
     * Builds a new AppInfo and copies identity, version, size, URL, signature, catalog, ranking
     * and tracking fields one by one. Fields not assigned here, such as children, downloadId,
     * downloadTask, sortOrder, logoBytes, selected, checked, pushTime and the HD logo URLs, keep
     * the defaults of a new instance. Object fields are assigned by reference, so the copy and the
     * original point at the same reportData.
     */
    public AppInfo copy() {
        AppInfo appInfo = new AppInfo();
        appInfo.id = this.id;
        appInfo.name = this.name;
        appInfo.oldSize = this.oldSize;
        appInfo.size = this.size;
        appInfo.patchSize = this.patchSize;
        appInfo.patchLoadUrl = this.patchLoadUrl;
        appInfo.pkname = this.pkname;
        appInfo.signatureSha1 = this.signatureSha1;
        appInfo.officialSigSha1 = this.officialSigSha1;
        appInfo.version = this.version;
        appInfo.newversion = this.newversion;
        appInfo.versioncode = this.versioncode;
        appInfo.newversioncode = this.newversioncode;
        appInfo.lastUpdateTime = this.lastUpdateTime;
        appInfo.downloadUrl = this.downloadUrl;
        appInfo.logoUrl = this.logoUrl;
        appInfo.downLoadType = this.downLoadType;
        appInfo.upgradeListbean = this.upgradeListbean;
        appInfo.catalog = this.catalog;
        appInfo.mMarketAppId = this.mMarketAppId;
        appInfo.signatureType = this.signatureType;
        appInfo.lastUpdateTime = this.lastUpdateTime;
        appInfo.action = this.action;
        appInfo.union = this.union;
        appInfo.catalog = this.catalog;
        appInfo.subCatalog = this.subCatalog;
        appInfo.marketname = this.marketname;
        appInfo.downloadRankInt = this.downloadRankInt;
        appInfo.tab1 = this.tab1;
        appInfo.path = this.path;
        appInfo.downloadTime = this.downloadTime;
        appInfo.updateInfo = this.updateInfo;
        appInfo.position = this.position;
        appInfo.source = this.source;
        appInfo.isSysApp = this.isSysApp;
        appInfo.md5 = this.md5;
        appInfo.appUsedRank = this.appUsedRank;
        appInfo.description = this.description;
        appInfo.signatureMd5 = this.signatureMd5;
        appInfo.reportData = this.reportData;
        appInfo.ratio = this.ratio;
        return appInfo;
    }

    /**
     * Returns null whatever the rank is; the stored numeric rank is read through
     * getDownloadRankInt.
     */
    @Override
    public String getDownloadRank() {
        return null;
    }

    @Override
    public String getSignatureMd5() {
        return this.signatureMd5;
    }

    @Override
    public void setSignatureMd5(String signatureMd5) {
        this.signatureMd5 = signatureMd5;
    }

    public String getAppAuthor() {
        return this.appAuthor;
    }

    public void setAppAuthor(String appAuthor) {
        this.appAuthor = appAuthor;
    }

    public String getAppIntro() {
        return this.appIntro;
    }

    public void setAppIntro(String appIntro) {
        this.appIntro = appIntro;
    }

    public int getSortIndex() {
        return this.sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public int getSubCatalog() {
        return this.subCatalog;
    }

    @Override
    public void setSubCatalog(int subCatalog) {
        this.subCatalog = subCatalog;
    }

    public int getRankCode() {
        return this.rankCode;
    }

    public void setRankCode(int rankCode) {
        this.rankCode = rankCode;
    }

    public int getClickCount() {
        return this.clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public void setDownloadTask(DownloadProgressListener downloadTask) {
        this.downloadTask = downloadTask;
    }

    public DownloadProgressListener getDownloadTask() {
        return this.downloadTask;
    }

    /**
     * Returns whatever setReportData stored, typed as Object to fit the IAppUpgradeBean contract.
     */
    @Override // com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppUpgradeBean
    public Object getReportData() {
        return this.reportData;
    }

    /**
     * Wraps the argument in a new AppTrackingBeanAdapter and stores what that adapter's clone
     * returns. This keeps the field typed as IAppTrackingBean even though the contract hands in an
     * Object.
     */
    @Override // com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppUpgradeBean
    public void setReportData(Object reportData) {
        this.reportData = new AppTrackingBeanAdapter(reportData).clone();
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getAppSource() {
        return this.appSource;
    }

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public String getAppBrief() {
        return this.appBrief;
    }

    public void setAppBrief(String appBrief) {
        this.appBrief = appBrief;
    }

    public int getBatchSize() {
        return this.batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public double getRatio() {
        return this.ratio;
    }

    private String logoHdUrl;
    private String logoHdThUrls;

    /**
     * The HD logo fields are separate from logoUrl and logoThUrls, and copy does not read them.
     */
    public String getLogoHdUrl() {
        return logoHdUrl;
    }

    public void setLogoHdUrl(String logoHdUrl) {
        this.logoHdUrl = logoHdUrl;
    }

    public String getLogoHdThUrls() {
        return logoHdThUrls;
    }

    public void setLogoHdThUrls(String logoHdThUrls) {
        this.logoHdThUrls = logoHdThUrls;
    }

    /**
     * Not carried over by copy, so a copied instance starts with pushTime 0.
     */
    private long pushTime;

    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    /** Where a topic wants the app placed in its list (1-based; 0: no fixed place). */
    private int recommendPosition;

    public int getRecommendPosition() {
        return recommendPosition;
    }

    public void setRecommendPosition(int recommendPosition) {
        this.recommendPosition = recommendPosition;
    }

    /** Whether the app is ticked in the uninstall list. */
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** 1 keeps the app in the lists that filterAppList cleans. */
    private int keepFlag;

    public int getKeepFlag() {
        return keepFlag;
    }

    public void setKeepFlag(int keepFlag) {
        this.keepFlag = keepFlag;
    }

    /** The list card this app is shown as; 1 is a card that opens no detail page. */
    private int cardType;

    public int getCardType() {
        return cardType;
    }
}
