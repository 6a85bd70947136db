/*
 * Holds one contact event as an id and an event text. setElementData fills it from parsed key and
 * value pairs, and toVcard writes it as an 'eventItem' line through ContactBean.entityAppend.
 */
package com.drarivik.export_jar.dsm.backup.bean;

import android.text.TextUtils;

public class EventStruct {
	public static final String ENTITY_NAME = "eventItem";
	
	private static final String FIELD_ID = "id";
	private static final String FIELD_EVENT = "event";

	/**
	 * id
	 */
	private String id = "";
	/**
	 * event
	 */
	private String event = "";

	public String getEvent() {
		return event;
	}

	public String getId() {
		return id;
	}
	
	/**
	 * True only when both fields are null or empty.
	 */
	public boolean isEmpty(){
		return TextUtils.isEmpty(id)
				&& TextUtils.isEmpty(event);
	}
	
	public void setElementData(String fieldName, String fieldValue) {
		if (fieldName.equals(FIELD_ID)) {
			setId(fieldValue);
		} else if (fieldName.equals(FIELD_EVENT)) {
			setEvent(fieldValue);
		}
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Gives the event text, the two-character backslash-hash separator, then the id.
		sb.append(event).append("\\#")
		.append(id);
		return sb.toString();
	}
	
	/**
	 * Empty fields are omitted, so an event with only an id writes 'eventItem:***‡id:' followed by
	 * the escaped id.
	 */
	public void toVcard(StringBuilder sb) {
		sb.append(ENTITY_NAME).append(":***");
		if (!TextUtils.isEmpty(this.getId())) {
			ContactBean.entityAppend(sb, FIELD_ID, this.getId());
		}
		if (!TextUtils.isEmpty(this.getEvent())) {
			ContactBean.entityAppend(sb, FIELD_EVENT, this.getEvent());
		}
		sb.append("\n");
	}
}
