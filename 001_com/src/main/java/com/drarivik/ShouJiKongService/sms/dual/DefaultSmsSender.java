/*
 * Single-SIM fallback for DualSimStrategy: it reports no dual-SIM support, maps every SIM id and
 * slot to 0, has no extra key, and sends multipart texts through the platform's default
 * SmsManager.
 */
package com.drarivik.ShouJiKongService.sms.dual;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.drarivik.ShouJiKongService.server.v2.stub.sms.SmsRecord;
import com.drarivik.ShouJiKongService.server.v2.stub.sms.SmsUtils;

import java.util.ArrayList;

public final class DefaultSmsSender implements DualSimStrategy{
    private Context context         = null;

    public DefaultSmsSender(Context context){
        this.context = context;
    }

    @Override
    public boolean supportsDualSim(){
        return false;
    }


    @Override
    public int getPhoneType(Intent intent){
        // The intent is not read; -1 is returned for every input, null included.
        return -1;
    }

    @Override
    public boolean sendMultipart(String dest, String serviceCenter, ArrayList<String> texts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliverIntents, int simId)
    {
        // simId is not used; the texts and the service centre go to the platform SmsManager.
        SmsManager.getDefault().sendMultipartTextMessage(dest, serviceCenter, texts, sentIntents,
                deliverIntents);
        // True once the platform call returns; any exception it throws is not caught here and
        // reaches the caller.
        return true;
    }

    @Override
    public SmsRecord createStub(Context context, long msgId){
        // Uses the context given to the constructor; the context parameter is ignored.
        return SmsUtils.getMsgDetail2(this.context, msgId, this);
    }

    @Override
    public String getExtraKey(){
        return null;
    }

	@Override
	public int toSlotIndex(int simId) {
		return 0;
	}

	@Override
	public int toSimId(int simCardSlotId) {
		return 0;
	}
}
