/*
 * Binds one game row. The constructor looks up the child views once, attaches a
 * GameItemClickListener to the download button and creates a DownloadItemBinder over the button,
 * the row and the sub-category text. bind fills the texts from a BaseNamedItem, tags the button
 * with the item and its position, highlights the sub-category name and passes the icon to
 * loadIcon. loadIcon shows either a placeholder or a bitmap from ImageLoader, and an
 * ImageLoadCallback handles a bitmap that arrives later. release frees the binder when the row is
 * discarded.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CountFormatter;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.BaseNamedItem;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.DownloadItemBinder;
import com.drarivik.stat.PathTracker;

import java.util.ArrayList;
import java.util.List;

public class GameItemHolder {

    private TextView nameView;

    private TextView summaryView;

    private TextView subCategoryView;

    private TextView descriptionView;

    private Button downloadButton;

    /**
     * Used as the image view id when the context is not a BasicActivity.
     */
    private int defaultViewId = -1;

    private AppIconImageView iconView;
    
    private DownloadItemBinder downloadController;


    /**
     * Package-private because GameItemClickListener reads it directly. It stays at 2000 until
     * setImageRequestWidth is called.
     */
    int imageRequestWidth = 2000;

    protected PathTracker cacheHandle = null;
    
    Context context;
    
    private GameItemClickListener clickListener;

    public GameItemHolder(View itemView, Context context,PathTracker path, PopupWindowHost listener) {

        this.context = context;

        iconView = (AppIconImageView) itemView.findViewById(IdRes.app_icon);

        nameView = (TextView) itemView.findViewById(IdRes.app_name);  // appName
        subCategoryView = (TextView) itemView.findViewById(IdRes.app_sub_category);
        summaryView = (TextView) itemView.findViewById(IdRes.app_summary);
        descriptionView = (TextView) itemView.findViewById(IdRes.app_description);
        downloadButton = (Button) itemView.findViewById(IdRes.download_button);
        
        cacheHandle = path;
        
        // The listener keeps a reference back to this holder, which it uses for the context and
        // the area value.
        clickListener = new GameItemClickListener(this, context, path, iconView);
        clickListener.setListener(listener);
        downloadButton.setOnClickListener(clickListener);
        
        
        // Only the sub-category view is passed to the binder as an extra view.
        List<View> list = new ArrayList<View>();
        list.add(this.subCategoryView);
        
        downloadController = new DownloadItemBinder(context, downloadButton, list, itemView);

    }

    public void bind(Object object, int position,boolean loadImage) {
            
        // Any other object leaves every view unchanged, so a recycled row keeps the content of its
        // previous item.
        if (object != null &&object instanceof BaseNamedItem){
            BaseNamedItem appBean = (BaseNamedItem)object;
            this.downloadController.bindItem(appBean);
            this.downloadController.refresh(appBean);
            
            nameView.setText(appBean.getName());
            summaryView.setText(appBean.getCode());
            descriptionView.setText(appBean.getDescription());
            // The position is stored under key -1 and the item as the plain tag;
            // GameItemClickListener reads the plain tag to choose its content text.
            downloadButton.setTag(-1, position);
            downloadButton.setTag(object);
          
            String countStr = CountFormatter.formatDownloadCount(context , appBean.getDownloadRankInt(), 1);
            
            // A null sub-category becomes a single space, so that the formatted text and the
            // highlight search both use the same string.
            String outStr = context.getString(StringRes.game_sub_category_download_count, appBean.getSubCatalogName() == null ? " " : appBean.getSubCatalogName(), countStr);
            
            // Only the first occurrence of the name inside the formatted text is coloured.
            highlightText(subCategoryView, outStr, appBean.getSubCatalogName() == null ? " " : appBean.getSubCatalogName(), ColorRes.sub_category_highlight);
            loadIcon(iconView, appBean.getId(), appBean.getLogoUrl(), 20, DrawableRes.default_app_icon,loadImage);
        }

    }


    public void loadIcon(AppIconImageView iconView, int appId, String iconUrl, int imgSize, int defaultRes,boolean loadImage) {

        // With image display turned off and a mobile network active, the no-image icon is shown
        // and no expected id is recorded.
        if (!AppConfig.isImgDisplayEnabled()
                && NetworkUtils.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)) {
            iconView.setImageResource(DrawableRes.no_image_app_icon);
            return;
        }

        int viewId = this.defaultViewId;
        if (context instanceof BasicActivity) {
            viewId = ((BasicActivity) context).getViewId();
        }

        // The expected app id is recorded before the loadImage check, so ImageLoadCallback can
        // compare its own id against the app this recycled view now shows.
        iconView.setExpectedId(appId);
        
        // During a fling the adapter passes false, and the default icon is shown without any
        // request.
        if (loadImage == false){
            iconView.setImageResource(defaultRes);
            return;
        }

        ImageCallback myCallback = new ImageLoadCallback(iconView, appId, viewId);

        // Returns a cached bitmap at once when one is available. On null, the default icon stays
        // until the callback applies a bitmap that loads later.
        CachedBitmap cachedIcon = ImageLoader.getInstance().loadImageByNumber(viewId, iconUrl, appId, imgSize,
                myCallback, loadImage);
        if (cachedIcon != null) {
            iconView.applyImage(appId, cachedIcon, viewId);
        } else {
            iconView.setImageResource(defaultRes);
        }

    }

    /**
     * The new width is also pushed to the listener through setArea, besides being stored here.
     */
    public void setImageRequestWidth(int width) {
        imageRequestWidth = width;
        
        if (clickListener!= null){
            clickListener.setArea(imageRequestWidth);
        }
    }

    /**
     * Colours subtext inside fulltext from its first index up to its end. For example, fulltext
     * "RPG 5k" with subtext "RPG" gives a span from 0 to 3. EXCLUSIVE_INCLUSIVE means text
     * inserted right after the span also takes the colour.
     */
    private void highlightText(TextView tv, String fulltext, String subtext, int colorId) {
        SpannableString sp = new SpannableString(fulltext);
        sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), fulltext.indexOf(subtext),
                fulltext.indexOf(subtext) + subtext.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(sp);
    }
    
    /**
     * Releases the binder. GameListAdapter.clear calls this for every holder it has created.
     */
    public void release(){
        if (downloadController != null){
            downloadController.release();
        }
    }


}
