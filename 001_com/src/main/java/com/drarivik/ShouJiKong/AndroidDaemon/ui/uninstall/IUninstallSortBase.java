package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.util.ArrayList;

/**
 * One sort order of the uninstall list: its type (AppUninstallActivity.COMPARATPR_TYPE_FREQUENCY
 * .. COMPARATOR_TYPE_FIRSTLETTER) and how it sorts and groups the apps.
 */
public interface IUninstallSortBase {
    int getSortType();

    void sortList(ArrayList<AppInfo> list);
}
