package com.drarivik.export_jar.dsm.backup.bean;

import android.text.TextUtils;

import com.drarivik.export_jar.dsm.backup.utils.BackupWriter;

public class ContactsGroupBean extends AbsBackupBean {

	public static final String VGROUP_BEGIN = "BEGIN:GROUP";
	public static final String VGROUP_END = "END:GROUP";

	private static final String FIELD_ID = "id";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_NOTES = "notes";
	private static final String FIELD_SYSTEMID = "systemId";
	private static final String FIELD_GROUPVISIBLE = "groupVisible";
	private static final String FIELD_SHOULDSYNC = "shouldSync";
	private static final String FIELD_ACCOUNTTYPE = "accountType";
	private static final String FIELD_ACCOUNTNAME = "accountName";
	private static final String FIELD_SOURCEID = "sourceId";
	private static final String FIELD_SYNC1 = "sync1";
	private static final String FIELD_SYNC2 = "sync2";
	private static final String FIELD_SYNC3 = "sync3";
	private static final String FIELD_SYNC4 = "sync4";

	private String id = "";
	private String name = "";
	private String notes = "";
	private String systemId = "";
	private int groupVisible;
	private int shouldSync;
	private String accountType = "";
	private String accountName = "";
	private String sourceId = "";
	private String sync1 = "";
	private String sync2 = "";
	private String sync3 = "";
	private String sync4 = "";

	@Override
	protected CharSequence arrangeUniqueInfo() {
		return concatInfo(getName(), getNotes(), getGroupVisible(),
				getAccountName(), getAccountType());
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	public int getGroupVisible() {
		return groupVisible;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNotes() {
		return notes;
	}

	public int getShouldSync() {
		return shouldSync;
	}

	public String getSourceId() {
		return sourceId;
	}

	public String getSync1() {
		return sync1;
	}

	public String getSync2() {
		return sync2;
	}

	public String getSync3() {
		return sync3;
	}

	public String getSync4() {
		return sync4;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setDataElement(String dataName, String dataValue) {
		if (dataName.equals(FIELD_ID)) {
			setId(dataValue);
		} else if (dataName.equals(FIELD_NAME)) {
			setName(dataValue);
		} else if (dataName.equals(FIELD_NOTES)) {
			setNotes(dataValue);
		} else if (dataName.equals(FIELD_SYSTEMID)) {
			setSystemId(dataValue);
		} else if (dataName.equals(FIELD_GROUPVISIBLE)) {
			setGroupVisible(Integer.parseInt(dataValue));
		} else if (dataName.equals(FIELD_SHOULDSYNC)) {
			setShouldSync(Integer.parseInt(dataValue));
		} else if (dataName.equals(FIELD_ACCOUNTTYPE)) {
			setAccountType(dataValue);
		} else if (dataName.equals(FIELD_ACCOUNTNAME)) {
			setAccountName(dataValue);
		} else if (dataName.equals(FIELD_SOURCEID)) {
			setSourceId(dataValue);
		} else if (dataName.equals(FIELD_SYNC1)) {
			setSync1(dataValue);
		} else if (dataName.equals(FIELD_SYNC2)) {
			setSync2(dataValue);
		} else if (dataName.equals(FIELD_SYNC3)) {
			setSync3(dataValue);
		} else if (dataName.equals(FIELD_SYNC4)) {
			setSync4(dataValue);
		}
	}

	public void setGroupVisible(int groupVisible) {
		this.groupVisible = groupVisible;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setShouldSync(int shouldSync) {
		this.shouldSync = shouldSync;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setSync1(String sync1) {
		this.sync1 = sync1;
	}

	public void setSync2(String sync2) {
		this.sync2 = sync2;
	}

	public void setSync3(String sync3) {
		this.sync3 = sync3;
	}

	public void setSync4(String sync4) {
		this.sync4 = sync4;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public StringBuilder toVcard() {
		StringBuilder sb = new StringBuilder();
		sb.append(VGROUP_BEGIN).append("\n");

		if (!TextUtils.isEmpty(getId())) {
			BackupWriter.appendField(sb, FIELD_ID, getId());
		}
		if (!TextUtils.isEmpty(getName())) {
			BackupWriter.appendField(sb, FIELD_NAME, getName());
		}

		if (!TextUtils.isEmpty(getNotes())) {
			BackupWriter.appendField(sb, FIELD_NOTES, getNotes());
		}
		if (!TextUtils.isEmpty(getSystemId())) {
			BackupWriter.appendField(sb, FIELD_SYSTEMID, getSystemId());
		}

		if (getGroupVisible() > 0) {
			BackupWriter.appendField(sb, FIELD_GROUPVISIBLE, getGroupVisible());
		}

		if (getShouldSync() > 0) {
			BackupWriter.appendField(sb, FIELD_SHOULDSYNC, getShouldSync());
		}

		if (!TextUtils.isEmpty(getAccountType())) {
			BackupWriter.appendField(sb, FIELD_ACCOUNTTYPE, getAccountType());
		}

		if (!TextUtils.isEmpty(getAccountName())) {
			BackupWriter.appendField(sb, FIELD_ACCOUNTNAME, getAccountName());
		}

		if (!TextUtils.isEmpty(getSourceId())) {
			BackupWriter.appendField(sb, FIELD_SOURCEID, getSourceId());
		}

		if (!TextUtils.isEmpty(getSync1())) {
			BackupWriter.appendField(sb, FIELD_SYNC1, getSync1());
		}

		if (!TextUtils.isEmpty(getSync2())) {
			BackupWriter.appendField(sb, FIELD_SYNC2, getSync2());
		}

		if (!TextUtils.isEmpty(getSync3())) {
			BackupWriter.appendField(sb, FIELD_SYNC3, getSync3());
		}

		if (!TextUtils.isEmpty(getSync4())) {
			BackupWriter.appendField(sb, FIELD_SYNC4, getSync4());
		}

		sb.append(VGROUP_END).append("\n");

		return sb;
	}
}
