package com.drarivik.ShouJiKongService.selfupgrade.util;

/**
 * Time calculating
 * 
 * 
 */
public class TimeUtils {

    /**
     * 时间转换，转成毫秒
     * 
     * @param hours
     * @return
     */
    public static long hoursToMillis(int hours) {
        // The long literals keep the product out of int range. For example, 1000 hours is
        // 3,600,000,000 ms.
        return hours * 60l * 60l * 1000l;
    }
}
