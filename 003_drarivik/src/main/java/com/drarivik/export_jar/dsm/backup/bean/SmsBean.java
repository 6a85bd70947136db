package com.drarivik.export_jar.dsm.backup.bean;

/**
 * One backed-up SMS: address, date, type, read flag and body; its key finds the same message
 * already on the phone.
 */
public class SmsBean extends AbsBackupBean {
	private String address = "";
	private String date = "";
	private String type = "";
	private String read = "";
	private String body = "";

	@Override
	protected CharSequence arrangeUniqueInfo() {
		return concatInfo(address, date, type, body);
	}

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getRead() { return read; }
	public void setRead(String read) { this.read = read; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
}
