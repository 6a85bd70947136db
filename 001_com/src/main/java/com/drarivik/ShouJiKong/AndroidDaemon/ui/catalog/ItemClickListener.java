/*
 * Handles a tap on one entry's name in a NormalCatalogAdapter list row. It builds a CatalogRequest
 * from the entry plus the adapter's type and area. It then attaches a PathTracker holding the
 * adapter's two TabItems and passes both to ActionDispatcher, with the adapter's context as the
 * Activity. Finally it reports the click through the adapter.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.app.Activity;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;

class ItemClickListener implements View.OnClickListener {
    final NormalCatalogAdapter adapter;
    private CatalogBean appInfo;
    private int position;

    public ItemClickListener(NormalCatalogAdapter a, CatalogBean info, int p) {
        adapter = a;
        appInfo = info;
        position = p;
    }

    @Override
    public void onClick(View v) {
        CatalogRequest catalogRequest = new CatalogRequest();
        catalogRequest.setId(appInfo.getId());
        catalogRequest.setName(appInfo.getName());
        catalogRequest.setType(adapter.type);
        catalogRequest.area = adapter.area;

        ArrayList<TabItem> shareList = new ArrayList<TabItem>();
        shareList.add(adapter.shareFirst);
        shareList.add(adapter.shareSecond);
        //点击Tab 内容列表
        PathTracker actionCallback = new PathTracker();
        actionCallback.setTabItems(shareList);
        // The cast requires the adapter to have been built with an Activity context; any other
        // Context throws ClassCastException here.
        ActionDispatcher.getInstance().dispatch(3,
                1, catalogRequest,
                actionCallback, (Activity) adapter.context);

        //统计点击 内容
        adapter.reportClick(appInfo.getName(), (position + adapter.offset), 2);
    }
}
