package com.drarivik.ShouJiKongService.selfupgrade.util;

/**
 * 时间相关公共方法
 */
public class TimeUtil {

    /**
     * 将小时转换为毫秒
     * 
     * @param hours 小时
     * @return 毫秒
     */
    public static long hoursToMillis(int hours) {
        // The 60L makes the product long, so large hour counts do not overflow int. For example,
        // 12 hours gives 43200000.
        return hours * 60L * 60 * 1000;
    }
}
