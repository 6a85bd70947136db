package com.drarivik.transfer.transfer.mainactivities.localmedia.bean;

import java.util.Calendar;

public class ClassificationRuleThisWeek extends ClassificationRuleTime {
    private long mBeginTime;
    private long mEndTime;
    /**
     * The range runs from 00:00 this Monday to 23:59:59.999 two days before today, leaving today
     * and yesterday out. It is empty on Monday and Tuesday, and on Wednesday it holds only Monday.
     */
    public ClassificationRuleThisWeek(String name) {
        super(name);
        Calendar now = Calendar.getInstance();
        Calendar current1 = getADayOfWeek((Calendar) now.clone(), Calendar.MONDAY);
        Calendar current2 = (Calendar) now.clone();
        current2.add(Calendar.DATE, -2);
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
