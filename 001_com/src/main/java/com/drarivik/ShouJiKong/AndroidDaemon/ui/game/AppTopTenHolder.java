/*
 * Binds a CategoryBean into a list row that shows a title, a subtitle and up to four app icons,
 * and turns taps on those views into statistics reports and action dispatches. bind keeps the bean
 * in item and tags the subtitle and each icon with its data, and onClick later reads those tags
 * back, so clicks depend on an earlier bind. Every click first passes isDoubleClick. A tap on the
 * detail layout opens an app detail screen through ActionDispatcher. Subtitle and icon taps call
 * reportAppClick, which fills one reused Bundle for StatReporter, and then reportClick, which
 * dispatches a GameBean.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppItem;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CategoryBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchNavigator;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.report.StatReporter;

import java.util.List;

public class AppTopTenHolder extends GameItemHolder implements View.OnClickListener {
	
	
	private AppIconImageView iconView1;
	private AppIconImageView iconView2;
	private AppIconImageView iconView3;
	private AppIconImageView iconView4;
	private LinearLayout detailLayout;
	private TextView titleView;
	private TextView subtitleView;
	private Context context3;
	/**
	 * Last bound bean; openAppDetail and reportClick read it, so bind must have run before any
	 * click reaches them.
	 */
	private CategoryBean item;
	/**
	 * Created on the first report and refilled for each later one; every report writes all eight
	 * keys, so no value from an earlier report survives.
	 */
	private Bundle statBundle;
	/**
	 * Time in milliseconds of the last accepted click; zero means no click has been accepted yet,
	 * and isDoubleClick never treats that case as a double click.
	 */
	private long lastClickTime = 0L;

	/**
	 * Hands the trackers to GameItemHolder, then looks up the child views and registers this
	 * holder as their click listener.
	 */
	public AppTopTenHolder(View layoutView, Context context, PathTracker actionCallback, PopupCallback popupCallback) {
		super(layoutView,context,actionCallback, popupCallback);
		initViews(layoutView, context);
	}

	private void initViews(View view, Context context) {
		context3 = context;
		titleView=(TextView) view.findViewById(IdRes.catalog_title);
		subtitleView=(TextView) view.findViewById(IdRes.catalog_subtitle);
		iconView1=(AppIconImageView) view.findViewById(IdRes.catalog_icon_1);
		iconView2=(AppIconImageView) view.findViewById(IdRes.catalog_icon_2);
		iconView3=(AppIconImageView) view.findViewById(IdRes.catalog_icon_3);
		iconView4=(AppIconImageView) view.findViewById(IdRes.catalog_icon_4);
		detailLayout=(LinearLayout) view.findViewById(IdRes.catalog_detail_layout);
		bindClickListeners();
		
	}
	
	/**
	 * Data that is not a CategoryBean skips the row setup but still reaches super.bind; null data
	 * does nothing at all.
	 */
	@Override
	public void bind(Object data, int position, boolean fling) {
		if(data != null){
			if(data instanceof CategoryBean){
				CategoryBean catalogBean=(CategoryBean)data;
				item = catalogBean;
				// The tag lets onClick read the bean back from the subtitle view.
				subtitleView.setTag(data);
				titleView.setText(catalogBean.getTitle2());
				subtitleView.setText(catalogBean.getIconUrl());
				int itemCount = 0;
				List<AppItem> icons=catalogBean.getItems();
				if(icons!=null){
					itemCount = icons.size();
					int size=icons.size();
					AppItem item;
					// Only the first four items get an icon, and any later items are skipped; each
					// icon view is tagged with its AppItem so a tap can report that app.
					for(int i=0;i<size;i++){
						item=icons.get(i);
						if(i==0){
							iconView1.setTag(item);
							loadIcon(iconView1, item.getAppId(), item.getIconAddress(), 21, DrawableRes.default_app_icon, fling);
						}else if(i==1){
							iconView2.setTag(item);
							loadIcon(iconView2, item.getAppId(), item.getIconAddress(), 21, DrawableRes.default_app_icon, fling);
						}else if(i==2){
							iconView3.setTag(item);
							loadIcon(iconView3, item.getAppId(), item.getIconAddress(), 21, DrawableRes.default_app_icon, fling);
						}else if(i==3){
							iconView4.setTag(item);
							loadIcon(iconView4, item.getAppId(), item.getIconAddress(), 21, DrawableRes.default_app_icon, fling);
						}
					}
				}
				
				// Slots past the item count become INVISIBLE rather than GONE, so they keep their
				// space; e.g. with two items, icons 3 and 4 are hidden but the row layout does not
				// shift.
				iconView1.setVisibility(itemCount > 0 ? View.VISIBLE : View.INVISIBLE);
				iconView2.setVisibility(itemCount > 1 ? View.VISIBLE : View.INVISIBLE);
				iconView3.setVisibility(itemCount > 2 ? View.VISIBLE : View.INVISIBLE);
				iconView4.setVisibility(itemCount > 3 ? View.VISIBLE : View.INVISIBLE);
				
			}
			// The parent always receives position 1, whatever position was passed in.
			super.bind(data,1, fling);
		}
		
	}
	
	private void bindClickListeners(){
		detailLayout.setOnClickListener(AppTopTenHolder.this);
		subtitleView.setOnClickListener(AppTopTenHolder.this);
		iconView1.setOnClickListener(AppTopTenHolder.this);
		iconView2.setOnClickListener(AppTopTenHolder.this);
		iconView3.setOnClickListener(AppTopTenHolder.this);
		iconView4.setOnClickListener(AppTopTenHolder.this);
	}

	/**
	 * Routes by view id: the detail layout opens app detail, the subtitle reports a category
	 * click, and each of the four icons reports an app click with its own site code.
	 */
	@Override
	public void onClick(View view) {
		if (isDoubleClick()) {
			return;
		}
		int viewId=view.getId();
		if(viewId == IdRes.catalog_detail_layout){
			openAppDetail(item);
		}else if(viewId==IdRes.catalog_subtitle){
			int categoryId = 0;
			String catalog = "";
			CategoryBean iconUrlInfo = (CategoryBean) subtitleView.getTag();
			if (iconUrlInfo != null) {
				catalog = iconUrlInfo.getCatalogTag();
				categoryId = iconUrlInfo.getId();
			}

			String apppage = context3.getString(StringRes.category_page_format,
					iconUrlInfo.getName());
			// Reports site 1 with action 2, using the category id as softId and the formatted
			// category page as the page text.
			reportAppClick(categoryId, catalog, apppage,1,2);
			reportClick(catalog);
		}else if(viewId==IdRes.catalog_icon_1||viewId==IdRes.catalog_icon_2||viewId==IdRes.catalog_icon_3||viewId==IdRes.catalog_icon_4){
			String catalog="";
			if(view.getTag() instanceof AppItem){
				AppItem shoutuItem = (AppItem)view.getTag();
				catalog=shoutuItem.getCatalogKey();
				// Site codes run from 2 for icon 1 to 5 for icon 4, leaving 1 for the subtitle and
				// detail clicks; e.g. a tap on the third icon reports site 4.
				int item=0;
				if (view.getId() == IdRes.catalog_subtitle) {
					item = 1;
				} else {
					if (view.getId() == IdRes.catalog_icon_1) {
						item = 2;
					} else if (view.getId() == IdRes.catalog_icon_2) {
						item = 3;
					} else if (view.getId() == IdRes.catalog_icon_3) {
						item = 4;
					} else if (view.getId() == IdRes.catalog_icon_4) {
						item = 5;
					}
				}
				reportAppClick(shoutuItem.getAppId(), catalog,
						shoutuItem.getAppName(), item,
						2);
			}
			
			// Runs even when the icon has no AppItem tag, and then uses an empty catalog.
			reportClick(catalog);
		}
		
	}
	
	/**
	 * Copies the bound bean's fields into an AppDetailInfo with entry type 20 and area 2000,
	 * dispatches it, resets the search source to -1, and reports the click as site 1, action 2.
	 */
	private void openAppDetail(CategoryBean item) {
		AppDetailInfo appInfo = new AppDetailInfo();
		appInfo.setAppId(item.getId());
		appInfo.setCatalog(item.getCatalog());
		appInfo.setDownloadType(item.getDownLoadType());
		appInfo.setEntryType(20);
		appInfo.setAppName(item.getName());
		appInfo.setDownloadRank(item.getDownloadRankInt());
		appInfo.setLastUpdateTime(item.getLastUpdateTime());
		appInfo.setVersion(item.getVersion());
		appInfo.setSize(String.valueOf(item.getSize()));
		appInfo.setPatchSize(String.valueOf(item.getPatchSize2()));
		appInfo.setArea(2000);
		appInfo.setStatContent(context3.getString(StringRes.stat_content_format, item.getCatalogTag()));
		appInfo.setTabName("n");
		// When the context activity sits inside a parent activity, the dispatch goes to the
		// parent, otherwise to the context itself; in both cases context3 must be an Activity for
		// the cast to succeed.
		Activity activity = ((Activity) context3).getParent();
		if (activity != null) {
			ActionDispatcher.getInstance().dispatch(
					1,
					1, appInfo,
					downloader,activity);
		} else {
			ActionDispatcher.getInstance().dispatch(
					1,
					1, appInfo,
					downloader,((Activity) context3));
		}
		SearchNavigator.setSource(-1);
		reportAppClick(item.getId(), item.getCatalogTag(), item.getName(), 1, 2);

	}
	
	/**
	 * Builds a GameBean from the bound item's title and the given catalog and dispatches it as
	 * action 36; the catalog is also formatted into the content string.
	 */
	private void reportClick(String catalog) {
		GameBean gameBean=new GameBean();
		gameBean.setArea(2000);
		gameBean.setTitle(item.getTitle2());
		gameBean.setCatalogKey(catalog);
		gameBean.setDownloader(downloader);
		gameBean.setContent(context3.getString(StringRes.stat_content_format, catalog));
		ActionDispatcher.getInstance().dispatch(
				36,
				1, gameBean, null, ((Activity)context3));

	}
	
	/**
	 * Fixes tab name "n" and area 2000 and formats content1; content2 is passed on as the apppage
	 * argument, with "n" taking the content2 slot.
	 */
	private void reportAppClick(int softId, String content1, String content2, int site, int action){
		recordStat("n", 2000, softId, context3.getString(StringRes.stat_content_format, content1), "n", content2, site, action);
	}
	
	/**
	 * Replaces any null string with "n" before it goes into the bundle, so StatReporter gets a
	 * value for every string key.
	 */
	private void recordStat(String tabname, int area, int softid, String content1,
			String content2, String apppage, int site, int action) {
		if (statBundle == null) {
			statBundle = new Bundle();
		}
		statBundle.putString("tabname", tabname == null ? "n" : tabname);
		statBundle.putInt("area", area);
		statBundle.putInt("softid", softid);
		statBundle.putString("content1", content1 == null ? "n" : content1);
		statBundle.putString("content2", content2 == null ? "n" : content2);
		statBundle.putString("apppage", apppage == null ? "n" : apppage);
		statBundle.putInt("site", site);
		statBundle.putInt("action", action);
		StatReporter.report(statBundle);
	}

	
	/**
	 * A click within 500 ms of the last accepted click counts as a double and does not move
	 * lastClickTime, so the window is measured from the last accepted click; e.g. clicks at 1000,
	 * 1300 and 1600 ms: 1300 is rejected, and 1600 is accepted because 600 ms have passed since
	 * 1000.
	 */
	private boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        boolean doubleClick = false;
        if (0L != lastClickTime && now - lastClickTime < 500) {
            doubleClick = true;
        } else {
            lastClickTime = System.currentTimeMillis();
        }
        return doubleClick;
    }
	
}
