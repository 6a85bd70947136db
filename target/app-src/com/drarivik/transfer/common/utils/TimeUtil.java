package com.drarivik.transfer.common.utils;

import android.text.format.DateUtils;

public class TimeUtil {

    public static long minutesToMillis(int minutes) {
        return minutes * DateUtils.MINUTE_IN_MILLIS;
    }

}
