/*
 * Holds one email entry of a contact as id, address and label text, fills those fields from parsed
 * key and value pairs, and writes them as an 'emailItem' line for the backup. toString supplies
 * the email part of ContactBean.arrangeUniqueInfo, and isEmpty lets that method skip blank
 * entries.
 */
package com.drarivik.export_jar.dsm.backup.bean;

import android.text.TextUtils;

public class EmailStruct {
	public static final String ENTITY_NAME = "emailItem";
	
	private static final String FIELD_ID = "id";
	private static final String FIELD_ADDRESS = "address";
	private static final String FIELD_LABEL = "label";

	/**
	 * id
	 */
	private String id = "";
	/**
	 * address
	 */
	private String address = "";
	/**
	 * label
	 */
	private String label = "";

	public String getAddress() {
		return address;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
	
	public boolean isEmpty(){
		return TextUtils.isEmpty(id)
				&& TextUtils.isEmpty(label)
				&& TextUtils.isEmpty(address);
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	/**
	 * Unknown keys are ignored, and the match is case-sensitive.
	 */
	public void setElementData(String fieldName, String fieldValue) {
		if (fieldName.equals(FIELD_ID)) {
			setId(fieldValue);
		} else if (fieldName.equals(FIELD_ADDRESS)) {
			setAddress(fieldValue);
		} else if (fieldName.equals(FIELD_LABEL)) {
			setLabel(fieldValue);
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(address).append("\\#")
		.append(id).append("\\#")
		.append(label);
		return sb.toString();
	}
	
	public void toVcard(StringBuilder sb) {
		sb.append(ENTITY_NAME).append(":***");
		if (!TextUtils.isEmpty(this.getId())) {
			ContactBean.entityAppend(sb, FIELD_ID, this.getId());
		}
		if (!TextUtils.isEmpty(this.getAddress())) {
			ContactBean.entityAppend(sb, FIELD_ADDRESS, this.getAddress());
		}
		if (!TextUtils.isEmpty(this.getLabel())) {
			ContactBean.entityAppend(sb, FIELD_LABEL, this.getLabel());
		}
		sb.append("\n");
	}
}
