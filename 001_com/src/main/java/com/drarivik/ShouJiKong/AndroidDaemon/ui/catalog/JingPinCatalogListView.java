/*
 * Builds catalog entries from an adapter as child views of a linear-layout list, one view per
 * item, loading each icon and adding spacers by column. Callers set the column count, indexes,
 * offsets, area and page id. initParams must run before any item is clicked, because a click casts
 * the stored context to Activity and pushes a SubcatalogActivity onto its fragment stack, with the
 * two saved tabs as its path. Each click also reports a stat whose site number is derived from the
 * position, startIndex and, for list type 2, offset.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentStackManager;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;

public class JingPinCatalogListView extends LinearLayoutListView {

    private TabItem tabParam;
    private TabItem pageParam;
    private Context context;
    private int pageId = -1;
    private int listType;
    /**
     * Stat area, also passed as the default sort of the opened sub-catalog.
     */
    private int area = 203;
    private int columnCount = 3;
    /**
     * Added to the 1-based item position in reported site numbers.
     */
    private int startIndex = 0;
    private int offset;
    private int extraOffset;

    public JingPinCatalogListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setColumnCount(int count) {
        columnCount = count;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setPageId(int type) {
        this.pageId = type;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setExtraOffset(int extraOffset) {
        this.extraOffset = extraOffset;
    }

    public void initParams(Context context, int listType, TabItem mMapPath, TabItem tabItem) {
        this.context = context;
        this.listType = listType;
        this.pageParam = mMapPath;
        this.tabParam = tabItem;
    }

    @Override
    void rebuild() {
        if (adapter != null) {
            // Each rebuild discards all children and creates fresh views, so listeners and icon
            // loads are set up again for every item.
            removeAllViews();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                View item = adapter.createItemView(i);
                final CatalogBean bean = (CatalogBean) adapter.getItemAt(i);
                final int position = i;
                ((TextView) item.findViewById(R.id.catalog_name)).setText(bean.getName());
                AppIconImageView imageView = (AppIconImageView) item
                        .findViewById(R.id.catalog_icon);
                String worstUrl = BitmapUtils.pickSizedUrl(bean.getIconUrl(),
                        bean.getLargeIconUrl(), "http://app.catalog.example/market/img/zs");
                loadIcon(imageView, worstUrl, bean);
                View leftSpace = item.findViewById(R.id.catalog_left_space);
                // All three spacers start hidden. Every item gets the bottom spacer, the last
                // column also the left one, and the first column the top one. With 3 columns,
                // position 2 is last in its row ((2+1)%3==0) and position 3 is first ((3+1)%3==1).
                leftSpace.setVisibility(View.GONE);
                View tSpace = item.findViewById(R.id.catalog_top_space);
                tSpace.setVisibility(View.GONE);
                View bSpace = item.findViewById(R.id.catalog_bottom_space);
                bSpace.setVisibility(View.GONE);
                if ((position + 1) % columnCount == 0) {
                    leftSpace.setVisibility(View.VISIBLE);
                    bSpace.setVisibility(View.VISIBLE);
                } else {
                    bSpace.setVisibility(View.VISIBLE);
                }
                // This check gives the first item a top spacer even with a column count of 1,
                // where the modulo is never 1.
                if (position == 0) {
                    tSpace.setVisibility(View.VISIBLE);
                } else if ((position + 1) % columnCount == 1) {
                    tSpace.setVisibility(View.VISIBLE);
                }
                item.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The stat path gets a 1-based position, while listener.bind receives the
                        // 0-based one.
                        onItemClicked(position + 1, bean);
                        if (listener != null) {
                            listener.bind(v, bean, position);
                        }
                    }
                });

                addView(item);
            }
        }
    }

    final void onItemClicked(int position, CatalogBean bean) {
        CatalogParams params = new CatalogParams();
        params.setSubCatalogId(bean.getId());
        params.setCatalogName(bean.getName());
        params.setCatalogIdValue(listType);
        params.defaultSort = area;
        ArrayList<TabItem> items = new ArrayList<TabItem>();
        items.add(pageParam);
        items.add(tabParam);
        PathTracker tracker = new PathTracker();
        tracker.setTabs(items);
        FragmentStackManager fm = UiInstance.getInstance().getStackManager((Activity) context);
        if (fm != null) {
            // Nothing is opened when the activity has no stack manager, but the stat below is
            // still reported.
            fm.pushFragmentWithArgs(new SubcatalogActivity(), params,tracker);
        }
        // Type 2 also adds offset: with offset 6 and startIndex 0, the third item (position 3)
        // reports site 9. Other types report startIndex plus position.
        if (listType == 2) {
            reportStat(bean.getName(), offset + position + startIndex, 2);
        } else {
            reportStat(bean.getName(), startIndex + position, 2);
        }
    }

    private void loadIcon(final AppIconImageView mAppIcon, String mUrl,
            CatalogBean bean) {
        // On a mobile network with image display turned off, the no-image placeholder is set and
        // nothing is loaded.
        if (!AppConfig.isImgDisplayEnabled()
                && NetworkUtils.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)) {
            mAppIcon.setImageResource(R.drawable.catalog_icon_no_image);
            Logger.debug("JingPinCatalogListView", "net is 2g or 3g ,don't load image!");
        } else {
            mAppIcon.setExpectedId(bean.getId());
            IconLoadCallback callback = new IconLoadCallback(this, mAppIcon,
                    bean, pageId);
            CachedBitmap cb = ImageLoader.getInstance().loadImageByNumber(pageId,
                    mUrl, bean.getId(), 24, callback, true);
            // A cached bitmap is applied at once; otherwise the default icon shows while the load
            // is handed to IconLoadCallback.
            if (cb != null) {
                mAppIcon.applyImage(bean.getId(), cb, pageId);
            } else {
                mAppIcon.setImageResource(R.drawable.catalog_icon_default);
            }
        }
    }

    private void reportStat(String appPage, int site, int action) {
        Bundle param = new Bundle();
        // Tab name and both contents are fixed to "n", and the catalog name goes as apppage.
        param.putString("tabname", "n");
        param.putInt("softid", 0);
        param.putInt("area", area);
        param.putString("apppage", appPage);
        param.putString("content1", "n");
        param.putString("content2", "n");
        param.putInt("site", site);
        param.putInt("action", action);
        KInfocHelper.reportTabShowBundle(param);
    }

}
