/*
 * Holds one phone entry of a contact as id, name and label. setElementData fills it, and toVcard
 * writes it as a 'phoneItem' line. ContactBean sums a CRC32 of the name field into its comparison
 * text and uses toString when printing the contact.
 */
package com.drarivik.export_jar.dsm.backup.bean;

import android.text.TextUtils;

public class PhoneStruct {
	public static final String ENTITY_NAME = "phoneItem";
	
	private static final String FIELD_ID = "id";
	/**
	 * name
	 */
	private String name = "";
	private static final String FIELD_NAME = "name";
	/**
	 * id
	 */
	private String id = "";
	/**
	 * label
	 */
	private String label = "";
	private static final String FIELD_LABEL = "label";

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}
	
	public boolean isEmpty(){
		// True only when id, name and label are all null or empty. ContactBean leaves such phones
		// out of its checksum sum.
		return TextUtils.isEmpty(id) && TextUtils.isEmpty(name) && TextUtils.isEmpty(label);
	}
	
	public void setElementData(String fieldName, String fieldValue) {
		if (fieldName.equals(FIELD_ID)) {
			setId(fieldValue);
		} else if (fieldName.equals(FIELD_NAME)) {
			setName(fieldValue);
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

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Uses '&' between name, id and label, not the backslash-hash of the other item classes. A
		// name '555' with id '7' and label '2' prints as '555&7&2'.
		sb.append(name).append("&").append(id).append("&").append(label);
		return sb.toString();
	}
	
	public void toVcard(StringBuilder sb) {
		sb.append(ENTITY_NAME).append(":***");
		if (!TextUtils.isEmpty(this.getId())) {
			ContactBean.entityAppend(sb, FIELD_ID, this.getId());
		}
		if (!TextUtils.isEmpty(this.getName())) {
			ContactBean.entityAppend(sb, FIELD_NAME, this.getName());
		}
		if (!TextUtils.isEmpty(this.getLabel())) {
			ContactBean.entityAppend(sb, FIELD_LABEL, this.getLabel());
		}
		sb.append("\n");
		
	}
}
