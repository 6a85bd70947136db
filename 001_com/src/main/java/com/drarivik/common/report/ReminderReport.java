/*
 * One-shot event that sets remind type 1 and version 1, then reports.
 */
package com.drarivik.common.report;

public final class ReminderReport extends BaseReport {
	public ReminderReport() { super("mobile_m_fastpass_reminder"); }
	
	public final void recordReminder() { 
		set("remind_type", 1); 
		set("version", 1); 
		report(); 
	}

}
