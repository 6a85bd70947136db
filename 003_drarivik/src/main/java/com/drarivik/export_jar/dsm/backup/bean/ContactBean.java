/*
 * Models one contact for backup: scalar name, account and sync fields, an optional photo, and
 * lists of phone, address, IM, email and event items held in the matching struct classes. Parsing
 * code fills it field by field through setSoleDataEElement and the add or set list methods.
 * toVcard writes it as a block between BEGIN:CONTACT and END:CONTACT, with one line per non-empty
 * scalar field and one line per list item. arrangeUniqueInfo, which overrides AbsBackupBean,
 * builds the text that tells contacts apart from the name, a phone checksum and the other main
 * fields cut to fixed lengths. entityAppend is the shared writer that the struct classes call for
 * their entities.
 */
package com.drarivik.export_jar.dsm.backup.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.drarivik.export_jar.dsm.backup.utils.BackupWriter;
import com.drarivik.export_jar.dsm.backup.utils.DeviceChecker;
import com.drarivik.export_jar.dsm.backup.utils.TextEscaper;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class ContactBean extends AbsBackupBean {

    /**
     * Placed between non-empty items of one kind in arrangeUniqueInfo. Like the struct classes'
     * field separator, it is two characters: a backslash, then the sign.
     */
    private static final String SEP_CHAR_ITEM = "\\$";
    /**
     * Same two-character backslash-hash text that the struct toString methods put between fields.
     */
    private static final String SEP_CHAR_SUBITEM = "\\#";
    
    /**
     * Lines that open and close each contact's block in toVcard, each followed by a newline.
     */
    public final static String VCONTACT_BEGIN = "BEGIN:CONTACT";
    public final static String VCONTACT_END= "END:CONTACT";
    
    /**
     * Keys for the scalar fields. toVcard writes them and setSoleDataEElement matches them, so
     * both sides must keep the same spelling.
     */
    private static final String FIELD_STARRED = "starred";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_FAMILYNAME = "familyName";
    private static final String FIELD_GIVENNAME = "givenName";
    private static final String FIELD_MIDDLENAME = "middleName";
    private static final String FIELD_PREFIX = "prefix";
    private static final String FIELD_SUFFIX = "suffix";
    private static final String FIELD_GROUPS = "groups";
    private static final String FIELD_WEB = "web";
    private static final String FIELD_NICKNAME = "nickname";
    private static final String FIELD_PHOTO = "photo";
    private static final String FIELD_COMPANY = "company";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_NOTE = "note";
    private static final String FIELD_AGGREGATIONMODE = "aggregationMode";
    private static final String FIELD_ACCOUNTTYPE = "accountType";
    private static final String FIELD_ACCOUNTNAME = "accountName";
    private static final String FIELD_SOURCEID = "sourceId";
    private static final String FIELD_SYNC1 = "sync1";
    private static final String FIELD_SYNC2 = "sync2";
    private static final String FIELD_SYNC3 = "sync3";
    private static final String FIELD_SYNC4 = "sync4";


	/**
	 * Starts every entity written by entityAppend, so all item lines share one layout:
	 * 'entity:***‡key:value‡key:value'.
	 */
	public static final String ENTITY_SEPERATOR = "‡";
    
    /**
     * Row id kept only by its setter and getter. Neither toVcard nor arrangeUniqueInfo reads it,
     * so it never appears in the backup text.
     */
    private long rawId = 0;
    
    /**
     * starred
     */
    private String starred = "";
    /**
     * name
     */
    private String name = "";
    /**
     * familyName
     */
    private String familyName = "";
    /**
     * givenName
     */
    private String givenName = "";
    /**
     * middleName
     */
    private String middleName = "";
    /**
     * prefix
     */
    private String prefix = "";
    /**
     * suffix
     */
    private String suffix = "";
    /**
     * phone
     */
    private List<PhoneStruct> phone = new ArrayList<PhoneStruct>();
    /**
     * groups
     */
    private String groups = "";
    /**
     * web
     */
    private String web = "";
    /**
     * addr
     */
    private List<AddressStruct> addr = new ArrayList<AddressStruct>();
    /**
     * im
     */
    private List<ImStruct> im = new ArrayList<ImStruct>();
    /**
     * email
     */
    private List<EmailStruct> email = new ArrayList<EmailStruct>();
    /**
     * nickname
     */
    private String nickname = "";
    /**
     * Null, unlike the empty-string defaults, means no photo. toVcard writes the photo line only
     * when this is not null, so an empty array is still written.
     */
    private byte[] photo = null;
    /**
     * company
     */
    private String company = "";
    /**
     * title
     */
    private String title = "";
    /**
     * note
     */
    private String note = "";
    /**
     * event
     */
    private List<EventStruct> event = new ArrayList<EventStruct>();
    /**
     * aggregationMode
     */
    private String aggregationMode = "";
    /**
     * accountType
     */
    private String accountType = "";
    /**
     * accountName
     */
    private String accountName = "";
    /**
     * sourceId
     */
    private String sourceId = "";
    /**
     * sync1
     */
    private String sync1 = "";
    /**
     * sync2
     */
    private String sync2 = "";
    /**
     * sync3
     */
    private String sync3 = "";
    /**
     * sync4
     */
    private String sync4 = "";

    /**
     * Returns str unchanged when it is null or at most limited characters long, otherwise its
     * first limited characters. For example, a 300-character note with a limit of 255 keeps
     * characters 0 to 254.
     */
    private String cutString(String str, int limited) {
        if (str != null && str.length() > limited) {
            str = str.substring(0, limited);
        }
        return str;
    }

	// Appends one "key:value" entity of a sub item, the value escaped
	static void entityAppend(StringBuilder sb, Object key, Object value) {
		// Appends ENTITY_SEPERATOR, the key, a colon and the escaped value with no line break; the
		// calling toVcard ends the line.
		sb.append(ENTITY_SEPERATOR).append(key).append(':').append(TextEscaper.escape(value));
	}
	
    /**
     * Appends to the live list, so items come out of toVcard in the order they were added.
     */
    public void addAddr(AddressStruct addre) {
		addr.add(addre);
	}

	public void addEmail(EmailStruct emai) {
		email.add(emai);
	}

	public void addEvent(EventStruct eve) {
		event.add(eve);
	}

	
	public void addIm(ImStruct i) {
		im.add(i);
	}

	public void addPhone(PhoneStruct phon) {
		phone.add(phon);
	}

	@Override
	protected CharSequence arrangeUniqueInfo() {
		// Three builders gather the non-empty addresses, emails and IMs, while unique_phone sums
		// one checksum per non-empty phone.
		StringBuilder emailBuilder = new StringBuilder();
		StringBuilder addrBuilder = new StringBuilder();
		StringBuilder imBuilder = new StringBuilder();
    	long unique_phone = 0;
    	
    	
    	
    	// Only non-empty addresses are kept, and the separator goes in front of each one after the
    	// first. Two addresses A and B give 'A\$B'; a single address gives just 'A'.
    	for (int i = 0; i < getAddr().size(); i++) {
			AddressStruct addre = getAddr().get(i);
			if (!addre.isEmpty()){
				if (addrBuilder.length() > 0) {
					addrBuilder.append(SEP_CHAR_ITEM);
				}
				addrBuilder.append(addre);
			}
		}
	
		for (int i = 0; i < getEmail().size(); i++) {
			EmailStruct emai = getEmail().get(i);
			if(!emai.isEmpty()){
				if (emailBuilder.length() > 0) {
					emailBuilder.append(SEP_CHAR_ITEM);
				}
				emailBuilder.append(emai);
			}
		}
	
		for (int i = 0; i < getIm().size(); i++) {
			ImStruct i_ = getIm().get(i);
			if(!i_.isEmpty()){
				if (imBuilder.length() > 0) {
					imBuilder.append(SEP_CHAR_ITEM);
				}
				imBuilder.append(i_);
			}
		}
	
		// Each non-empty phone adds the CRC32 of its name field's bytes in the platform default
		// charset. Because the values are summed, the same entries in any order give the same
		// total. A phone whose name is empty but whose id or label is set adds 0, since the CRC32
		// of no bytes is 0.
		for (int i = 0; i < getPhone().size(); i++) {
			PhoneStruct hon = getPhone().get(i);
			if(!hon.isEmpty()){
				CRC32 crc32 = new CRC32();
				crc32.update(hon.getName().getBytes());
				unique_phone += crc32.getValue();
			}
		}
		String phoneStr = "";
		// A total of 0, from no phones or only zero checksums, becomes an empty string rather than
		// '0'.
		if (unique_phone != 0){
			phoneStr = String.valueOf(unique_phone);
		}
		// When DeviceChecker.isSpecialDevice returns true, the name is passed as null; otherwise
		// it is first cut to 255 characters. Email and IM text may keep up to 512 characters and
		// the other fields 255, and the arguments go to concatInfo in this fixed order.
		return concatInfo(
				(DeviceChecker.isSpecialDevice() ? null : concatInfo(cutString(getName(), 255))),
				phoneStr, cutString(emailBuilder.toString(), 512), cutString(addrBuilder.toString(), 255), cutString(getNickname(), 255), 
				cutString(getWeb(),255), cutString(imBuilder.toString(), 512), cutString(getNote(), 255),
				cutString(getCompany(), 255));
	}

	public String getAccountName() {
		return accountName;
	}

	
	public String getAccountType() {
		return accountType;
	}

	
	public List<AddressStruct> getAddr() {
		return addr;
	}

	
	public String getAggregationMode() {
		return aggregationMode;
	}
	
    public String getCompany() {
		return company;
	}
	
	public List<EmailStruct> getEmail() {
		return email;
	}

	public List<EventStruct> getEvent() {
		return event;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getGivenName() {
		return givenName;
	}

	public String getGroups() {
		return groups;
	}

	public List<ImStruct> getIm() {
		return im;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getName() {
		return name;
	}

    public String getNickname() {
        return nickname;
    }
	
	public String getNote() {
		return note;
	}

	public List<PhoneStruct> getPhone() {
		return phone;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public String getPrefix() {
		return prefix;
	}

	public long getRawId() {
		return rawId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public String getStarred() {
		return starred;
	}

	public String getSuffix() {
		return suffix;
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
	
	public String getTitle() {
		return title;
	}

	public String getWeb() {
		return web;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	/**
	 * Adds to the current items instead of replacing them, so calling it twice with the same list
	 * holds each address twice. setEmail, setEvent, setIm and setPhone behave the same way.
	 */
	public void setAddr(List<AddressStruct> addr) {
		this.addr.addAll(addr);
	}

	public void setAggregationMode(String aggregationMode) {
		this.aggregationMode = aggregationMode;
	}
	
    public void setCompany(String company) {
		this.company = company;
	}
	
	public void setEmail(List<EmailStruct> email) {
		this.email.addAll(email);
	}

	public void setEvent(List<EventStruct> event) {
		this.event.addAll(event);
	}

	
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	public void setIm(List<ImStruct> im) {
		this.im.addAll(im);
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public void setName(String name) {
		this.name = name;
	}

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
	
	public void setNote(String note) {
		this.note = note;
	}

	public void setPhone(List<PhoneStruct> phone) {
		this.phone.addAll(phone);
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setRawId(long rawId) {
		this.rawId = rawId;
	}
	
	/**
	 * Routes a parsed key and value to the scalar setter with that key. Keys it does not know,
	 * including the item entity keys, are ignored. The photo value is parsed as JSON into a byte
	 * array, the reverse of what toVcard writes, so the two must stay paired.
	 */
	public void setSoleDataEElement(String fieldName, String fieldValue) {
		if (fieldName.equals(FIELD_STARRED)) {
			setStarred(fieldValue);
		} else if (fieldName.equals(FIELD_NAME)) {
			setName(fieldValue);
		} else if (fieldName.equals(FIELD_FAMILYNAME)) {
			setFamilyName(fieldValue);
		} else if (fieldName.equals(FIELD_GIVENNAME)) {
			setGivenName(fieldValue);
		} else if (fieldName.equals(FIELD_MIDDLENAME)) {
			setMiddleName(fieldValue);
		} else if (fieldName.equals(FIELD_ACCOUNTTYPE)) {
			setAccountType(fieldValue);
		} else if (fieldName.equals(FIELD_ACCOUNTNAME)) {
			setAccountName(fieldValue);
		} else if (fieldName.equals(FIELD_PREFIX)) {
			setPrefix(fieldValue);
		} else if (fieldName.equals(FIELD_SUFFIX)) {
			setSuffix(fieldValue);
		} else if (fieldName.equals(FIELD_GROUPS)) {
			setGroups(fieldValue);
		} else if (fieldName.equals(FIELD_WEB)) {
			setWeb(fieldValue);
		} else if (fieldName.equals(FIELD_NICKNAME)) {
			setNickname(fieldValue);
		} else if (fieldName.equals(FIELD_PHOTO)) {
			setPhoto(JSON.parseObject(fieldValue, byte[].class));
		} else if (fieldName.equals(FIELD_COMPANY)) {
			setCompany(fieldValue);
		} else if (fieldName.equals(FIELD_TITLE)) {
			setTitle(fieldValue);
		} else if (fieldName.equals(FIELD_NOTE)) {
			setNote(fieldValue);
		} else if (fieldName.equals(FIELD_AGGREGATIONMODE)) {
			setAggregationMode(fieldValue);
		}
		else if (fieldName.equals(FIELD_SOURCEID)) {
			setSourceId(fieldValue);
		}
		else if (fieldName.equals(FIELD_SYNC1)) {
			setSync1(fieldValue);
		}
		else if (fieldName.equals(FIELD_SYNC2)) {
			setSync2(fieldValue);
		}
		else if (fieldName.equals(FIELD_SYNC3)) {
			setSync3(fieldValue);
		}
		else if (fieldName.equals(FIELD_SYNC4)) {
			setSync4(fieldValue);
		}
	}
	
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	
	public void setStarred(String starred) {
		this.starred = starred;
	}
	
	public void setSuffix(String suffix) {
		this.suffix = suffix;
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
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setWeb(String web) {
		this.web = web;
	}
	
	@Override
	public String toString() {
		// Joins the name with the phone list's text, which is each PhoneStruct.toString inside
		// square brackets, separated by commas.
		return TextUtils.concat(this.name, this.phone.toString()).toString();
	}
	
	public StringBuilder toVcard() {
		StringBuilder sb = new StringBuilder();
		// Scalar fields go first in a fixed order, each only when non-empty. All list items
		// follow, grouped by kind: phones, addresses, IMs, emails, then events.
		sb.append(VCONTACT_BEGIN).append("\n");
		
		if (!TextUtils.isEmpty(this.getStarred())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_STARRED, this.getStarred());
		}
		if (!TextUtils.isEmpty(this.getName())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_NAME, this.getName());
		}
		if (!TextUtils.isEmpty(this.getFamilyName())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_FAMILYNAME, this.getFamilyName());
		}
		if (!TextUtils.isEmpty(this.getGivenName())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_GIVENNAME, this.getGivenName());
		}
		if (!TextUtils.isEmpty(this.getMiddleName())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_MIDDLENAME, this.getMiddleName());
		}
		if (!TextUtils.isEmpty(this.getPrefix())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_PREFIX, this.getPrefix());
		}
		if (!TextUtils.isEmpty(this.getSuffix())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_SUFFIX, this.getSuffix());
		}
		if (!TextUtils.isEmpty(this.getGroups())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_GROUPS, this.getGroups());
		}
		if (!TextUtils.isEmpty(this.getWeb())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_WEB, this.getWeb());
		}
		if (!TextUtils.isEmpty(this.getNickname())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_NICKNAME, this.getNickname());
		}
		// Checked against null rather than with TextUtils.isEmpty because it is a byte array, and
		// it is stored as the JSON text of that array.
		if (this.getPhoto() != null ) {
			BackupWriter.appendField(sb, ContactBean.FIELD_PHOTO, JSON.toJSONString(this.getPhoto()));
		}
		if (!TextUtils.isEmpty(this.getCompany())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_COMPANY, this.getCompany());
		}
		if (!TextUtils.isEmpty(this.getTitle())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_TITLE, this.getTitle());
		}
		if (!TextUtils.isEmpty(this.getNote())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_NOTE, this.getNote());
		}
		if (!TextUtils.isEmpty(this.getAggregationMode())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_AGGREGATIONMODE, this.getAggregationMode());
		}
		if (!TextUtils.isEmpty(this.getAccountType())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_ACCOUNTTYPE, this.getAccountType());
		}
		if (!TextUtils.isEmpty(this.getAccountName())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_ACCOUNTNAME, this.getAccountName());
		}
		if (!TextUtils.isEmpty(this.getSourceId())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_SOURCEID, this.getSourceId());
		}
		if (!TextUtils.isEmpty(this.getSync1())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_SYNC1, this.getSync1());
		}
		if (!TextUtils.isEmpty(this.getSync2())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_SYNC2, this.getSync2());
		}
		if (!TextUtils.isEmpty(this.getSync3())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_SYNC3, this.getSync3());
		}
		if (!TextUtils.isEmpty(this.getSync4())) {
			BackupWriter.appendField(sb, ContactBean.FIELD_SYNC4, this.getSync4());
		}
		
		// Items are written whether or not they are empty, unlike in arrangeUniqueInfo, so an
		// empty phone still produces a bare 'phoneItem:***' line.
		for (PhoneStruct phoneStruct : phone) {
			phoneStruct.toVcard(sb);
		}

		for (AddressStruct addressStruct : addr) {
			addressStruct.toVcard(sb);
		}

		for (ImStruct imStruct : im) {
			imStruct.toVcard(sb);
		}

		for (EmailStruct emailStruct : email) {
			emailStruct.toVcard(sb);
		}

		for (EventStruct eventStruct : event) {
			eventStruct.toVcard(sb);
		}

		// The same builder is returned, and every block ends with a newline after END:CONTACT.
		sb.append(VCONTACT_END).append("\n");
		return sb;
	}
}
