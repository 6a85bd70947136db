package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.util.SparseArray;

/**
 * Hands out one sorter per sort type of the uninstall list (frequency, size, install time, first
 * letter), kept until clear().
 */
public class ComparatorFactory {

    private static final SparseArray<IUninstallSortBase> sorts = new SparseArray<IUninstallSortBase>();

    public static synchronized IUninstallSortBase createComparatorSort(int type) {
        IUninstallSortBase sort = sorts.get(type);
        if (sort == null) {
            switch (type) {
                case AppUninstallActivity.COMPARATOR_TYPE_SIZE:
                    sort = new UninstallSortByPkgSize();
                    break;
                case AppUninstallActivity.COMPARATOR_TYPE_SETUP_TIME:
                    sort = new UninstallSortByTime();
                    break;
                case AppUninstallActivity.COMPARATOR_TYPE_FIRSTLETTER:
                    sort = new UninstallSortByName();
                    break;
                default:
                    sort = new UninstallSortByFrequency();
                    break;
            }
            sorts.put(type, sort);
        }
        return sort;
    }

    public static synchronized void clear() {
        sorts.clear();
    }
}
