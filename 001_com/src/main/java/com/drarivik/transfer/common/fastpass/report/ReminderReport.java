/*
 * Sends reminder events with remind_type and version 4; types 7 and 8 go out at most once while
 * their static flags stay false.
 */
package com.drarivik.transfer.common.fastpass.report;

public class ReminderReport extends BaseReport {

	/**
	 * Public and static, so the once-only state is shared by every instance and can be cleared
	 * from outside the class.
	 */
	public static boolean remindedType7 = false;
	public static boolean remindedType8 = false;

	public ReminderReport() {
		super("mobile_m_fastpass_reminder");
	}
	
	public void reportRemindType2() {
		putInt("remind_type", 2);
		putInt("version", 4);
		send();
	}

	/**
	 * The flag is checked and set under the class lock before sending.
	 */
	public void reportRemindType7Once() {
		synchronized (ReminderReport.class) {
			if (remindedType7 == false) {
				remindedType7 = true;
				putInt("remind_type", 7);
				putInt("version", 4);
				putInt("abtest", 0);
				send();
			}
		}
	}

	public void reportRemindType8Once() {
		synchronized (ReminderReport.class) {
			if (remindedType8 == false) {
				remindedType8 = true;
				putInt("remind_type", 8);
				putInt("version", 4);
				putInt("abtest", 0);
				send();
			}
		}
	}

	/**
	 * Types 9 and 10 also write abtest 0 and can be sent any number of times.
	 */
	public void reportRemindType9() {
		putInt("remind_type", 9);
		putInt("version", 4);
		putInt("abtest", 0);
		send();
	}

	public void reportRemindType10() {
		putInt("remind_type", 10);
		putInt("version", 4);
		putInt("abtest", 0);
		send();
	}

}
