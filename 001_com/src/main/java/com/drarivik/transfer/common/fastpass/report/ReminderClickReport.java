/*
 * Sends reminder-click events; each method writes remind_click_type and version 4 and then sends
 * at once.
 */
package com.drarivik.transfer.common.fastpass.report;

public class ReminderClickReport extends BaseReport {

	public ReminderClickReport() {
		super("mobile_m_fastpass_reminder_click");
	}
	
	/**
	 * @param isClick true reports type 11, false reports type 6
	 */
	public void reportClick(boolean isClick) {
		putInt("remind_click_type", isClick ? 11 : 6);
		putInt("version", 4);
		send();
	}

	/**
	 * Types 7 to 10 and 19 also write abtest 0, which reportClick does not write.
	 */
	public void reportClickType7() {
		putInt("remind_click_type", 7);
		putInt("version", 4);
		putInt("abtest", 0);
		send();
	}
	
	public void reportClickType8() {
		putInt("remind_click_type", 8);
		putInt("version", 4);
		putInt("abtest", 0);
		send();
	}
	
	public void reportClickType9() {
		putInt("remind_click_type", 9);
		putInt("version", 4);
		putInt("abtest", 0);
		send();
	}
	
	public void reportClickType10() {
		putInt("remind_click_type", 10);
		putInt("version", 4);
		putInt("abtest", 0);
		send();
	}

	public void reportClickType19() {
		putInt("remind_click_type", 19);
		putInt("version", 4);
		putInt("abtest", 0);
		send();
	}

}
