/*
 * Renders a recommendation card group from inflated XML and opens an app's detail page when one of
 * its views is clicked. The children are looked up in onFinishInflate, so the view must come from
 * a layout file. onClick reads an AppTagInfo from the clicked view's tag, copies it into an
 * AppDetailData, starts the detail screen through UiInstance and then reports the click with
 * action 2. The Context given to a constructor must be an Activity, since onClick casts it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppTagInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;

public class RecommendationTagItemView extends LinearLayout implements
        android.view.View.OnClickListener {

    private View divider;
    private TextView titleText;
    private TextView countText;
    private TextView hintText;
    private Context context;
    private View moreLayout;

    private AppCardViewNew appCard1;
    private AppCardViewNew appCard2;
    private AppCardViewNew appCard3;
    private AppCardViewNew appCard4;
    private AppCardViewNew appCard5;
    private AppCardViewNew appCard6;
    public Button button;

    private AppInfo appInfo;
    private int position = -1;
    // 统计数据
    private PathTracker listener;
    // 内容View
    private View contentView = null;

    public RecommendationTagItemView(Context context) {
        super(context);
        this.context = context;
    }

    public RecommendationTagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RecommendationTagItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // initViews runs here rather than in the constructors because children from XML exist only
        // once inflation has finished.
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        // The first card is looked up by the app_icon id, and moreLayout below by the
        // right_divider id.
        appCard1 = (AppCardViewNew) findViewById(IdRes.app_icon);
        appCard2 = (AppCardViewNew) findViewById(IdRes.app_card_2);
        appCard3 = (AppCardViewNew) findViewById(IdRes.app_card_3);
        appCard4 = (AppCardViewNew) findViewById(IdRes.app_card_4);
        appCard5 = (AppCardViewNew) findViewById(IdRes.app_card_5);
        appCard6 = (AppCardViewNew) findViewById(IdRes.app_card_6);
        divider = findViewById(IdRes.divider);
        countText = (TextView) findViewById(IdRes.count_text);
        button = (Button) findViewById(IdRes.tag_button);
        hintText = (TextView) findViewById(IdRes.hint_text);

        titleText = (TextView) findViewById(IdRes.title_text);

        moreLayout = findViewById(IdRes.right_divider);

        contentView = findViewById(IdRes.content_view);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must be an AppTagInfo, and its category id must parse as an int,
        // or Integer.parseInt throws NumberFormatException.
        AppTagInfo tagInfo = (AppTagInfo) v.getTag();
        // 进入详情页面
        AppDetailData appDetailData = new AppDetailData();
        appDetailData.setAppId(tagInfo.getAppId());
        appDetailData.setCatalog(Integer.parseInt(tagInfo.getCategoryId()));
        appDetailData.setSite(tagInfo.getSite());
        appDetailData.setFromType(1);
        appDetailData.setAppName(tagInfo.getAppName());
        appDetailData.setDownloadUrl(tagInfo.getDownloadUrl());
        appDetailData.setVersionCode(tagInfo.getVersionCode());
        appDetailData.setPackageName(tagInfo.getPackageName());
        // Size and patch size are copied only when this view holds an AppInfo.
        if (appInfo != null) {
            appDetailData.setSize(String.valueOf(appInfo.getSize()));
            appDetailData.setPatchSize(String.valueOf(appInfo.getPatchSize2()));
        }
        if (listener != null) {
            listener.setAction(2);
        }
        // An activity embedded in a parent activity starts the detail screen through that parent;
        // otherwise the context activity is used directly.
        if (((Activity) context).getParent() != null) {
            UiInstance.getInstance().startActivity(
                    1, 1,
                    appDetailData, listener, ((Activity) context).getParent());
        } else {
            UiInstance.getInstance().startActivity(
                    1, 1,
                    appDetailData, listener, (Activity) context);
        }

        // Reported after the detail screen is requested, with action 2, the same value set on the
        // path tracker.
        reportAction(tagInfo.getAppId(), tagInfo.getAppName(), tagInfo.getSite(),
                2);

    }

    /**
     * 推荐点击统计
     * 
     * @param id
     *            应用ID
     * @param name
     *            应用页面名
     * @param site
     *            栏位ID
     * @param action
     *            动作
     */
    private void reportAction(int id, String name, int site, int action) {
        // Builds the stat bundle with fixed values for tabname, area, content1 and content2, and
        // takes the app id, page name, site and action from the arguments.
        Bundle increment_data = new Bundle();
        increment_data.putString("tabname", "n");
        increment_data.putInt("softid", id);
        increment_data.putInt("area", 1001);
        increment_data.putString("apppage", name);
        increment_data.putString("content1", "n");
        increment_data.putString("content2", "n");
        increment_data.putInt("site", site);
        increment_data.putInt("action", action);
        // 插入数据
        KInfocHelper.reportTabShowBundle(increment_data);
    }
}
