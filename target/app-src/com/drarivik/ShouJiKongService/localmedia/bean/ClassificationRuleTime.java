package com.drarivik.ShouJiKongService.localmedia.bean;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class ClassificationRuleTime {
    /**
     * SimpleDateFormat is not thread-safe, so sharing this static instance across threads needs
     * outside locking.
     */
    protected static final SimpleDateFormat FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd");

    private String mClassificationName;

    public String getClassificationName() {
        return mClassificationName;
    }

    public ClassificationRuleTime(String classificationName) {
        mClassificationName = classificationName;
    }

    public abstract boolean belongClassify(long time);

    /**
     * 得到一个星期中与goal相同的一天， 即如果goal为星期日则返回下个星期日
     *
     * @param calendar
     * @param goalDayOfWeek
     * @return
     */
    public static Calendar getADayOfWeek(Calendar calendar, int goalDayOfWeek) {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek != goalDayOfWeek) {
            int addNum = goalDayOfWeek - dayOfWeek;
            if (dayOfWeek == Calendar.SUNDAY) {
                addNum -= 7;
            }
            if (goalDayOfWeek == Calendar.SUNDAY) {
                addNum += 7;
            }
            calendar.add(Calendar.DAY_OF_MONTH, addNum);
        }
        return calendar;
    }
}
