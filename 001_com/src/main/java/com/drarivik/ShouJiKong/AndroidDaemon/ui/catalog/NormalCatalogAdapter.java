/*
 * Feeds a list for the non-novel catalog page. Position 0 is a header row that hosts a GridView
 * backed by the supplied CatalogGridAdapter, and each later position shows two CatalogBean entries
 * side by side. getView inflates or reuses a row, toggles the title, grid, row and divider views,
 * and binds each entry through bindItem. bindItem sets the name and an ItemClickListener, then
 * starts the icon load in loadIcon. area, offset and catalogId are read when rows are bound and
 * tapped, so set them before the list is shown.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean;
import com.drarivik.stat.report.StatReporter;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类Tab下的非小说类页面的Adapter。
 */
public class NormalCatalogAdapter extends BaseCatalogAdapter implements View.OnClickListener, CatalogViewBinder {

    /**
     * When null, getCount adds no row for the grid header.
     */
    private CatalogGridAdapter gridAdapter;
    private List<CatalogBean> items = null;
    /**
     * type, context, area, offset and the two TabItems are package-visible because
     * ItemClickListener reads them on each tap.
     */
    int type;
    Context context;
    int area = 0;
    /**
     * Added to a row's 1-based slot when a click is reported.
     */
    int offset = 0;
    /**
     * Passed to ImageLoader as the request number and to applyImage as the position; it is -1
     * until setCatalogId is called.
     */
    private int catalogId = -1;
    TabItem shareFirst;
    TabItem shareSecond;

    public NormalCatalogAdapter(Context context, int type, CatalogGridAdapter gridAdapter,
                                TabItem share1, TabItem share2) {
        super();
        this.context = context;
        this.type = type;
        this.gridAdapter = gridAdapter;
        this.shareFirst = share1;
        this.shareSecond = share2;
    }

    public void setArea(int f) {
        area = f;
    }

    public void setOffset(int off) {
        offset = off;
    }

    public void setCatalogId(int id) {
        catalogId = id;
    }

    /**
     * Rounds the item count up to whole pairs, then adds one row for the grid header. For example,
     * 5 items give 3 rows, plus 1 for the header, so 4. A single item stays 1 row because 1 is not
     * above 2. With no items the result is 1 when a grid adapter exists, otherwise 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (items == null || items.size() == 0) {
            count = 0;
        } else {
            count = items.size();
            if (count % 2 != 0) {
                if (2 < count) {
                    count = (count / 2 + 1);
                }
            } else {
                count = count / 2;
            }
        }

        if (gridAdapter != null) {
            count++;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the flat item list, not list rows, and returns null out of range; getView relies
        // on that null to detect a missing second entry in the last row.
        Object result = null;
        if (items == null || items.size() == 0) {
            result = null;
        } else if (position < items.size()) {
            result = items.get(position);
        }

        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row p > 0 shows items (p - 1) * 2 and (p - 1) * 2 + 1. For example, row 3 shows items 4 and
     * 5. Row 1 also carries the list title and no divider, while later rows show the divider
     * instead of a title.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CatalogViewHolder holder = null;
        View resultView = null;
        if (convertView == null) {
            convertView = View.inflate(context, LayoutIds.catalog_normal_item, null);
            holder = new CatalogViewHolder(this);
            holder.titleView = (TextView) convertView.findViewById(IdRes.catalog_title);
            holder.gridView = (GridView) convertView.findViewById(IdRes.catalog_grid);
            holder.gridView.setSelector(ColorRes.grid_selector);
            holder.iconView = (AppIconImageView) convertView
                    .findViewById(IdRes.first_app_icon);
            holder.nameView = (TextView) convertView.findViewById(IdRes.first_app_name);
            holder.secondIconView = (AppIconImageView) convertView
                    .findViewById(IdRes.second_app_icon);
            holder.secondNameView = (TextView) convertView
                    .findViewById(IdRes.second_app_name);
            holder.rowView = convertView.findViewById(IdRes.app_row);
            holder.footerRow = convertView.findViewById(IdRes.row_divider);
            resultView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (CatalogViewHolder) convertView.getTag();
            resultView = convertView;
        }

        if (position == 0) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(context
                    .getString(StringRes.catalog_grid_header));
            holder.titleView.setOnClickListener(this);
            holder.gridView.setVisibility(View.VISIBLE);
            holder.rowView.setVisibility(View.GONE);
            holder.footerRow.setVisibility(View.GONE);
            // The grid adapter receives its GridView before being attached, so it can refer to the
            // view it is serving.
            gridAdapter.setGridView(holder.gridView);
            holder.gridView.setAdapter(gridAdapter);
            holder.gridView.setOnItemClickListener(gridAdapter);
        } else {
            int index = 0;
            if (1 == position) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setOnClickListener(this);
                holder.titleView.setText(context
                        .getString(StringRes.catalog_list_header));
                holder.footerRow.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.GONE);
                holder.footerRow.setVisibility(View.VISIBLE);
            }
            holder.gridView.setVisibility(View.GONE);
            holder.rowView.setVisibility(View.VISIBLE);
            // Reset because a recycled row may have hidden the second icon for an odd last row.
            holder.secondIconView.setVisibility(View.VISIBLE);
            index = (position - 1) * 2;
            Object tag = getItem(index);
            if (tag instanceof CatalogBean && tag != null) {
                // The slot passed is 1-based; ItemClickListener adds offset to it for reporting.
                bindItem((CatalogBean) tag, holder.iconView,
                        holder.nameView, index + 1);
            }

            tag = getItem(index + 1);
            if (tag != null) {
                if (tag instanceof CatalogBean) {
                    bindItem((CatalogBean) tag, holder.secondIconView,
                            holder.secondNameView, index + 2);
                }
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space, so the first entry
                // keeps its place. The name is cleared, unhooked and disabled so the recycled text
                // cannot be tapped.
                holder.secondIconView.setVisibility(View.INVISIBLE);
                holder.secondNameView.setText("");
                holder.secondNameView.setOnClickListener(null);
                holder.secondNameView.setEnabled(false);
            }
        }

        return resultView;
    }

    /**
     * Builds a new click listener on each bind, so a recycled TextView always reports the entry it
     * now shows.
     */
    private void bindItem(CatalogBean item, AppIconImageView iconView,
                          TextView textView, int i) {
        String imageUrl = BitmapUtils.buildThumbnailUrl(
                item.getIconUrl(), item.getLargeIconUrl());
        loadIcon(iconView, imageUrl, item);
        textView.setText(item.getName());
        textView.setOnClickListener(new ItemClickListener(this, item, i));
        textView.setEnabled(true);

    }

    @Override
    public void setItems(ArrayList<?> ary) {
        if (ary == null || !(ary instanceof ArrayList)) {
            return;
        }
        // The list is kept as given, not copied. Elements are assumed to be CatalogBean without
        // checking. A null argument leaves the current items in place.
        items = (List<CatalogBean>) ary;
        notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        // The list was kept by reference in setItems, so clearing it also empties the caller's
        // list. No notifyDataSetChanged is sent here.
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    private void loadIcon(AppIconImageView iconView, String imgpath,
                          CatalogBean appInfo) {
        String url = imgpath;

        // 允许显示图片或不是2G/3G网络时才加载图标
        if (AppSettings.isImgDisplay() || !(ConnectionChangedReceiver.APP_NETTYPE == 1 || ConnectionChangedReceiver.APP_NETTYPE == 2 || ConnectionChangedReceiver.APP_NETTYPE == 5)) {
            // Must precede the request so the callback's isDiscardPreImageRequest and applyImage
            // can match this entry's id.
            iconView.setExpectedId(appInfo.getId());

            CatalogImageCallback icb = new CatalogImageCallback(
                    this, iconView, appInfo, catalogId);
            CachedBitmap iRequest = ImageLoader.getInstance().loadImageByNumber(catalogId,
                    url,
                    appInfo.getId(), 3, icb, visible);

            // A non-null result is applied at once. A null result shows the default icon, which
            // the callback may later replace through imageLoaded.
            if (iRequest != null) {  //loading
                iconView.applyImage(appInfo.getId(), iRequest,
                        catalogId);
            } else { //load failed
                iconView.setImageResource(DrawableRes.icon_default);
            }
        } else {
            iconView.setImageResource(DrawableRes.icon_not_loaded);
            Logger.debug("NormalCatalogAdapter", "net is 2g or 3g ,don't load image!");
        }
    }

    /**
     * Returns 0 only when there are no rows or the position is negative, 2 for the grid header at
     * position 0, and 1 for every pair row.
     */
    @Override
    public int getViewType(int position) {
        //如果 position < 0  表示无内容
        if (getCount() == 0 || position < 0) {
            return 0;
        }

        return isHeaderPosition(position) ? 2 : 1;

    }

    /**
     * Only position selects the text: 0 gets the grid header and any other value the list header.
     * The section argument is unused.
     */
    @Override
    public void bindHeader(View view, int position, int section) {
        String header = null;

        if (position == 0) {
            header = context.getString(
                    StringRes.catalog_grid_header);
        } else {
            header = context.getString(
                    StringRes.catalog_list_header);
        }

        if (!TextUtils.isEmpty(header)) {
            ((TextView) view.findViewById(IdRes.catalog_title))
                    .setText(header);
        }

    }

    private boolean isHeaderPosition(int position) {

        return position == 0;
    }

    /**
     * The title views register this listener, so tapping a header title does nothing.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Fills the stats Bundle with fixed values for tabname, softid and the content fields, the
     * adapter's area, and the caller's page, site and action, then hands it to StatReporter.
     */
    void reportClick(String httpUrl, int site, int action) {
        Bundle extra = new Bundle();
        extra.putString("tabname", "n");
        extra.putInt("softid", 0);
        extra.putInt("area", area);
        extra.putString("apppage", httpUrl);
        extra.putString("content1", "n");
        extra.putString("content2", "n");
        extra.putInt("site", site);
        extra.putInt("action", action);
        StatReporter.report(extra);
    }
}
