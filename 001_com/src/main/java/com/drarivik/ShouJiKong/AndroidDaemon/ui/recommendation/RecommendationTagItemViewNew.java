/*
 * Shows one category section in the recommendation list: a title, a more link and up to three grid
 * items filled from a CategoryBean. bind stores the stat callback, click listener and popup host
 * and then fills the section; setPosition and setViewType must be called before bind, because each
 * grid item receives those values during the fill. The more link reports to the
 * TagItemClickListener and sends a home-click stat. Grid items are released whenever the view is
 * detached.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CategoryBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppGridItemView;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;

import java.util.ArrayList;

public class RecommendationTagItemViewNew extends LinearLayout implements
        android.view.View.OnClickListener {

    private TextView titleText;
    // 更多信息
    private TextView moreText;
    private Context context;

    private LinearLayout container;
    // Tag应用信息
    private AppInfo topicInfo;
    // 列表统计接口
    private PathTracker statCallback;
    private TagItemClickListener itemListener = null;
    private PopupWindowHost appTopTenParams = null;

    private AppGridItemView gridItem1;
    private AppGridItemView gridItem2;
    private AppGridItemView gridItem3;

    private int position = -1;
    private int viewType = 0;

    public RecommendationTagItemViewNew(Context context) {
        super(context);
        this.context = context;
    }

    public RecommendationTagItemViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RecommendationTagItemViewNew(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    protected void onFinishInflate() {
        // Children are found once inflation completes, so this view must be created from XML for
        // its fields to be set.
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(IdRes.tag_title);
        moreText = (TextView) findViewById(IdRes.tag_more);
        gridItem1 = (AppGridItemView) findViewById(IdRes.grid_item_1);
        gridItem2 = (AppGridItemView) findViewById(IdRes.grid_item_2);
        gridItem3 = (AppGridItemView) findViewById(IdRes.grid_item_3);
        container = (LinearLayout) findViewById(IdRes.grid_container);

        // 添加查看更多监听事件
        moreText.setOnClickListener(this);
    }

    /**
     * selected is passed unchanged to each grid item.
     */
    public void bind(AppInfo info, Boolean selected,
            PathTracker statCallBack, TagItemClickListener itemListener,
            PopupWindowHost appTopTenParams) {
        this.topicInfo = info;
        this.statCallback = statCallBack;
        this.itemListener = itemListener;
        this.appTopTenParams = appTopTenParams;
        bindTag(info, selected);
    }

    private void bindTag(AppInfo appInfo, Boolean selected) {
        // A null or non-category item hides the grid and returns early; the title and grid items
        // keep whatever an earlier bind set.
        if (appInfo == null || !(appInfo instanceof CategoryBean)) {
            container.setVisibility(View.GONE);
            return;
        }
        CategoryBean catInfo = (CategoryBean) appInfo;
        titleText.setText(catInfo.getName());
        ArrayList<AppInfo> items = catInfo.getItems();
        int realCount = 0;
        if (null != items && items.size() > 0) {
            // 最多显示3个应用
            realCount = items.size() >= 3 ? 3 : items.size();
            for (int i = 0; i < realCount; i++) {
                // Indexes 0, 1 and 2 map to the three fixed grid slots; realCount never exceeds 3,
                // so pendItem is always set before use.
                AppGridItemView pendItem = null;
                if (i == 0) {
                    pendItem = gridItem1;
                } else if (i == 1) {
                    pendItem = gridItem2;
                } else if (i == 2) {
                    pendItem = gridItem3;
                }
                AppInfo app = items.get(i);
                // Each item gets this section's position and view type as they stand at bind time.
                pendItem.setPosition(position);
                pendItem.setArea(viewType);

                pendItem.bindItem(app, selected, 
                        appTopTenParams, statCallback);
            }
        }
        // A null or empty list gives realCount 0 and hides the whole grid. Unused slots become
        // INVISIBLE rather than GONE so they keep their space; with 2 apps, items 1 and 2 show and
        // item 3 is blank.
        container.setVisibility(realCount > 0 ? View.VISIBLE : View.GONE);
        gridItem1.setVisibility(realCount > 0 ? View.VISIBLE : View.INVISIBLE);
        gridItem2.setVisibility(realCount > 1 ? View.VISIBLE : View.INVISIBLE);
        gridItem3.setVisibility(realCount > 2 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the more text has this view as its listener, set in initViews; the id check keeps
        // clicks from any other view from acting.
        if (v.getId() == IdRes.tag_more) {
            if (topicInfo instanceof CategoryBean) {
                if (null != itemListener) {
                    itemListener.onTagMoreClick((CategoryBean) topicInfo);
                }
            }
            // The stat is sent even when topicInfo is not a CategoryBean, and it reads topicInfo's
            // name, so bind must have run with a non-null item before the more link is clicked.
            KInfocHelper.reportHomeClick(
                    3,
                    6,
                    topicInfo.getName());
        }
    }

    /**
     * The null checks cover a view whose inflation never ran initViews; the method is public, so a
     * list can also release items before detach.
     */
    public void releaseItems() {
        if (gridItem1 != null) {
            gridItem1.release();
        }
        if (gridItem2 != null) {
            gridItem2.release();
        }
        if (gridItem3 != null) {
            gridItem3.release();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        releaseItems();
    }

}
