/*
 * Orders app-stat map entries by run count, highest first, for sortTopN.
 */
package com.drarivik.ShouJiKong.AppTime.report;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStat;

import java.util.Comparator;
import java.util.Map;

final class RunCountComparator implements Comparator {

    public int compare(Object obj1, Object obj2) {
        Map.Entry entry1 = (Map.Entry)obj1;
        Map.Entry entry2 = (Map.Entry)obj2;
        return compareRunTimes(entry1,entry2);
    }
    
    public int compareRunTimes(Map.Entry<String, AppStat> entry1, Map.Entry<String, AppStat> entry2){
        AppStat o1 = entry1.getValue();
        AppStat o2 = entry2.getValue();
        // Subtracting the first from the second sorts in descending order: counts 7 and 3 give -4,
        // so the 7 comes first.
        return o2.getRunTimes() - o1.getRunTimes();
    }
}
