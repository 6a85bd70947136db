/*
 * Holds one instant-messaging entry of a contact as four text fields. setElementData fills them
 * from parsed key and value pairs, and toVcard writes the non-empty ones as an 'imItem' line.
 * toString supplies the IM part of ContactBean.arrangeUniqueInfo, where isEmpty drops entries with
 * nothing set and the joined IM text is capped at 512 characters.
 */
package com.drarivik.export_jar.dsm.backup.bean;

import android.text.TextUtils;

public class ImStruct {
	public static final String ENTITY_NAME = "imItem";
	
	/**
	 * Keys shared by setElementData and toVcard. They are case-sensitive, so 'imType' and 'imtype'
	 * are different keys.
	 */
	private static final String FIELD_IM = "im";
	private static final String FIELD_IMTYPE = "imType";
	private static final String FIELD_IMPROTOCOL = "imProtocol";
	private static final String FIELD_CUSTOMIM = "customIm";

	/**
	 * im
	 */
	private String im = "";
	/**
	 * imType
	 */
	private String imType = "";
	/**
	 * imProtocol
	 */
	private String imProtocol = "";
	/**
	 * customIm
	 */
	private String customIm = "";

	public String getCustomIm() {
		return customIm;
	}

	public String getIm() {
		return im;
	}

	public String getImProtocol() {
		return imProtocol;
	}

	public String getImType() {
		return imType;
	}
	
	/**
	 * An entry with any one of the four fields set, such as only imProtocol, counts as non-empty.
	 */
	public boolean isEmpty(){
		return TextUtils.isEmpty(im)
				&& TextUtils.isEmpty(imType)
				&& TextUtils.isEmpty(imProtocol)
				&& TextUtils.isEmpty(customIm);
	}

	public void setCustomIm(String customIm) {
		this.customIm = customIm;
	}
	
	public void setElementData(String fieldName, String fieldValue) {
		if (fieldName.equals(FIELD_IM)) {
			setIm(fieldValue);
		} else if (fieldName.equals(FIELD_IMTYPE)) {
			setImType(fieldValue);
		} else if (fieldName.equals(FIELD_IMPROTOCOL)) {
			setImProtocol(fieldValue);
		} else if (fieldName.equals(FIELD_CUSTOMIM)) {
			setCustomIm(fieldValue);
		}
	}

	public void setIm(String im) {
		this.im = im;
	}

	public void setImProtocol(String imProtocol) {
		this.imProtocol = imProtocol;
	}

	public void setImType(String imType) {
		this.imType = imType;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// All four values in a fixed order, empty ones kept, joined by the two-character
		// backslash-hash separator, so an entry with only imType 'x' gives '\#x\#\#'.
		sb.append(im).append("\\#")
		.append(imType).append("\\#")
		.append(imProtocol).append("\\#")
		.append(customIm);
		return sb.toString();
	}
	
	public void toVcard(StringBuilder sb) {
		sb.append(ENTITY_NAME).append(":***");
		if (!TextUtils.isEmpty(this.getIm())) {
			ContactBean.entityAppend(sb, FIELD_IM, this.getIm());
		}
		if (!TextUtils.isEmpty(this.getImType())) {
			ContactBean.entityAppend(sb, FIELD_IMTYPE, this.getImType());
		}
		if (!TextUtils.isEmpty(this.getImProtocol())) {
			ContactBean.entityAppend(sb, FIELD_IMPROTOCOL, this.getImProtocol());
		}
		if (!TextUtils.isEmpty(this.getCustomIm())) {
			ContactBean.entityAppend(sb, FIELD_CUSTOMIM, this.getCustomIm());
		}
		sb.append("\n");
	}
}
