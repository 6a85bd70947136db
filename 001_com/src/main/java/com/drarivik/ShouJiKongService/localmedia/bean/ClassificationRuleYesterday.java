package com.drarivik.ShouJiKongService.localmedia.bean;

import java.util.Calendar;

/**
 * Camera group for media taken yesterday, from 00:00:00.000 to 23:59:59.999 of that day.
 */
public class ClassificationRuleYesterday extends ClassificationRuleTime {

    private long mBeginTime;
    private long mEndTime;

    public ClassificationRuleYesterday(String classificationName) {
        super(classificationName);

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        mBeginTime = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        mEndTime = day.getTimeInMillis() - 1;
    }

    @Override
    public boolean belongClassify(long time) {
        return time >= mBeginTime && time <= mEndTime;
    }
}
