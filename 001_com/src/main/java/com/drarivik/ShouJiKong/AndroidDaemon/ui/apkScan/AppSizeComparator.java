package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean2;

import java.util.Comparator;

class AppSizeComparator implements Comparator {
    final ApkScanFragment fragment;

    AppSizeComparator(ApkScanFragment apkscanfragment) {
        fragment = apkscanfragment;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareSize((DetailBean2) obj, (DetailBean2) obj1);
    }

    /**
     * Larger size sorts first: sizes 5 and 3 give -1. On equal sizes, a hidden left item puts the
     * older updateTime first; otherwise the newer one goes first, an equal one goes first only
     * against a hidden item. Two items both hidden or both not hidden with equal updateTime give 0.
     * A null on either side gives 0.
     */
    public int compareSize(DetailBean2 left, DetailBean2 right) {
        int result = 1;
        if (left != null && right != null) {
            if (left.getSize() >= right.getSize()) {
                if (left.getSize() > right.getSize()) {
                    result = -1;
                } else {
                    if (left.isHidden()) {
                        if (left.getUpdateTime() < right.getUpdateTime()) {
                            result = -1;
                        } else if (left.getUpdateTime() == right.getUpdateTime() && right.isHidden()) {
                            result = 0;
                        }
                    } else {
                        // by date
                        if (left.getUpdateTime() >= right.getUpdateTime()) {
                            result = left.getUpdateTime() == right.getUpdateTime() && !right.isHidden() ? 0 : -1;
                        }
                    }
                }
            }
        } else {
            result = 0;
        }
        return result;
    }
}
