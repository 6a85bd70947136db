package com.drarivik.ShouJiKongService.localmedia.bean;

import java.util.Calendar;

public class ClassificationRuleThisMonth extends
        ClassificationRuleTime {

    private long mBeginTime;
    private long mEndTime;

    public ClassificationRuleThisMonth(String classificationName) {
        super(classificationName);

        Calendar todayCalendar = Calendar.getInstance();//今天

        // The month start is a clone of today with the day set to 1 and the time cleared to
        // 00:00:00.000.
        Calendar thisMonthCalendar = (Calendar) todayCalendar.clone();//今天
        thisMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);//本月第一天

        // The end is taken from the Monday that getADayOfWeek gives for today, moved back one day
        // and set to 23:59:59.999.
        Calendar thisMonthEndCalendar = ClassificationRuleTime.getADayOfWeek((Calendar) todayCalendar.clone(), Calendar.MONDAY);
        thisMonthEndCalendar.add(Calendar.DAY_OF_MONTH, -1);

        thisMonthCalendar.set(Calendar.HOUR_OF_DAY, 0); //小时
        thisMonthCalendar.set(Calendar.MINUTE, 0);//分钟
        thisMonthCalendar.set(Calendar.SECOND, 0);//秒
        thisMonthCalendar.set(Calendar.MILLISECOND, 0);//毫秒
        mBeginTime = thisMonthCalendar.getTimeInMillis();

        thisMonthEndCalendar.set(Calendar.HOUR_OF_DAY, 23); //小时
        thisMonthEndCalendar.set(Calendar.MINUTE, 59);//分钟
        thisMonthEndCalendar.set(Calendar.SECOND, 59);//秒
        thisMonthEndCalendar.set(Calendar.MILLISECOND, 999);//毫秒

        mEndTime = thisMonthEndCalendar.getTimeInMillis();
    }

    @Override
    public boolean belongClassify(long time) {
        // Both bounds are inclusive, in milliseconds of the default time zone.
        return time >= mBeginTime && time <= mEndTime;
    }

}
