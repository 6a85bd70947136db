/*
 * Read-only view that pairs an int rule id and a description with an AppInfo2 bean.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;

public interface IRecommendedApp {
    public int getRuleId();
    public String getDescription();
    public AppInfo2 getAppBean();
}
