/*
 * Fills a list of catalog apps and handles taps on them. appendItems adds CatalogAppItem rows and
 * notifies the view. getView recycles rows through ViewHolder and calls loadIcon, which shows a
 * cached bitmap from ImageLoader at once or the default icon, handing an ImageLoadCallback to the
 * loader. onItemClick opens a topic page for the tapped app and sends a statistics bundle.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppListAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogAppItem;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicPageParams;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;

import java.util.ArrayList;
import java.util.Collection;

public class TagCatalogAdapter extends AppListAdapter
        implements AdapterView.OnItemClickListener {

    private ArrayList<CatalogAppItem> items = new ArrayList<CatalogAppItem>();

    private Context context;

    /**
     * Stays -1 until setSelectedPosition is called. loadIcon passes this value, not the row index,
     * to ImageLoader, ImageLoadCallback and applyImage.
     */
    private int selectedPosition = -1;

    private PathTracker reporter;

    public TagCatalogAdapter(Context ctx, PathTracker reporter) {
        this.context = ctx;
        this.reporter = reporter;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        if (items != null && items.size() > 0)
            return items.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0 to size-1 yield null instead of throwing IndexOutOfBoundsException.
        if (position < 0 || position >= items.size())
            return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so an id names a position, not a particular app.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its views are cached in a ViewHolder stored as the view's tag.
        // A recycled row reads that holder back.
        if (convertView == null) {
            convertView = View.inflate(context, LayoutRes.tag_catalog_item, null);
            holder = new ViewHolder(this);
            holder.titleView = (TextView) convertView
                    .findViewById(IdRes.tag_item_title);
            holder.subtitleView = (TextView) convertView
                    .findViewById(IdRes.tag_item_subtitle);
            holder.icon = (AppIconImageView) convertView
                    .findViewById(IdRes.tag_item_icon);
            holder.topDivider = convertView.findViewById(IdRes.tag_item_top_divider);
            holder.bottomDivider = convertView.findViewById(IdRes.tag_item_bottom_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the first row hides both dividers. Both branches set visibility because a recycled
        // view may still carry another row's setting.
        if (position == 0) {
            holder.topDivider.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.GONE);
        } else {
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }
        CatalogAppItem item = (CatalogAppItem) getItem(position);
        holder.titleView.setText(item.getSummary());
        holder.subtitleView.setText(item.getName());
        loadIcon(holder.icon, item.getIconUrl(), item);
        return convertView;
    }

    @Override
    public void appendItems(ArrayList<?> items) {
        // Only non-empty lists whose first element is a CatalogAppItem are taken; later elements
        // are not checked before addAll. Null or rejected input leaves the rows unchanged and
        // sends no notification.
        if (items != null && items.size() > 0
                && (items.get(0) instanceof CatalogAppItem)) {
            if (this.items == null) {
                this.items = new ArrayList<CatalogAppItem>();
            }
            this.items.addAll((Collection<? extends CatalogAppItem>) items);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void clearItems() {
        // Empties the rows without calling notifyDataSetChanged.
        if (this.items != null)
            this.items.clear();
    }

    /**
     * With image display off in AppConfig on a mobile network, shows the no-download icon and
     * returns before the expected id is set. Otherwise it records this app as the view's expected
     * id. If the inherited loadImages flag is false, it shows the default icon. Else it asks
     * ImageLoader for the image with the callback.
     */
    private void loadIcon(AppIconImageView icon, String url,
                          CatalogAppItem item) {
        // check the option for download image
        if (!AppConfig.isImgDisplayEnabled()
                && NetworkUtils
                .isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)) {
            icon.setImageResource(DrawableRes.app_icon_no_download);
            Logger.log("TagCatalogAdapter", "net is 2g or 3g ,don't load image!");
            return;

        }

        // Recording the expected id before the request lets ImageLoadCallback compare it with its
        // own app id after the view is recycled for another app.
        icon.setExpectedId(item.getAppId());
        if (!loadImages) {
            icon.setImageResource(DrawableRes.app_icon_default);
            return;
        }
        ImageLoadCallback callback = new ImageLoadCallback(this, icon, item,
                selectedPosition);
        CachedBitmap bitmap = ImageLoader.getInstance().loadImageByNumber(
                selectedPosition, url, item.getAppId(),
                5, callback, loadImages);
        if (bitmap != null)
            icon.applyImage(item.getAppId(), bitmap, selectedPosition);
        else
            icon.setImageResource(DrawableRes.app_icon_default);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tap position indexes items directly. The tracker's page is set before the tracker is
        // handed to startActivity.
        CatalogAppItem recApp = items.get(position);
        TopicPageParams param = new TopicPageParams();
        param.setAppId(recApp.getAppId());
        param.setName(recApp.getName());
        param.setTypeId(1009);

        reporter.setPage(8);
        UiInstance.getInstance().startActivity(7,
                1, param, reporter, (Activity) context);

        // Site is one-based: a tap on the third row (position 2) reports site 3.
        reportClick(recApp.getName(), position + 1,
                2);
    }

    /**
     * Only the app name, site and action vary. Area 1009 matches the type id given to the topic
     * page.
     */
    private void reportClick(String appPage, int site, int action) {
        Bundle bundle = new Bundle();
        bundle.putString("tabname", "n");
        bundle.putInt("softid", 0);
        bundle.putInt("area", 1009);
        bundle.putString("apppage", appPage);
        bundle.putString("content1", "n");
        bundle.putString("content2", "n");
        bundle.putInt("site", site);
        bundle.putInt("action", action);
        KInfocHelper.reportTabShowBundle(bundle);
    }
}
