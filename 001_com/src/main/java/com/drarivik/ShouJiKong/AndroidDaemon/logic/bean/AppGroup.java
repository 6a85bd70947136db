/*
 * Groups a list of tip items with a list of apps. Both lists start empty, and each setter replaces
 * the stored list with the one it is given.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.util.ArrayList;

public class AppGroup {
    private ArrayList<TipItem> items = new ArrayList<>();
    private ArrayList<AppInfo> apps = new ArrayList<>();

    public void setItems(ArrayList<TipItem> items) {
        this.items = items;
    }

    public void setApps(ArrayList<AppInfo> apps) {
        this.apps = apps;
    }
}
