/*
 * Counts calendar days between two epoch-millisecond instants in the default time zone, by moving
 * both to local midnight and dividing their difference by one day.
 */
package com.drarivik.ShouJiKongService.selfupgrade.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date Length of two dates
 * 
 * 
 */
public class DateUtils {
    /**
     * 获得两个日期天的长度.
     * 
     * @param from
     * @param to
     * @return
     */
    public static int daysBetween(long from, long to) {
        Date d1 = new Date(from);
        Date d2 = new Date(to);

        Calendar toc = Calendar.getInstance();
        toc.setTime(d1);
        toc.set(Calendar.HOUR_OF_DAY, 0);
        toc.set(Calendar.MINUTE, 0);
        toc.set(Calendar.SECOND, 0);
        toc.set(Calendar.MILLISECOND, 0);
        Calendar foc = Calendar.getInstance();
        foc.setTime(d2);
        foc.set(Calendar.HOUR_OF_DAY, 0);
        foc.set(Calendar.MINUTE, 0);
        foc.set(Calendar.SECOND, 0);
        foc.set(Calendar.MILLISECOND, 0);

        long tv = foc.getTime().getTime();
        long fv = toc.getTime().getTime();
        // Rounding absorbs the 23- or 25-hour days around daylight-saving changes. For example,
        // 23:00 on day 1 to 01:00 on day 2 gives 1, and a "to" earlier than "from" gives a
        // negative count.
        return (int) Math.round((tv - fv) / (double) (24 * 60 * 60 * 1000));
    }

    /**
     * 当前时间距离之前所记录的日的长度.
     * 
     * @param from
     * @return
     */
    public static int daysSinceNow(long from) {
        // Positive when from lies in the past.
        return DateUtils.daysBetween(from, System.currentTimeMillis());
    }
}
