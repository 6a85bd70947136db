package com.drarivik.export_jar.dsm.backup.bean;

/**
 * One backed-up call: number, name, type, date and duration; its key finds the same call already
 * on the phone.
 */
public class CalllogBean extends AbsBackupBean {
	private String number = "";
	private String name = "";
	private String type = "";
	private String date = "";
	private String duration = "";

	@Override
	protected CharSequence arrangeUniqueInfo() {
		return concatInfo(number, type, date, duration);
	}

	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getDuration() { return duration; }
	public void setDuration(String duration) { this.duration = duration; }
}
