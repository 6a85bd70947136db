package com.drarivik.ShouJiKong.AndroidDaemon.logic.speedup;

import android.graphics.drawable.Drawable;

/**
 * One running app of the memory scan: name, package, icon, memory in bytes and type (0: may be
 * stopped, 1: better kept running).
 */
public class ManageAppItem {
    private String name;
    private String packageName;
    private Drawable icon;
    private long size;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
