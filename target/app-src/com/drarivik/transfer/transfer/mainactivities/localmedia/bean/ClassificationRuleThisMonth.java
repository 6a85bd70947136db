package com.drarivik.transfer.transfer.mainactivities.localmedia.bean;

import java.util.Calendar;

public class ClassificationRuleThisMonth extends ClassificationRuleTime {
    private long mBeginTime;
    private long mEndTime;
    /**
     * The range runs from 00:00 on the 1st to 23:59:59.999 on the day before this week's Monday,
     * leaving the current week out. When that Monday is on or before the 1st, the range is empty.
     */
    public ClassificationRuleThisMonth(String name) {
        super(name);
        Calendar now = Calendar.getInstance();
        Calendar current1 = (Calendar) now.clone();
        current1.set(Calendar.DAY_OF_MONTH, 1);
        Calendar current2 = getADayOfWeek((Calendar) now.clone(), Calendar.MONDAY);
        current2.add(Calendar.DATE, -1);
        current1.set(Calendar.HOUR_OF_DAY, 0);
        current1.set(Calendar.MINUTE, 0);
        current1.set(Calendar.SECOND, 0);
        current1.set(Calendar.MILLISECOND, 0);
        mBeginTime = current1.getTimeInMillis();
        current2.set(Calendar.HOUR_OF_DAY, 23);
        current2.set(Calendar.MINUTE, 59);
        current2.set(Calendar.SECOND, 59);
        current2.set(Calendar.MILLISECOND, 999);
        mEndTime = current2.getTimeInMillis();
    }
    @Override
    public boolean belongClassify(long dateTaken) {
        return dateTaken >=mBeginTime && dateTaken <= mEndTime;
    }
}
