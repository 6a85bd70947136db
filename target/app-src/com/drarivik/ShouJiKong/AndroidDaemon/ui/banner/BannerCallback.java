package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

/**
 * Empty interface; BannerItem2 keeps one in its callback field.
 */
public interface BannerCallback {
}
