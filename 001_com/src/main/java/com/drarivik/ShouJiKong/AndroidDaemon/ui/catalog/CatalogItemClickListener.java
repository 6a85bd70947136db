/*
 * Opens the detail view for one catalog entry when its name is tapped, then records the tap for
 * statistics. The request carries the entry's id and name plus the adapter's channel and area. The
 * adapter's two tab items travel with it inside a PathTracker.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.app.Activity;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;

class CatalogItemClickListener implements View.OnClickListener {
    final HomeCatalogAdapter adapter;
    private CatalogBean bean;
    private int position;

    public CatalogItemClickListener(HomeCatalogAdapter adapter, CatalogBean bean, int position) {
        this.adapter = adapter;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        CatalogRequest request = new CatalogRequest();
        request.setId(bean.getId());
        request.setName(bean.getName());
        request.setType(adapter.channel);
        request.area = adapter.area;

        ArrayList<TabItem> secondaryTabList = new ArrayList<TabItem>();
        secondaryTabList.add(adapter.primaryListener);
        secondaryTabList.add(adapter.secondaryListener);
        PathTracker callback = new PathTracker();
        callback.setTabs(secondaryTabList);
        // The adapter's context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        ActionDispatcher.getInstance().dispatch(3, 1, request, callback, (Activity)adapter.context);
        // The reported site is the bound position shifted by indexOffset. getView binds entries
        // with one-based positions, so with offset 0 the first entry reports site 1.
        HomeCatalogAdapter.sendItemReport(adapter, bean.getName(), position + adapter.indexOffset, 2);
    }

}
