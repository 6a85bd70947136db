package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Plain screen-unlock query (date, hour range, date range, dates list, report flag) made from the
 * host's query by ScreenUnlockQueryConvert.
 */
public class ScreenUnlockQuery implements IScreenUnlockQuery {
	private long date;
	private int startHour;
	private int endHour;
	private long startDate;
	private long endDate;
	private String dates;
	private int report = -1;

	@Override
	public IScreenUnlockQuery clone() {
		ScreenUnlockQuery copy = new ScreenUnlockQuery();
		copy.date = date;
		copy.startHour = startHour;
		copy.endHour = endHour;
		copy.startDate = startDate;
		copy.endDate = endDate;
		copy.dates = dates;
		copy.report = report;
		return copy;
	}

	public long getDate() { return date; }
	public void setDate(long date) { this.date = date; }
	public int getStartHour() { return startHour; }
	public void setStartHour(int startHour) { this.startHour = startHour; }
	public int getEndHour() { return endHour; }
	public void setEndHour(int endHour) { this.endHour = endHour; }
	public long getStartDate() { return startDate; }
	public void setStartDate(long startDate) { this.startDate = startDate; }
	public long getEndDate() { return endDate; }
	public void setEndDate(long endDate) { this.endDate = endDate; }
	public String getDates() { return dates; }
	public void setDates(String dates) { this.dates = dates; }
	public int isReport() { return report; }
	public void setReport(int report) { this.report = report; }
}
