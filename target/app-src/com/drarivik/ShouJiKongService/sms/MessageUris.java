package com.drarivik.ShouJiKongService.sms;

import android.net.Uri;

/**
 * Content URIs for the system SMS and MMS providers.
 */
public final class  MessageUris {
	/*
	 * URI that checks both MMS and SMS messages.
	 */
    public static final Uri mmsSms = Uri.parse("content://mms-sms/");
	/*
	 * Merged SMS and MMS by thread id.
	 */
	public static final Uri threadId = Uri.withAppendedPath(mmsSms, "threadID");
	/*
	 * Creates a threaded view of the SMS messages.
	 */
	public static final Uri conversations = Uri.withAppendedPath(mmsSms, "conversations");
	/*
	 * Access SMS messages.
	 */
	public static final Uri sms = Uri.parse("content://sms");
	public static final Uri smsInbox = Uri.withAppendedPath(sms, "inbox");
	/*
	 *Access MMS messages.
	 */
	public static final Uri mms = Uri.parse("content://mms");
	public static final Uri mmsInbox = Uri.withAppendedPath(mms, "inbox");
		
}
