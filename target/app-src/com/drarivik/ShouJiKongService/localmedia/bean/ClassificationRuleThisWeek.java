package com.drarivik.ShouJiKongService.localmedia.bean;

import java.util.Calendar;

public class ClassificationRuleThisWeek extends ClassificationRuleTime {

    private long mBeginTime;
    private long mEndTime;

    public ClassificationRuleThisWeek(String classificationName) {
        super(classificationName);

        Calendar todayCalendar = Calendar.getInstance();

        // The week starts on Monday at 00:00:00.000. getADayOfWeek moves a Sunday back to the
        // Monday before it.
        Calendar firstDayCalendar = ClassificationRuleTime.getADayOfWeek((Calendar) todayCalendar.clone(), Calendar.MONDAY);
        Calendar secondDayCalendar = (Calendar) todayCalendar.clone();
        // Calendar.SUNDAY is 1 and MONDAY is 2, so the offset is 1 - 2 - 1 = -2, which makes the
        // end two days before today at 23:59:59.999.
        secondDayCalendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - Calendar.MONDAY - 1);

        firstDayCalendar.set(Calendar.HOUR_OF_DAY, 0); //小时
        firstDayCalendar.set(Calendar.MINUTE, 0);//分钟
        firstDayCalendar.set(Calendar.SECOND, 0);//秒
        firstDayCalendar.set(Calendar.MILLISECOND, 0);//毫秒
        mBeginTime = firstDayCalendar.getTimeInMillis();//本周第一天

        secondDayCalendar.set(Calendar.HOUR_OF_DAY, 23); //小时
        secondDayCalendar.set(Calendar.MINUTE, 59);//分钟
        secondDayCalendar.set(Calendar.SECOND, 59);//秒
        secondDayCalendar.set(Calendar.MILLISECOND, 999);//毫秒

        mEndTime = secondDayCalendar.getTimeInMillis();//前两天
    }

    @Override
    public boolean belongClassify(long time) {
        // Both ends are inclusive.
        return time >= mBeginTime && time <= mEndTime;
    }
}
