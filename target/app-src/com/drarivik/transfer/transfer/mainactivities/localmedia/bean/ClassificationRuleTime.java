package com.drarivik.transfer.transfer.mainactivities.localmedia.bean;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class ClassificationRuleTime {
		protected  static final SimpleDateFormat FORMAT  = new SimpleDateFormat("yyyy-MM-dd");
		private String mClassificationName;
		public String getClassificationName(){
        return  mClassificationName;
    }
		public ClassificationRuleTime(String name) {
				mClassificationName = name;
		}
		
    public abstract boolean belongClassify(long time);
		
		/**
		 * Moves the calendar to the given day of the current week.
		 * @param calendar
		 * @param which Calendar.MONDAY or Calendar.SUNDAY
		 * @return the moved calendar
		 */
		public static Calendar getADayOfWeek (Calendar calendar, int which) {
				int wee0 = calendar.get(Calendar.DAY_OF_WEEK);
				if (wee0 != which) {
						// Weeks run Monday to Sunday. From Wednesday, MONDAY moves 2 days back and
						// SUNDAY 4 forward; from Sunday, MONDAY moves 6 back.
						int offset = which - wee0;
						if (wee0 == Calendar.SUNDAY) {
								offset -= 7;
						} else if (which == Calendar.SUNDAY) {
								offset += 7;
						}
						// The passed calendar itself is changed, which is why callers hand in a
						// clone.
						calendar.add(Calendar.DATE, offset);
				}
				return calendar;
		}
}
