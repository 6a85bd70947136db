/*
 * Loads the hot-search word list, sizes each word, and hands out words row by row. refreshAsync
 * runs on a pool thread in a fixed order: loadData fills hotSearchData from network or file cache,
 * assignItemSizes gives every word a rank of 2 or 3 width units, loadFromData copies the words
 * into availableItems, and the listener is then called through UiInstance.post. buildHotSearchList
 * moves words out of availableItems into rows and puts all it handed out into recycledItems, which
 * is poured back when availableItems runs short, so later calls cycle through the list.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.FileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ThreadPoolManager;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheStorage;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HotSearchWord;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HotSearchWords;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAppMsg;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.RequestFactory;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class HotSearchManager {
	private static final String TAG = HotSearchManager.class.getSimpleName();
	HotSearchListener listener;
	private static HotSearchManager instance = null;
	private HotSearchWords hotSearchData;
	
	private List<HotSearchWord> recycledItems = new LinkedList<HotSearchWord>(); // 释放后再放到这个列表里面去
	private List<HotSearchWord> availableItems = new LinkedList<HotSearchWord>(); // 可用的列表
	private int screenWidth = 0;
	private int iconSpace = 0;
	private int minItemWidth = 22;
	private HotSearchManager(){
		screenWidth = UiUtil.getScreenWidth();
		// Horizontal room an icon takes: its size plus its right margin, the same dimensions
		// HotSearchItemView uses.
		iconSpace = (int)DaemonApplication.mContext.getResources().getDimension(DimenRes.A)
						+ (int)DaemonApplication.mContext.getResources().getDimension(DimenRes.z);
		minItemWidth = UiUtil.dpToPx(DaemonApplication.mContext, minItemWidth);
	}
	public static HotSearchManager getInstance(){
		if(instance == null){
			synchronized (HotSearchManager.class) {
				if(instance == null){
					instance = new HotSearchManager();
				}
			}
		}
		return instance;
	}
	
	public void refreshAsync(){
		ThreadPoolManager.getInstance().getExecutor()
				.submit(new Runnable() {
					
					@Override
					public void run() {
						loadData();
						// Ranks must be set before availableItems is filled, since row building
						// selects words by rank.
						assignItemSizes();
						loadFromData();
						notifyListener();
					}
				});
	}
	
	final void assignItemSizes(){
		if(!hasData())
			return;
		for(HotSearchWord item : hotSearchData.getWords()){
			computeItemSize(item);
		}
	}
	
	final void notifyListener(){
		if(listener != null){
			UiInstance.getInstance().post(new Runnable() {
				@Override
				public void run() {
					listener.onLoadDataFinish();
				}
			});
		}
	}
	
	public void setListener(HotSearchListener listener){
		this.listener = listener;
	}
	
	final void loadData(){
		// Before the stored expiry the cache is tried first with the network as fallback; once
		// expired the order is reversed.
		long expire = AppConfig.getLong("HotSearchExpiresTime");
		IAppMsg appMsg = RequestFactory.create(0, 52, null);
		if(expire < System.currentTimeMillis()){
			loadFromNetwork(appMsg);
			if(this.hotSearchData == null)
				loadFromCache(appMsg);
		}else{
			loadFromCache(appMsg);
			if(this.hotSearchData == null)
				loadFromNetwork(appMsg);
		}
	}
	
	public boolean hasData(){
		return hotSearchData == null  ? false : hotSearchData.isValid();
	}
	
	public void reset(){
		this.recycledItems.clear();
		synchronized(this){
			this.availableItems.clear();
		}
		this.hotSearchData = null;
		this.listener = null;
		// Also clears the singleton, so the next getInstance builds a fresh manager.
		this.instance = null;
	}
	
	/**
	 * Fills hotWords with the words of up to MAX_ROWS rows and offsets with the count of words in
	 * each row, so the caller can split hotWords by those counts. Row 0 takes up to two rank-2
	 * words; each later row starts with the next available word and adds words chosen from the
	 * next four candidates to fit the remaining width of 6 units. Example: a first word of rank 2
	 * leaves 4 units, which two rank-2 words fill exactly.
	 */
	public void buildHotSearchList(List<HotSearchWord> hotWords, List<Integer> offsets, int MAX_ROWS){
		hotWords.clear();
		offsets.clear();
		if(hotSearchData == null || !hotSearchData.isValid() || MAX_ROWS <= 0)
			return;
		
		final int MAX_SIZE_TWO_ITEMS = 2;	//最多显示的第一排的项目
		final int MAX_ITEM_WIDTH = 6;		//每行最大宽度
		
		List<HotSearchWord> currentItems ;
		
		currentItems = takeItems(MAX_SIZE_TWO_ITEMS);
		hotWords.addAll(currentItems);
		offsets.add(currentItems.size());
		
		synchronized (this) {
			for(int row = 1; row < MAX_ROWS; ++row){ 
				//从可利用列表里面取数据
				if(availableItems.isEmpty())
					refillAvailable();
				if(availableItems.size() <= 0) // 没有数据了，直接退出
					break;
				HotSearchWord item = availableItems.remove(0);
				
				List<HotSearchWord> items = selectItemsWithinBudget(4, MAX_ITEM_WIDTH - item.getRank());
				items.add(0, item);
				offsets.add(items.size());
				hotWords.addAll(items);
			}
		}
		
		// Handed-out words go to the recycle list, to be reused by later builds once
		// availableItems runs out.
		recycledItems.addAll(hotWords);
	}
	
	// knapsack over the first candidates: picks items whose ranks best fill the budget
	private List<HotSearchWord> selectItemsWithinBudget(int sz, int rankBudget){		
		int maxCapacity = sz;
		List<HotSearchWord> targetItems = new ArrayList<>(maxCapacity);
		
		// Tops up from recycledItems when fewer than sz candidates remain.
		if(availableItems.size() < maxCapacity)
			refillAvailable();
		
		for(int i = 0; i < maxCapacity && i < availableItems.size(); ++i){
			targetItems.add(availableItems.get(i));
		}
		
		List<HotSearchWord> selectedItems = new ArrayList<>();
		
		int maxRank = rankBudget;
		// matrix[i][j] is the largest rank sum not above i that the first j candidates can reach,
		// each used at most once; rank serves as both weight and value.
		int matrix[][] = new int[maxRank + 1][targetItems.size() + 1]; 
		for(int i = 0; i < matrix.length; ++i)
			Arrays.fill(matrix[i], 0);
		
		for(int i = 1; i < matrix.length; ++i){
			for(int j = 1; j < matrix[i].length; ++j){
				int itemSize = targetItems.get(j - 1).getRank();
				if(i >= itemSize)
					matrix[i][j] = Math.max(matrix[i][j - 1], itemSize + matrix[i - itemSize][j - 1]);
				else
					matrix[i][j] = matrix[i][j - 1];
			}
		}
		
		// Walks back from the full budget: where a column raises the best sum its candidate was
		// taken and the budget drops by its rank. Example with budget 4 and candidate ranks 3, 2,
		// 2, 3: the fourth changes nothing, the third lifts 3 to 4 and is taken leaving 2, the
		// second lifts 0 to 2 and is taken, giving ranks 2 and 2.
		int startRow = matrix.length - 1;
		for(int j = matrix[0].length - 1; j > 0; j--){
			if(matrix[startRow][j] != matrix[startRow][j - 1]){
				selectedItems.add(0,targetItems.get(j - 1));
				startRow -= targetItems.get(j - 1).getRank();
			}
		}
		
		synchronized(this){
			// Picked words leave availableItems; unpicked candidates stay for later rows.
			availableItems.removeAll(selectedItems);
		}
		
		return selectedItems;
	}
	
	final void loadFromData(){
		if(this.hotSearchData != null && this.hotSearchData.isValid()){
			synchronized (this) {
				this.availableItems.clear();
				this.availableItems.addAll(hotSearchData.getWords());
			}
			this.recycledItems.clear();
		}
	}
	
	private void refillAvailable(){
		synchronized (this) {
			availableItems.addAll(recycledItems);
		}
		recycledItems.clear();
	}
	
	private void computeItemSize( HotSearchWord hotSearchWord){
		float itemWidth = UiUtil.dpToPx(DaemonApplication.mContext, hotSearchWord.getWidth());
		if(!TextUtils.isEmpty(hotSearchWord.getTitle()))
			itemWidth += iconSpace;
		// Width left after reserving minItemWidth for six slots; an item's share of it, scaled to
		// 6 units, decides its rank. Example: a 1080 px screen with minItemWidth 66 px gives 684;
		// a 240 px item weighs 6*240/684 ≈ 2.1, so rank 3, while any weight at or below 2 becomes
		// rank 2.
		int sumLenght = screenWidth - minItemWidth * 6;
		
		float itemWeight = 6f * itemWidth / sumLenght;
		
		Logger.debug(TAG, "Word:" + hotSearchWord.getWord() + " itemWeight:" + itemWeight 
				+ " sumLenght:" + sumLenght + " itemLength:" + itemWidth );
		hotSearchWord.setRank((int) (itemWeight <= 2 ? itemWeight = 2 : (itemWeight = 3)));
	}
	
	private void loadFromCache(IAppMsg appMsg){
		String path = CacheStorage.getInstance().getJsonCachePath(appMsg.getUrl());
		try{
			this.hotSearchData = (HotSearchWords)FileUtils.readSerializable(path);
		}catch(ClassCastException e){
			this.hotSearchData = null;
		}
		Logger.debug(TAG, "Read Cache : " + (this.hotSearchData == null ? null : this.hotSearchData.toString()));
	}
	
	private void loadFromNetwork(IAppMsg appMsg){
		Response response = AppManager.getInstance().requestSync(appMsg);
		// A failed request leaves hotSearchData unchanged.
		if(response == null || response.getData() == null)
			return;
		this.hotSearchData = (HotSearchWords) response.getData();
		Logger.debug(TAG, "Request Net : " + (this.hotSearchData == null ? null : this.hotSearchData.toString()));
		saveToCache(appMsg);
		setCacheExpiry();
	}
	
	private List<HotSearchWord> takeItems(int n){
		List<HotSearchWord> items = new ArrayList<HotSearchWord>(n);
		for(int i = 0; i < n; ++i){
			HotSearchWord item = takeFirstSizeTwoItem();
			if(item == null){
				// When no rank-2 word remains, recycled words are poured back and the search is
				// tried once more; a still-missing word just shortens row 0.
				refillAvailable();
				item = takeFirstSizeTwoItem();
			}
			if(item != null)
				items.add(item);
		}
		return items;
	}
	
	private HotSearchWord takeFirstSizeTwoItem(){
		synchronized (this) {
			for(int i = 0; i < availableItems.size(); ++i){
				if(availableItems.get(i).getRank() == 2)
					return availableItems.remove(i);				
			}
			return null;
		}
	}
	
	private void setCacheExpiry(){
		// Expiry is the start of the next day in local time, so the network is tried again after
		// midnight.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DATE, 1);
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		AppConfig.setLong("HotSearchExpiresTime", now.getTimeInMillis());
	}
	
	private void saveToCache(IAppMsg appMsg){
		String path = CacheStorage.getInstance().getJsonCachePath(appMsg.getUrl());
		FileUtils.writeSerializable(this.hotSearchData, path);
	}
}
