/*
 * Describes how one kind of phone sends SMS and maps SIM ids. The implementations shown are a
 * single-SIM default and two reflection-based dual-SIM variants, each with its own id and slot
 * numbering.
 */
package com.drarivik.ShouJiKongService.sms.dual;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drarivik.ShouJiKongService.server.v2.stub.sms.SmsRecord;

import java.util.ArrayList;

public interface DualSimStrategy {
	public boolean supportsDualSim();
	public int getPhoneType(Intent intent);

	public SmsRecord createStub(Context context, long msgId);

	public boolean sendMultipart(String destinationAddr, String serviceCenter, ArrayList<String> texts,
			ArrayList<PendingIntent> sentIntens, ArrayList<PendingIntent> deliveryIntents,
			int defaultSim);

	public String getExtraKey();
	public int toSlotIndex(int simId);
	public int toSimId(int simSlotId);
}
