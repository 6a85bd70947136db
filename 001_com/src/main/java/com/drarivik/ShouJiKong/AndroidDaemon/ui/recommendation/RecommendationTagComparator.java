/*
 * Orders AppInfo2 items for sorting, putting untagged items before tagged ones and, among untagged
 * items, higher priority first.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;

import java.util.Comparator;

public class RecommendationTagComparator implements Comparator{
    
    @Override
    public int compare(Object o1, Object o2) {
        
        int compareType = 0;
        // Any argument that is not an AppInfo2 throws ClassCastException.
        AppInfo2 item1 = (AppInfo2) o1;
        AppInfo2 item2 = (AppInfo2) o2;
        
        // Items with a tag name sort after items without one. Otherwise higher priority sorts
        // first, so priority 5 comes before 3.
        if(item1.getTagName() != null || item2.getTagName() !=null){
            // When both items have tag names the result stays 0, so priority is not compared
            // between them.
            if (item1.getTagName() == null) {
                compareType = -1;
            } else if (item2.getTagName() == null) {
                compareType = 1;
            }
        } else {
            if (item1.getPriority() < item2.getPriority()){
                compareType = 1;
            } else if(item1.getPriority() > item2.getPriority()) {
                compareType = -1;
            }
        }
        
        return compareType;
    }

}
