package com.drarivik.transfer.transfer.mainactivities.localmedia.bean;

import java.util.Calendar;

/**
 * Time rule for pictures taken yesterday, from 00:00 to 23:59:59.999 of that day.
 */
public class ClassificationRuleYesterday extends ClassificationRuleTime {
    private long mBeginTime;
    private long mEndTime;

    public ClassificationRuleYesterday(String name) {
        super(name);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        mBeginTime = day.getTimeInMillis();
        day.add(Calendar.DATE, 1);
        mEndTime = day.getTimeInMillis() - 1;
    }

    @Override
    public boolean belongClassify(long dateTaken) {
        return dateTaken >= mBeginTime && dateTaken <= mEndTime;
    }
}
