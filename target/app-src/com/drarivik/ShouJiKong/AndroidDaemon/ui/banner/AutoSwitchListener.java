package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

public interface AutoSwitchListener {

    /**
     * With animation false, showNext switches without a fade and ignores the animating guard.
     */
    public abstract void onSwitch(boolean animation);

}
