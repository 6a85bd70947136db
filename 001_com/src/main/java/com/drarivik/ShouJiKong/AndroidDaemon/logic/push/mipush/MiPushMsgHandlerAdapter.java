/*
 * Turns an incoming g message into a PushNotice and hands it to one statically held
 * PushStateListener. dispatchMessage calls parseMessage, which works in three steps. First
 * buildTimeJson rewrites the payload from c() so that startTime and endTime are in milliseconds.
 * Then the core fields are parsed and a PushMessage style block is added for actions 10401–10500.
 * Last, the pushid is stamped on the notice. Messages are only delivered after setHandler has
 * installed a listener, otherwise they are dropped. Both synchronized static methods lock the
 * class, so swapping the handler never interleaves with a dispatch.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push.mipush;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushMessage;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushStyle;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushNotice;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushStateListener;
import com.xiaomi.mipush.sdk.g;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米推送消息处理适配器
 */
public class MiPushMsgHandlerAdapter {

	/**
	 * Shared by all callers and null until setHandler runs; while it is null every dispatch
	 * returns false.
	 */
	private static PushStateListener handler = null;
	
	public synchronized static void setHandler(PushStateListener msgHandler) {
		// Logs 1 when a listener is installed and 0 when it is cleared.
		Logger.e("MiPushMsgHandlerAdapter", String.valueOf(msgHandler == null ? 0 : 1));
		handler = msgHandler;
	}
	
	/**
	 * Returns true only when the message parsed and a listener is set; receipt is reported with
	 * the pushid (0 if absent) before the listener runs.
	 */
	public synchronized static boolean dispatchMessage(Context context, g message) {
        if (message == null) {
            return false;
        }
        boolean result = false;
        PushNotice pushmsg = MiPushMsgHandlerAdapter.parseMessage(message);
        if (pushmsg != null && handler != null) {
            MiPushSender.reportReceived(context, pushmsg.getMipushCode());
            handler.onMessage(pushmsg);
            result = true;
        }
        return result;
    }

    public static PushNotice parseMessage(g message) {
        if (message == null) {
            return null;
        }
        PushNotice pushMessage = null;
        // Null when the payload isn't valid JSON, which ends parsing here.
        String pushBody = buildTimeJson(message);
        if (TextUtils.isEmpty(pushBody)) {
            return null;
        }
        pushMessage = buildMessage(pushBody);
        
        if (pushMessage != null) {
        	// pushid is read from the rewritten body, so a missing or non-integer value stores 0.
        	setPushId(pushMessage, MiPushMsgHandlerAdapter.parsePushId(pushBody));
        }
        return pushMessage;
    }

    private static PushNotice buildMessage(String pushBody) {
        if (pushBody == null) {
            return null;
        }
        
        PushNotice pushMessage = null;
        
        // Null when the body fails JSON parsing or a present field has the wrong type.
        PushNotice pushTitle = parseMessageJson(pushBody);
        if (pushTitle == null) {
            return null;
        }
        pushMessage = pushTitle;
        PushMessage info = null;
        int act = pushMessage.getAction();
        // The range is inclusive, e.g. action 10450 gets styling while 10501 does not, and then
        // message and notify info stay unset.
        if (10401 <= act 
        		&& act <= 10500) {
            info = parseStyle(pushBody);
        }
        
        if (info != null) {
            // The full rewritten JSON is stored next to the parsed style.
            pushMessage.setMessage(pushBody);
            pushMessage.setNotifyInfo(info);
        }
        return pushMessage;
    }

    private static void setPushId(PushNotice pushMessage, int pushId) {
        if (pushMessage == null) {
            return;
        }
        pushMessage.setMipushCode(pushId);
    }

    private static PushNotice parseMessageJson(String pushBody) {
        if (pushBody == null) {
            return null;
        }
        PushNotice push = new PushNotice();
        try {
            JSONObject jsonObject = new JSONObject(pushBody);
            
            //设置接收信息的时间
            push.setReceiveTime(System.currentTimeMillis());
            // isNull is true for a missing key and for JSON null, so absent fields keep PushNotice
            // defaults; a present but non-numeric value throws and discards the whole notice.
            if (!jsonObject.isNull("startTime")) {
                long startTime = jsonObject.getLong("startTime");
                push.setStartTime(startTime);
            }
            if (!jsonObject.isNull("endTime")) {
                long endTime = jsonObject.getLong("endTime");
                push.setEndTime(endTime);
            }
            if (!jsonObject.isNull("minVersion")) {
                int versionMin = jsonObject.getInt("minVersion");
                push.setMinVersion(versionMin);
            }
            if (!jsonObject.isNull("maxVersion")) {
                int versionMax = jsonObject.getInt("maxVersion");
                push.setMaxVersion(versionMax);
            }
            if (!jsonObject.isNull("action")) {
                int action = jsonObject.getInt("action");
                push.setAction(action);
            }
            if (!jsonObject.isNull("notice")) {
                String notice = jsonObject.getString("notice");
                push.setNotice(notice);
            }
            
            if (!jsonObject.isNull("title")) {
            	String title = jsonObject.getString("title");
            	push.setTitle(title);
            }
            if (!jsonObject.isNull("displayType")) {
                int displayType = jsonObject.getInt("displayType");
                push.setDisplayType(displayType);
            }
            if (!jsonObject.isNull("insertType")) {
                int insertType = jsonObject.getInt("insertType");
                push.setInsertType(insertType);
            }
        } catch (JSONException e) {
            push = null;
        }
        return push;
    }

    public static PushMessage parseStyle(String pushInfo) {
        PushMessage pushStyleInfo = new PushMessage();
        PushStyle style = new PushStyle();

        try {
            JSONObject jsonObject = new JSONObject(pushInfo);
            // opt methods return 0, false or "" for missing keys instead of throwing, so only
            // invalid JSON reaches the catch; these flags become true for any nonzero int.
            pushStyleInfo.setDelay2g3g(jsonObject.optInt("delay2g3g") != 0 ? true : false);
            pushStyleInfo.setDisplay(jsonObject.optInt("display") != 0 ? true : false);
            pushStyleInfo.setShake(jsonObject.optInt("shake") != 0 ? true : false);
            pushStyleInfo.setRingType(jsonObject.optInt("ringType"));

            style.setStyleType(jsonObject.optInt("styleType"));
            style.setImgUrl(jsonObject.optString("imgUrl"));
            style.setPageAction(jsonObject.optInt("pageAction"));
            style.setWebviewUrl(jsonObject.optString("webviewUrl"));
            // optBoolean yields true only for JSON true or the string "true", so these two flags
            // can differ from the int-based ones above.
            style.setShake(jsonObject.optBoolean("shake"));
            style.setDisplay(jsonObject.optBoolean("display"));
            style.setNewButtonColor(jsonObject.optInt("newButtonColor"));
            style.setNewButtonText(jsonObject.optString("newButtonText"));
        } catch (JSONException e) {
            // Invalid JSON yields null; any other exception is only printed and the partly filled
            // object is still returned.
            pushStyleInfo = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pushStyleInfo != null && style != null) {
            pushStyleInfo.setStyleInfo(style);
        }
        return pushStyleInfo;
    }

    /**
     * Returns 0 for empty input, invalid JSON, a missing or null pushid, or a non-integer value.
     */
    public static int parsePushId(String pushMessage) {
        int pushId = 0;
        if (!TextUtils.isEmpty(pushMessage)) {
            try {
                JSONObject jsonObject = new JSONObject(pushMessage);
                if (!jsonObject.isNull("pushid")) {
                    pushId = jsonObject.getInt("pushid");
                }
            } catch (JSONException e) {
            }
        }
        return pushId;
    }

    private static String buildTimeJson(g message) {
        String json = message.c();
        String res = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            long endTime = jsonObject.optLong("endTime");
            // endTime arrives in seconds; a missing key stays 0.
            endTime = endTime * 1000;
            long now = System.currentTimeMillis();
            //endTime为0时startTime为0，否则startTime取当前时间，但不晚于endTime - 1
            long startTime = endTime == 0 ? 0 : (now < endTime ? now : endTime -1);
            // Example: endTime 1000 s becomes 1,000,000 ms, and if now is past that, startTime is
            // 999,999; both keys are always written, replacing any startTime the payload had.
            jsonObject.putOpt("startTime", startTime);
            jsonObject.putOpt("endTime", endTime);
            res = jsonObject.toString();
        } catch (JSONException e) {
            // res stays null on failure, which parseMessage treats as no message.
            e.printStackTrace();
        }
        return res;
    }
}
