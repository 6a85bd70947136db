/*
 * Adapts the fragment's pendingApps list of AppInfo2 into novel rows, reading and writing that
 * list on CatalogFragment rather than owning one. appendList adds a page and, when more pages
 * exist, a trailing null placeholder. While hasMore is set, getView shows a single FooterView at
 * the last position; otherwise it builds or reuses a CatalogNovelAppItemView. Each bound row tags
 * its progress button and icon with the app, the position and the holder, then routes clicks to
 * the fragment's download and app listeners.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.FooterView;

import java.util.ArrayList;

//Tab-小说列表页面。
public class NovelCatalogAdapter extends BaseAdapter {
    private FooterView footerView;
    private boolean hasMore = false;
    private View.OnClickListener footerClickListener;
    final CatalogFragment fragment;

    public NovelCatalogAdapter(CatalogFragment catalogfragment, Context context) {
        super();
        fragment = catalogfragment;
    }

    @Override
    public int getCount() {
        return fragment.pendingApps.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < fragment.pendingApps.size() && position >= 0) {
            return fragment.pendingApps.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        //小说Tab

        View v = null;
        ItemViewHolder holder = null;

        // The last position holds the null placeholder from appendList, so the footer stands in
        // for it rather than an item row.
        if (hasMore && position == fragment.pendingApps.size() - 1) {
            if (footerView == null) {
                footerView = new FooterView(fragment.getActivity());
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        UiUtil.getScreenWidth(), -2);
                footerView.setLayoutParams(lp);
                footerView.setOnClickListener(footerClickListener);
            }

            // Unless the footer is in state 3, it is driven through states 0 and 1 each time it is
            // shown.
            if (3 != footerView.getState()) {
                footerView.setState(0);
                footerView.setState(1);
            }

            v = footerView;
        } else {
            AppInfo2 appInfo = (AppInfo2) getItem(position);
            // A recycled footer cannot serve as an item row, so a fresh item view is created in
            // that case too.
            if (contentView == null || contentView == footerView) {

                CatalogNovelAppItemView itemView = new CatalogNovelAppItemView(
                        (fragment.getActivity()));
                itemView.setPosition(fragment.rowsPerPage);
                itemView.bind(appInfo, fragment.loaded);

                holder = new ItemViewHolder();
                holder.itemView = itemView;
                itemView.setTag(holder);

                v = itemView;
            } else {
                v = contentView;
                holder = (ItemViewHolder) v.getTag();
                // A reused view without a holder tag is returned as it is, without rebinding.
                if (holder != null) {
                    holder.itemView.setPosition(fragment.rowsPerPage);
                    holder.itemView.bind(appInfo, fragment.loaded);
                }
            }

            if (holder != null) {
                holder.titleClickView = holder.itemView.getProgressButton();
                holder.titleClickView.setTag(IdRes.tag_download_app, appInfo);
                holder.titleClickView.setTag(IdRes.tag_position, new Integer(
                        position));
                holder.titleClickView.setTag(holder);
                holder.titleClickView.setOnClickListener(fragment.downloadClickListener);

                holder.coverView = holder.itemView.getIconView();
                holder.coverView.setTag(IdRes.tag_icon_app, appInfo);
                holder.coverView.setTag(IdRes.tag_position, new Integer(
                        position));
                holder.coverView.setTag(holder);
                holder.coverView.setOnClickListener(fragment.appClickListener);

                holder.badgeView = holder.itemView.getDetailView();
                // Set both ways because recycled rows would otherwise keep a badge from an earlier
                // position; only positions 0 to 2 show it.
                if (position == 0 || position == 1 || position == 2) {
                    holder.badgeView.setVisibility(View.VISIBLE);
                } else {
                    holder.badgeView.setVisibility(View.GONE);
                }
            }

        }
        return v;
    }

    public void setList(ArrayList<AppInfo2> appInfos) {
        // Replaces the fragment's list reference without calling notifyDataSetChanged.
        fragment.pendingApps = appInfos;
    }

    public void appendList(ArrayList<AppInfo2> appInfos, boolean hasMore) {
        // A null or empty page is ignored entirely, so no placeholder is added either.
        if (appInfos == null || appInfos.size() == 0) {
            return;
        }

        fragment.pendingApps.addAll(appInfos);
        // This argument only adds the placeholder. The footer appears only if setHasMore(true) was
        // also called, because getView checks the field.
        if (hasMore) {
            fragment.pendingApps.add(null);
        }
        Logger.debug("NovelCataFragment", " addData = "
                + fragment.pendingApps.size());
        notifyDataSetChanged();
    }

    public void setHasMore(boolean more) {
        hasMore = more;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setFooterClickListener(View.OnClickListener listener) {
        footerClickListener = listener;
    }

    public void setFooterState(int state) {
        // A no-op until the footer has been created by the first getView for the last position.
        if (footerView != null) {
            footerView.setState(state);
        }
    }
}
