/*
 * Sorts apps from largest to smallest package size, with null entries first.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UninstallSortByPkgSize implements IUninstallSortBase, Comparator<AppInfo> {

    @Override
    public int getSortType() {
        // The sort-type code for the size ordering.
        return 1;
    }
    
    @Override
    public void sortList(ArrayList<AppInfo> list) {
        Collections.sort(list, this);
    }
    
    @Override
    public int compare(AppInfo lhs, AppInfo rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        } else if (lhs != null && rhs == null) {
            return 1;
        } else if (lhs == null && rhs != null) {
            return -1;
        } else if (lhs != null && rhs != null) {
            long leftRPkgSize = lhs.getSizeInt();
            long rightPkgSize  = rhs.getSizeInt();
            // Descending size, so a 30 MB app comes before a 5 MB one, and equal sizes keep their
            // relative order because the sort is stable.
            if (leftRPkgSize > rightPkgSize) {
                return -1;
            } else if (leftRPkgSize < rightPkgSize) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

}
