/*
 * One-shot event that sets click type 1 and version 1, then reports immediately.
 */
package com.drarivik.common.report;

public final class ReminderClickReport extends BaseReport {
	public ReminderClickReport() { super("mobile_m_fastpass_reminder_click"); }
	
	public final void recordReminderClick() { 
		set("remind_click_type", 1); 
		set("version", 1); 
		report(); 
	}

}
