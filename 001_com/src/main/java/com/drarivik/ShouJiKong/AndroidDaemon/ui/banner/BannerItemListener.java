/*
 * Callback that receives the banner item the user selected.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

public interface BannerItemListener {
    void onItemSelected(BannerItem2 item);
}
