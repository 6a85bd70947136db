/*
 * Sorts apps by first letter, ignoring case, with "#" entries placed after every other letter and
 * null entries first.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UninstallSortByName implements IUninstallSortBase, Comparator<AppInfo> {

    @Override
    public int getSortType() {
        // The sort-type code for the name ordering.
        return 3;
    }
    
    @Override
    public void sortList(ArrayList<AppInfo> list) {
        Collections.sort(list , this);
    }
    
    @Override
    public int compare(AppInfo o1, AppInfo o2) {

        if (o1 == null && o2 == null) {
            return 0;
        }
        
        if (o1 != null && o2 == null) {
            return 1;
        }

        if (o1 == null && o2 != null) {
            return -1;
        }

        // Both apps must return a non-null first letter, since equals is called on each.
        String str1 = o1.getFirstLetter();
        String str2 = o2.getFirstLetter();
        if (str1.equals("#") && !str2.equals("#")) {
            return 1;
        } else if (!str1.equals("#") && str2.equals("#")) {
            return -1;
        } else {
            return str1.compareToIgnoreCase(str2);
        }
    }

}
