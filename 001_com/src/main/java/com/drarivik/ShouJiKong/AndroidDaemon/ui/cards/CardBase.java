/*
 * Holds a queue of cards built from a cloud config or from built-in definitions, and answers
 * lookups by card id for the click path. loadCards reads "itemsize" entries, parsing each item
 * string into key/value pairs and each image string into two URLs. Ids under 50 map to built-in
 * cards, and higher ids become configured cards unless their package is installed. reloadCards
 * copies the queue into the public cards map list that every id lookup searches, so it must run
 * after cards are added. Clicking an install card either installs a finished download or shows a
 * toast and reports the click to the server.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.cards;

import android.app.Activity;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant.EnumSuffixType;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DeviceStateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.FileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.promo.CloudConfigReader;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CardBase {
	/**
	 * Map view of the queue built by reloadCards; it is null until then, so the id lookups need
	 * reloadCards to have run first.
	 */
	public ArrayList<HashMap<String, Object>> cards;
	private CardQueue cardQueue = null;
	private final String configName;
	private final String versionKey = "version";
	private final String itemSizeKey = "itemsize";
	private final String itemKeyFormat = "itemkey%d";
	private final String itemImgFormat = "itemimg%d";
	private int sourceType = -1;
	public Activity activity = null;
	private CardRequester reporter = new CardRequester();
	private final String downloadingFormat = "正在下载%s";
	private int cardVersion = 0;
	
	public CardBase(String configid, Activity currentActivity, int reportDefault) {
		configName = configid;
		activity = currentActivity;
		cardQueue = new CardQueue(this);
		reporter.setSource(reportDefault);
		refreshCloudConfig();
	}
	
	public void refreshCloudConfig() {
		DeepCloudConfigManager.getInstance().refresh();
	}
	
	/**
	 * Returns the record only when its download state is 2; any other state, no row, or a result
	 * of another type gives null.
	 */
	public DownloadInfo findDownloadingApp(final String pkgName)
	{
		Object object = DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_DOWNLOAD_BY_PACKAGENAME", 
				pkgName, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		DownloadInfo tmpInfo = null;	
		if (null != object && object instanceof DownloadInfo) {
			tmpInfo = (DownloadInfo) object;
			if(tmpInfo.getDownloadstate() == 2)
			{
				return tmpInfo;
			}
		}
		return null;
	}
	
	// 点击界面上卡片时调用
	public void handleCardClick(int itemid) {
		// An id of -1 is ignored. When installCardApk starts an install, no toast or click report
		// follows; otherwise the toast names the app and the card's apk id is sent to the server,
		// whose answer may start a download.
		if (itemid != -1 && !installCardApk(itemid))
		{
			showToast(getApkName(itemid));
			reporter.reportCardClick(getApkId(itemid));
		}
	}
	private boolean installCardApk(int itemid)
	{
		String pkgName = getPkgName(itemid);
		DownloadInfo downloadInfo = findDownloadingApp(pkgName);
		String downloadFilePath = CConstant.getApkPath(downloadInfo, EnumSuffixType.GET_APK_SUFFIX);
		// Needs both a download record and its file on disk; a record whose file is gone falls
		// through to false.
		if(!(downloadInfo == null || FileUtils.fileExists(downloadFilePath) == false))
    	{
            InstallInfo resultInfo =  new InstallInfo(downloadInfo.getAppid(), downloadFilePath, downloadInfo.getPkname(), false);
            AppInstallHelper.installDownloaded(DaemonApplication.mContext, resultInfo, false);
            
    		return true;
    	}
		return false;
	}
	
	// 提示下载toast
	public void showToast(String name) {
		String toastMsg = String.format(downloadingFormat, name);
		if (activity != null)
		{
			Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Nothing is removed from the queue here; it only asks the requester for new content.
	 */
	public void clearCards() {
		reporter.refresh();
	}
	
	// 获取云配置的版本号
	public int getVersion() {
		// Defaults to 1 when the key is missing.
		return CloudConfigReader.getInt(configName, versionKey, 1);
	}
	
	// 云配置item数量
	public int getItemCount() {
		return CloudConfigReader.getInt(configName, itemSizeKey, 0);
	}
	
	// 加载item到界面上
	public void loadCards(int srctype)
	{
		// Kept so showCardByType can hide the clean card for source 10 and the speed-up card for
		// source 11.
		sourceType = srctype;
		if (cardQueue != null)
		{
			cardVersion = getVersion();
			int size = getItemCount();
			if (size > 0)
			{
				HashMap<String, String> items;
				HashMap<String, String> imgItems;
				// Item keys are 1-based: with itemsize 3, itemkey1 to itemkey3 and itemimg1 to
				// itemimg3 are read.
				for (int i = 1; i <= size; i ++)
				{
					items = parseItem(getItemKey(i));
					imgItems = parseImages(getItemImg(i));
					addCard(items, imgItems);
				}
			}
		}
	}
	private void addCard(HashMap<String, String> items, HashMap<String, String> images)
	{
		// Every item string needs an id entry; a missing or non-numeric id makes parseInt throw
		// and stops loading the remaining items.
		int id = Integer.parseInt(items.get("id"));
		if (isLegacyCard(id))
		{
			showCardByType(id);
		}
		else
		{
			// Configured apps that are already installed are skipped, so no card offers an app the
			// device already has.
			if (!isInstalled(items))
			{
				createCard(items, images);
			}
		}
	}
	private boolean isInstalled(HashMap<String, String> items)
	{
		boolean rslt = false;
		if (activity != null)
		{
			String pkgName = items.get("pkgname");
			rslt = PackageUtils.isPackageInstalled(activity, pkgName);
		}
		return rslt;
	}
	private void createCard(HashMap<String, String> items, HashMap<String, String> images) {
		if (items.size() > 0)
		{
	   		CardItem item = new CardItem();
	   		item.setId(Integer.parseInt(items.get("id")));
	   		item.setCardType(Integer.parseInt(items.get("cardtype")));
	   		item.setBtnText(items.get("btntext"));
	   		item.setShowText(items.get("showtext"));
	   		item.setApkId(Integer.parseInt(items.get("apkid")));
	   		item.setAction(items.get("action"));
	   		item.setLogoUrl(images.get("logourl"));
	   		item.setLogoThumbUrls(images.get("logothurls"));
	   		
	   		// The apk name and package name are stored in the extra and alternate-action fields,
	   		// and toMap maps them back to apkname and pkgname.
	   		item.setExtra(items.get("apkname"));
	   		item.setAltAction(items.get("pkgname"));
	   		
	   		cardQueue.add(item);
	   	}
	}
	private void showCardByType(final int id)
	{
		switch (id)
		{
			case 1:
				addInstallCard();
				break;
			case 2:
				// The power-save card is offered only while power-save mode is off.
				if (!DeviceStateUtils.isPowerSaveMode())
				{
					addPowerSaveCard();
				}
				break;
			case 3:
				if (sourceType != 10)
				{
					addCleanCard();
				}
				break;
			case 4:
				addGameCard();
				break;
			case 5:
				if (sourceType != 11)
				{
					addSpeedUpCard();
				}
				break;
			default:
				break;
		}
	}
	
	// 旧版的id都是0--49
	private boolean isLegacyCard(final int id)
	{
		// Ids 1 to 5 pick a built-in card, for example 5 gives the speed-up card; 0 and 6 to 49
		// add nothing, and 50 and up are built from the config fields.
		return (id < 50);
	}
	
	// 格式: key:value,key:value,...
	private HashMap<String, String> parseItem(String itemStr)
	{
		// Example: "id:60,cardtype:0,apkid:123,pkgname:a.b" gives four entries. A fragment without
		// a colon, or one whose value contains another colon, does not split into exactly two
		// parts and is dropped.
		String[] itemArray = itemStr.split(",");
		HashMap<String, String> items = new HashMap<String, String>();
		for (String itemKeyValue : itemArray)
		{
			String[] itemKVArray = itemKeyValue.split(":");
			if (itemKVArray.length == 2)
			{
				items.put(itemKVArray[0], itemKVArray[1]);
			}
		}
		return items;
	}

	// 格式: logourl,logothurls
	private HashMap<String, String> parseImages(String imageStr)
	{
		// Only the first two comma parts are used; with a single part the thumbnail entry is null,
		// and an empty string gives an empty logo URL.
		String[] imgArray = imageStr.split(",");
		String[] images = new String[2]; 
		HashMap<String, String> imgItems = new HashMap<String, String>();
		
		for (int i = 0; i < imgArray.length && i < images.length; i ++)
		{
			images[i] = imgArray[i];
		}
		
		imgItems.put("logourl", images[0]);
		imgItems.put("logothurls", images[1]);
		
		return imgItems;
	}
	
	private String getItemKey(final int id)
	{
		// For example, id 2 reads key itemkey2; a missing key gives an empty string.
		final String key = String.format(itemKeyFormat, id);
		return CloudConfigReader.getString(configName, key, "");
	}
	
	private String getItemImg(final int id)
	{
		final String key = String.format(itemImgFormat, id);
		return CloudConfigReader.getString(configName, key, "");
	}
	
	// 游戏卡片
	public void addGameCard()
	{
		// Built-in cards use apk id -1 and the fixed ids 1 to 5 that showCardByType maps back;
		// this one alone has card type 1.
		CardItem item = new CardItem();
		item.setId(4);
		item.setCardType(1);
		item.setBtnText("马上玩");
		item.setShowText("无需下载，休闲创意小游戏马上玩！");
		item.setApkId(-1);
		item.setAction("game");
		cardQueue.add(item);
	}
	
	// 清理安装包卡片
	public void addCleanCard()
	{
		CardItem item = new CardItem();
		item.setId(3);
		item.setCardType(0);
		item.setBtnText("清理安装包");
		item.setShowText("清理无用安装包，节省空间，加快手机运行！");
		item.setApkId(-1);
		item.setAction("cleanpackage");
		cardQueue.add(item);
	}
	// 智能省电卡片
	public void addPowerSaveCard()
	{
		CardItem item = new CardItem();
		item.setId(2);
		item.setCardType(0);
		item.setBtnText("开启智能省电");
		item.setShowText("锁屏时清理后台应用，省心！省电！");
		item.setApkId(-1);
		item.setAction("lockpowersave");
		cardQueue.add(item);
	}
	
// 深度清理卡片
    public void addInstallCard()
	{
		CardItem item = new CardItem();
		item.setId(1);
		item.setCardType(0);
		item.setBtnText("深度清理");
		item.setShowText("手机空间不足？卡？慢？深度清理，提高手机运行速度！");
		item.setApkId(-1);
		item.setAction("installcm");
		cardQueue.add(item);
	}

// 一键加速卡片
    public void addSpeedUpCard() 
    {
        CardItem item = new CardItem();
        item.setId(5);
        item.setCardType(0);
        item.setBtnText("一键加速");
        item.setShowText("释放内存空间，手机运行速度更快！");
        item.setApkId(-1);
        item.setAction("speedup");
        cardQueue.add(item);
    }
	
	public ArrayList<CardItem> getCardList()
	{
		// Returns the queue's own list, not a copy, so later adds show up in it.
		return cardQueue.getCards();
	}
	
	public int getApkId(int itemid)
	{
		// Takes the first card whose id matches; with duplicate ids, later cards are never
		// reached. An unknown id gives -1.
		for (HashMap<String, Object> item:cards)
		{
			if ((Integer)item.get("id") == itemid)
			{
				return (Integer)item.get("apkid");
			}
		}
		return -1;
	}
	public int getCardId(int itemid)
	{
		for (HashMap<String, Object> item:cards)
		{
			if ((Integer)item.get("id") == itemid)
			{
				// Returns the id itself when it is present, so the only change from the input is
				// -1 for an unknown id.
				return (Integer)item.get("id");
			}
		}
		return -1;
	}
	public int indexOfCard(int id)
	{
		for (int i = 0; i < cards.size(); i ++)
		{
			HashMap<String, Object> item = cards.get(i);
			if ((Integer)item.get("id") == id)
			{
				return i;
			}
		}
		// An unknown id gives index 0, the same as the first card.
		return 0;
	}
	public String getAction(int itemid)
	{
		for (HashMap<String, Object> item:cards)
		{
			if ((Integer)item.get("id") == itemid)
			{
				return (String)item.get("action");
			}
		}
		return "";
	}
	
	public String getApkName(int itemid)
	{
		for (HashMap<String, Object> item:cards)
		{
			if ((Integer)item.get("id") == itemid)
			{
				return (String)item.get("apkname");
			}
		}
		return "";
	}
	
	public String getPkgName(int itemid)
	{
		for (HashMap<String, Object> item:cards)
		{
			if ((Integer)item.get("id") == itemid)
			{
				return (String)item.get("pkgname");
			}
		}
		return "";
	}
	
	public ArrayList<HashMap<String, Object>> reloadCards() {
		// Each call builds a new list, so an adapter made earlier keeps the old one.
		cards = new ArrayList<HashMap<String, Object>>();
		for (CardItem item:getCardList()) {
			HashMap<String, Object> mapItem = toMap(item);
			cards.add(mapItem);
		}
		return cards;
	}
	private HashMap<String, Object> toMap(CardItem info)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("btntext", info.getBtnText());
		map.put("showtext", info.getShowText());
		map.put("cardtype", info.getCardType());
		map.put("apkid", info.getApkId());
		map.put("action", info.getAction());
		map.put("id", info.getId());
		map.put("logourl", info.getLogoUrl());
		map.put("logothurls", info.getLogoThumbUrls());
		
		map.put("pkgname", info.getAltAction());
		map.put("apkname", info.getExtra());
		
		return map;
	}
}
