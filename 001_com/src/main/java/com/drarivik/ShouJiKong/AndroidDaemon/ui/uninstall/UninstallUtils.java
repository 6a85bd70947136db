/*
 * Helpers for the uninstaller screens that read the data partition size, format byte counts as
 * KB/MB/GB strings, map sort types to report codes and test whether a timestamp falls on today.
 * Storage figures come from StorageUtils.getDataPartitionStat. The used figure can be reduced by
 * the low-memory threshold system property. Size formatting divides by the largest unit the value
 * reaches and rounds half up to two decimals.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.os.SystemProperties;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.StorageSizeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.StorageUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * 卸载器工具类
 *
 */
public class UninstallUtils {

    /**
     * Binary units: each step is a factor of 1024, so 1 GB here is 1073741824 bytes.
     */
    public static final long GB = 1024 * 1024 * 1024;
    public static final long MB = 1024 * 1024;
    public static final long KB = 1024;

    /**
     * Shared pattern keeping at most two decimals and dropping trailing zeros, so 1.50 prints as
     * 1.5 and 2.00 as 2; it uses the default locale's separators.
     */
    private static DecimalFormat dFormat = new DecimalFormat("0.##");

    public static long getSysTotal() {
        StorageSizeBean bean = StorageUtils.getDataPartitionStat();
        long remainer = android.os.SystemProperties.getLong("sys.memory.threshold.low", 0);
        long systemhide = null == bean ? 0 : Math.min(bean.available, remainer);

        // Returns 0 when the stat is unavailable or reports no total, otherwise the raw partition
        // total.
        return null == bean || 0 == bean.total ? 0 : bean.total;
    }

    public static long getSysUsed() {
        StorageSizeBean bean = StorageUtils.getDataPartitionStat();
        long remainer = SystemProperties.getLong("sys.memory.threshold.low", 0);
        // The hidden reserve is the threshold property (0 when unset) capped at what is available,
        // so subtracting it never pushes available below zero.
        long systemhide = null == bean ? 0 : Math.min(bean.available, remainer);

        long ret = 0;
        if (null != bean && 0 != bean.total) {
            // Writes the reduced value back into the bean; e.g. total 32 GB, available 10 GB and
            // threshold 1 GB give available 9 GB and used 23 GB.
            bean.available = bean.available - systemhide;
            ret = bean.total - bean.available;
        } else {
            ret = 0;
        }

        return ret;
    }

    public static String getSizeAndUnit(long size, boolean abb) {
        StringBuilder sb = new StringBuilder();
        BigDecimal db = BigDecimal.valueOf(size);
        double unitSize = 0.0;
        // Picks the largest unit the size reaches; anything under 1 MB, including under 1 KB, is
        // shown in KB, e.g. 512 bytes gives 0.5KB and 1536 gives 1.5KB.
        if (size >= GB) {
            unitSize = db.divide(BigDecimal.valueOf(GB), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (abb) {
                sb.append("G");
            } else {
                sb.append("GB");
            }
        } else if (size >= MB) {
            unitSize = db.divide(BigDecimal.valueOf(MB), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (abb) {
                sb.append("M");
            } else {
                sb.append("MB");
            }
        } else {
            unitSize = db.divide(BigDecimal.valueOf(KB), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (abb) {
                sb.append("K");
            } else {
                sb.append("KB");
            }
        }
        // The number goes in front of the unit suffix that was already appended.
        sb.insert(0, dFormat.format(unitSize));
        return sb.toString();
    }

    public static String getSizeAndUnit(long size) {
        return getSizeAndUnit(size, false);
    }

    /**
     * Same unit choice and rounding as getSizeAndUnit but without the suffix; pair it with getUnit
     * for the matching label.
     */
    public static String getSizeNoUnit(long size) {
        StringBuilder sb = new StringBuilder();
        BigDecimal db = BigDecimal.valueOf(size);
        double unitSize = 0.0;
        if (size >= GB) {
            unitSize = db.divide(BigDecimal.valueOf(GB), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else if (size >= MB) {
            unitSize = db.divide(BigDecimal.valueOf(MB), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            unitSize = db.divide(BigDecimal.valueOf(KB), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        sb.insert(0, dFormat.format(unitSize));
        return sb.toString();
    }

    public static String getSizeWithMB(long size) {
        // Integer division truncates, so 1.9 MB yields "1".
        return String.valueOf(size / MB);
    }

    public static String getUnit(long size) {
        StringBuilder sb = new StringBuilder();
        if (size >= GB) {
            sb.append("GB");
        } else if (size >= MB) {
            sb.append("MB");
        } else {
            sb.append("KB");
        }
        return sb.toString();
    }

    public static double getValueFormat(double unitSize) {
        // Formats with US symbols so the decimal point is always '.', which Double.valueOf can
        // parse; e.g. 3.14159 becomes 3.14.
        return Double.valueOf(new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(unitSize));
    }

    // 将排序类型转换为上报使用的类型值，未知类型返回-1
    public static int getSortTypeForReport(int sort) {
        int result = -1;
        switch (sort) {
            case 0:
                result = 4;
                break;
            case 1:
                result = 2;
                break;
            case 2:
                result = 3;
                break;
            case 3:
                result = 1;
                break;
        }
        return result;
    }

    public static boolean isSameDay(long dataStampTime) {
        boolean result = false;
        long currentTimeMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        calendar.setTimeInMillis(currentTimeMillis);
        Calendar calendar2 = Calendar.getInstance(Locale.CHINESE);
        calendar2.setTimeInMillis(dataStampTime);
        // Compares year, month and day of month in the default time zone, so times just either
        // side of local midnight count as different days.
        result = (calendar.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH) && calendar.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR));
        return result;
    }
}
