/*
 * Holds one postal address of a contact as ten text fields, each starting as an empty string, and
 * moves it between three forms. setElementData fills one field from a parsed key and value.
 * toVcard writes the filled fields as one backup line. toString joins all ten values for the
 * comparison text built in ContactBean.arrangeUniqueInfo, where isEmpty lets that method skip an
 * address with nothing set.
 */
package com.drarivik.export_jar.dsm.backup.bean;

import android.text.TextUtils;

public class AddressStruct {
	/**
	 * Written at the start of each address line by toVcard, just before the ':***' marker.
	 */
	public static final String ENTITY_NAME = "addressItem";
	
	/**
	 * Keys shared by setElementData and toVcard, so a value written under a key is read back into
	 * the same field; renaming one changes the backup format in both directions.
	 */
	private static final String FIELD_ID = "id";
	private static final String FIELD_ADDRESS = "address";
	private static final String FIELD_STREET = "street";
	private static final String FIELD_POBOX = "pobox";
	private static final String FIELD_NEIGHBOURHOOD = "neighbourhood";
	private static final String FIELD_CITY = "city";
	private static final String FIELD_REGION = "region";
	private static final String FIELD_POSTCODE = "postcode";
	private static final String FIELD_COUNTRY = "country";
	private static final String FIELD_LABEL = "label";

	/**
	 * address
	 */
	private String address = "";
	/**
	 * street
	 */
	private String street = "";
	/**
	 * pobox
	 */
	private String pobox = "";
	/**
	 * neighbourhood
	 */
	private String neighbourhood = "";
	/**
	 * city
	 */
	private String city = "";
	/**
	 * region
	 */
	private String region = "";
	/**
	 * postcode
	 */
	private String postcode = "";
	/**
	 * country
	 */
	private String country = "";
	/**
	 * id
	 */
	private String id = "";
	/**
	 * label
	 */
	private String label = "";

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getNeighbourhood() {
		return neighbourhood;
	}

	public String getPobox() {
		return pobox;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getRegion() {
		return region;
	}

	public String getStreet() {
		return street;
	}
	
	/**
	 * True only when all ten fields are null or empty. A single set field, even just the id, makes
	 * the address count in ContactBean.arrangeUniqueInfo.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(id)
				&& TextUtils.isEmpty(label)
				&& TextUtils.isEmpty(address)
				&& TextUtils.isEmpty(street)
				&& TextUtils.isEmpty(pobox)
				&& TextUtils.isEmpty(neighbourhood)
				&& TextUtils.isEmpty(city)
				&& TextUtils.isEmpty(region)
				&& TextUtils.isEmpty(postcode)
				&& TextUtils.isEmpty(country);
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}
	
	/**
	 * Maps a key from a parsed line onto its setter. An unknown key is ignored and leaves the
	 * object as it was. The match is case-sensitive, so 'City' sets nothing.
	 */
	public void setElementData(String fieldName, String fieldValue) {
		if (fieldName.equals(FIELD_ADDRESS)) {
			setAddress(fieldValue);
		} else if (fieldName.equals(FIELD_STREET)) {
			setStreet(fieldValue);
		} else if (fieldName.equals(FIELD_POBOX)) {
			setPobox(fieldValue);
		} else if (fieldName.equals(FIELD_NEIGHBOURHOOD)) {
			setNeighbourhood(fieldValue);
		} else if (fieldName.equals(FIELD_CITY)) {
			setCity(fieldValue);
		} else if (fieldName.equals(FIELD_REGION)) {
			setRegion(fieldValue);
		} else if (fieldName.equals(FIELD_POSTCODE)) {
			setPostcode(fieldValue);
		} else if (fieldName.equals(FIELD_COUNTRY)) {
			setCountry(fieldValue);
		} else if (fieldName.equals(FIELD_ID)) {
			setId(fieldValue);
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

	public void setNeighbourhood(String neighbourhood) {
		this.neighbourhood = neighbourhood;
	}

	public void setPobox(String pobox) {
		this.pobox = pobox;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	@Override
	public String toString() {
		// Joins all ten values in a fixed order with the two-character separator backslash-hash
		// and keeps empty fields, so two addresses that differ in any one field give different
		// strings. For example, an address with only the city 'Oslo' gives
		// '\#\#\#\#Oslo\#\#\#\#\#': four separators before the city and five after.
		StringBuilder sb = new StringBuilder();
		sb.append(address).append("\\#")
		.append(street).append("\\#")
		.append(pobox).append("\\#")
		.append(neighbourhood).append("\\#")
		.append(city).append("\\#")
		.append(region).append("\\#")
		.append(postcode).append("\\#")
		.append(country).append("\\#")
		.append(id).append("\\#")
		.append(label);
		return sb.toString();
	}
	
	/**
	 * Writes 'addressItem:***', then one '‡key:value' entity for each non-empty field, with the
	 * value escaped by ContactBean.entityAppend, then a newline. Empty fields are left out rather
	 * than written blank, and an address with no fields still produces the bare 'addressItem:***'
	 * line.
	 */
	public void toVcard(StringBuilder sb) {
		sb.append(ENTITY_NAME).append(":***");
		if (!TextUtils.isEmpty(this.getAddress())) {
			ContactBean.entityAppend(sb, FIELD_ADDRESS, this.getAddress());
		}
		if (!TextUtils.isEmpty(this.getStreet())) {
			ContactBean.entityAppend(sb, FIELD_STREET, this.getStreet());
		}
		if (!TextUtils.isEmpty(this.getPobox())) {
			ContactBean.entityAppend(sb, FIELD_POBOX, this.getPobox());
		}
		if (!TextUtils.isEmpty(this.getNeighbourhood())) {
			ContactBean.entityAppend(sb, FIELD_NEIGHBOURHOOD, this.getNeighbourhood());
		}
		if (!TextUtils.isEmpty(this.getCity())) {
			ContactBean.entityAppend(sb, FIELD_CITY, this.getCity());
		}
		if (!TextUtils.isEmpty(this.getRegion())) {
			ContactBean.entityAppend(sb, FIELD_REGION, this.getRegion());
		}
		if (!TextUtils.isEmpty(this.getPostcode())) {
			ContactBean.entityAppend(sb, FIELD_POSTCODE, this.getPostcode());
		}
		if (!TextUtils.isEmpty(this.getCountry())) {
			ContactBean.entityAppend(sb, FIELD_COUNTRY, this.getCountry());
		}
		if (!TextUtils.isEmpty(this.getId())) {
			ContactBean.entityAppend(sb, FIELD_ID, this.getId());
		}
		if (!TextUtils.isEmpty(this.getLabel())) {
			ContactBean.entityAppend(sb, FIELD_LABEL, this.getLabel());
		}
		sb.append("\n");
	}
}
