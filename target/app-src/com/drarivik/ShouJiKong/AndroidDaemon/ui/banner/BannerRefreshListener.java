package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

/**
 * Called after the first banner is shown, and only when at least one showable banner arrived.
 */
public interface BannerRefreshListener {

    /**
     * 数据加载后通知
     */
    public void onRefresh();
}
