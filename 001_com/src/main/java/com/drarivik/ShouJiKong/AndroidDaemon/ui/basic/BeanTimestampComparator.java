/*
 * Orders PushRecord objects by ascending timestamp for raw-typed sorting; both arguments must be
 * PushRecord or the casts throw.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecord;

import java.util.Comparator;

public class BeanTimestampComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        int result = 0;
        PushRecord p1 = (PushRecord) obj1;
        PushRecord p2 = (PushRecord) obj2;

        // 对比timestamp时间点
        if (p1.getTimestamp() > p2.getTimestamp()) {
            result = 1;
        } else if (p1.getTimestamp() != p2.getTimestamp()) {
            if (p1.getTimestamp() < p2.getTimestamp()) {
                result = -1;
            }
        }

        return result;
    }
}
