package com.drarivik.ShouJiKongService.server.v2.stub.sms;

/**
 * The contact an SMS address (phone number or e-mail) belongs to, as SmsUtils looks it up.
 */
public final class ContactInfo {
    public final String personId;
    public final String lookupKey;
    public final String contactName;
    public final String displayName;
    public String contactType = "";

    public ContactInfo(String personId, String lookupKey, String contactName) {
        this.personId = personId;
        this.lookupKey = lookupKey;
        this.contactName = contactName;
        this.displayName = contactName;
    }
}
