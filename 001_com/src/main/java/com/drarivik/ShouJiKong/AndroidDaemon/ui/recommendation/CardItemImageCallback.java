package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;

/**
 * 卡片视图下载图标时的回调
 * @see RecommendationCardItemView
 */
public class CardItemImageCallback implements ImageCallback {
    /**
     * Card view the icon belongs to.
     */
    final RecommendationCardItemView itemView;
    private AppCardViewNew appCardView;
    private AppInfo2 appInfo;
    private int position = -1;

    /**
     * 构造一个图标下载用的Callback
     * @param itemView the outer class
     * @param appCardView 显示图标的 {@link AppCardViewNew}
     * @param appInfo 应用数据
     */
    public CardItemImageCallback(RecommendationCardItemView itemView,
            AppCardViewNew appCardView, AppInfo2 appInfo, int position) {
        this.itemView = itemView;
        this.appCardView = appCardView;
        this.appInfo = appInfo;
        this.position = position;
    }

    /**
     * Passes the app id and position captured at construction to applyImage. A null bitmap
     * is dropped.
     */
    @Override
    public void imageLoaded(CachedBitmap request) {
        if (request != null) {
            int appId = appInfo.getId();
            appCardView.applyImage(appId, request, position);
        }
    }

    /**
     * The target card view serves as the request tag.
     */
    @Override
    public Object getTag() {
        return appCardView;
    }

    /**
     * True only while the card still shows this callback's app id.
     */
    @Override
    public boolean isDiscardPreImageRequest() {
        return appInfo.getId() == appCardView.getCardId();
    }
}
