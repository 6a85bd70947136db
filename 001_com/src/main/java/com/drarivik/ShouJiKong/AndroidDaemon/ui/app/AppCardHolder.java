/*
 * A list-card holder that adds a CategoryBean card on top of GameItemHolder: it shows the bean's
 * title and description and handles taps on the action area and on the description. bind keeps the
 * bean both in appInfo and as the description view's tag, then hands the object to the parent
 * binding. A tap within 500 ms of the last accepted tap is dropped. An accepted tap on the action
 * area opens a detail page through ActionDispatcher; a tap on the description opens a related page
 * keyed by the topic name. Each tap is also recorded through recordClick, which fills a reused
 * Bundle for StatReporter.reportEvent.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CategoryBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.game.GameBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.game.GameItemHolder;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchNavigator;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.report.StatReporter;

public class AppCardHolder extends GameItemHolder implements View.OnClickListener{
	/**
	 * Minimum gap in milliseconds between two accepted clicks, checked by isDoubleClick.
	 */
	private static final long INTERVAL_TIME = 500;
	private LinearLayout actionContainer;
	private TextView descView;
	private long lastClickTime;
	/**
	 * Last bound bean; the action branch of onClick and openRelatedPage read it, so both rely on
	 * bind having received a CategoryBean.
	 */
	private CategoryBean appInfo;
	private Context context2;
    // 应用名称
    private TextView nameView2;

	/**
	 * Created on the first report and reused; each report rewrites all eight keys, so no value
	 * from an earlier event carries over.
	 */
	private Bundle statExtras;

	public AppCardHolder(View convertView, Context context,PathTracker callback,PopupCallback statuCallback) {
		super(convertView, context,callback,statuCallback);
        // context2 is later cast to Activity when navigating, so the context passed in must be an
        // Activity or that cast throws.
        bindViews(convertView, context);
		
		
	}
	private void bindViews(View view, Context context) {
		this.context2 = context;
		nameView2 = (TextView)view.findViewById(IdRes.card_name);
		descView = (TextView)view.findViewById(IdRes.card_desc);
		actionContainer = (LinearLayout) view.findViewById(IdRes.card_action);
		bindListeners();
	}
    @Override
    public void bind(Object object, int index,boolean onlyDownLoadState) {
        // A null object binds nothing, not even the parent part; a non-CategoryBean object skips
        // the card fields but still reaches super.bind.
        if (object != null) {
            if (object instanceof CategoryBean) {
                CategoryBean bean = (CategoryBean) object;
                appInfo = bean;
                // 设置绑定数据
                descView.setTag(object);
                nameView2.setText(bean.getTitle());
                descView.setText(bean.getDescription());
            // Runs on every bind of a CategoryBean, so rebinding the same holder reports the card
            // again.
            StatReporter.reportCardEvent(1, bean.getName(), 1, 0);
            }
            // The parent always receives 1 as the index, not the index argument.
            super.bind(object, 1,onlyDownLoadState);
        }
    }
    private void bindListeners() {
    	actionContainer.setOnClickListener(this);
    	descView.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// A rejected click returns before any report or navigation.
		if (isDoubleClick()) {
	        return;
	    }

		int id = v.getId();
		if (id == IdRes.card_action) {
			openAppDetail(appInfo);
			StatReporter.reportCardEvent(1, appInfo.getName(), 6, 0);
		} else if (id == IdRes.card_desc) {
			// These defaults are used when the tag holds no bean: the click is still recorded with
			// id 0, but no page opens.
			String title = "";
			String name = "";
			int softId = 0;
		    CategoryBean appBean = (CategoryBean) descView.getTag();
			if(appBean != null){
		        title = appBean.getTopicName();
		        softId = appBean.getId();
		        name = appBean.getName();
		    }
		    // recordClick wraps title in the catalog_content string, while this argument is the
		    // catalog_app_page string formatted with the app name.
		    recordClick(softId, title, context2.getString(StringRes.catalog_app_page,name), 1, 2);
		    if(appBean != null){
		        openRelatedPage(title);
		        StatReporter.reportCardEvent(1, name, 7, 0);
		    }
		} 
	}
    /**
     * 跳转到该应用的详情页面
     */
    private void openAppDetail(CategoryBean appBean) {
    	// 封装传递信息
        AppDetailInfo detailinfo = new AppDetailInfo();
        // Most fields are copied straight from the bean, with size and patch size turned into
        // strings; rank 20, flags 3101 and extra URL "n" are fixed.
        detailinfo.setItemType(appBean.getId());
        detailinfo.setHeadline(appBean.getCatalog());
        detailinfo.setPageIndex(appBean.getDownLoadType());
        detailinfo.setRank(20);
        detailinfo.setTitle(appBean.getName());
        detailinfo.setScore(appBean.getDownloadRankInt());
        detailinfo.setUpdateTime(appBean.getLastUpdateTime());
        detailinfo.setSummary(appBean.getVersion());
        detailinfo.setVersion(String.valueOf(appBean.getSize()));
        detailinfo.setDownloadUrl(String.valueOf(appBean.getPatchSize2()));
        detailinfo.setFlags(3101);
        detailinfo.setExtraText(context2.getString(StringRes.catalog_content, appBean.getTopicName()));
        detailinfo.setExtraUrl("n");
        // getParent is non-null when this activity is embedded in another one; dispatching through
        // the parent lets the outer activity handle the navigation.
        Activity parent = ((Activity) context2).getParent();
        if (parent != null) {
            ActionDispatcher.getInstance().dispatch(1,
                    1, detailinfo, downloader,parent);
        } else {
            ActionDispatcher.getInstance().dispatch(1,
                    1, detailinfo, downloader,(Activity) context2);
        }
        SearchNavigator.setFilter(-1);
        recordClick(appBean.getId(), appBean.getTopicName(), appBean.getName(), 1, 2);
    }
    /**
     * 打开关联描述页面
     * 
     */
    private void openRelatedPage(String text) {
        // The icon URL field carries the bound card's title from appInfo, the name carries the
        // topic text, and the dispatch always targets context2 itself, unlike openAppDetail, which
        // may use the parent.
        GameBean game = new GameBean();
        game.setCount(3102);
        game.setIconUrl(appInfo.getTitle());
        game.setName(text);
        game.setDownloader(downloader);
        game.setCatalog(context2.getString(StringRes.catalog_content, game.getName()));
        ActionDispatcher.getInstance().dispatch(282, 1, game, downloader, (Activity)context2);
    }
    /**
     * Fixes tab name and content2 to "n" and area to 3101; for example softId 7 with content1
     * "Tools" sends content1 as catalog_content formatted with "Tools".
     */
    private void recordClick(int softId, String content1, String content2,
            int site, int action) {
        sendStatistics(
                "n",
                3101,
                softId,
                context2.getString(StringRes.catalog_content,
                        content1),
                "n",
                content2,
                site,
                action);
    }
    private void sendStatistics(String tabName, int area, int softId,
            String content1, String content2, String appPage, int site,
            int action) {
        if (statExtras == null) {
            statExtras = new Bundle();
        }
        // A null string is stored as "n", so every key always holds a value.
        statExtras.putString("tabname",
                tabName == null ? "n" : tabName);
        statExtras.putInt("area", area);
        statExtras.putInt("softid", softId);
        statExtras.putString("content1",
                content1 == null ? "n" : content1);
        statExtras.putString("content2",
                content2 == null ? "n" : content2);
        statExtras.putString("apppage",
                appPage == null ? "n" : appPage);
  
        statExtras.putInt("site", site);
        statExtras.putInt("action", action);
        StatReporter.reportEvent(statExtras);
    }
    
    // 两次点击间隔过短时视为重复点击，此时不更新上次点击时间
    private boolean isDoubleClick() {
        boolean ret;
        long currentTimeMillis = System.currentTimeMillis();
        // Example: with lastClickTime 0 a click at 1000 is accepted and stored; one at 1300 is
        // rejected (300 < 500) and keeps 1000; one at 1600 is accepted (600 ≥ 500).
        if (0 != lastClickTime && currentTimeMillis - lastClickTime < INTERVAL_TIME) {
            ret = true;
        } else {
            lastClickTime = System.currentTimeMillis();
            ret = false;
        }
        return ret;
    }

}
