package com.drarivik.export_jar.manager;

import android.content.Context;

import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.net_core.CMsgPush;
import com.drarivik.export_jar.sms.MaxInboxIdTracker;
import com.drarivik.export_jar.sms.SmsBatch;
import com.drarivik.export_jar.sms.provider.SimSlotResolver;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.pcservice.PcServiceDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public final class CMsgPushManager {
    public static boolean pushSmsResult(int msgID, int simSlotIndex, long threadId, long recv) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", msgID);
            jsonObject.put("id", simSlotIndex);
            jsonObject.put("thread_id", threadId);
            jsonObject.put("msg_id", recv);
        } catch (JSONException e) {
        }
        return CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_PUSH_REPLYRES_SMS, jsonObject);
    }

    public static synchronized boolean pushRecvSms(Context context, SmsBatch smsBatch, int from, long addr) {
        boolean pushed = false;
        if (context == null) {
            AppLog.info("tag_sms", "error: CMsgPushManager pushRecvSms() content == null");
        } else if (MaxInboxIdTracker.getInstance().isNewMessage(from, addr)) {
            if (smsBatch == null) {
                smsBatch = SimSlotResolver.getInstance(context).querySms(context, addr);
            }
            if (smsBatch == null) {
                AppLog.info("tag_sms", "error: CMsgPushManager pushRecvSms() get sms data fail");
            } else {
                MaxInboxIdTracker.getInstance().setMaxId(addr);
                JSONObject jsonObject = new JSONObject();
                int simId = -1;
                try {
                    jsonObject.put("nickname", smsBatch.getNickname());
                    jsonObject.put("msg_phone", smsBatch.getAddress());
                    jsonObject.put("content", smsBatch.getContent());
                    jsonObject.put("recvtime", smsBatch.getRecvTime());
                    jsonObject.put("thread_id", smsBatch.getThreadId());
                    jsonObject.put("msg_id", smsBatch.getMsgId());
                    simId = smsBatch.getSimId();
                    SimSlotResolver.getInstance(context).simId = simId;
                    jsonObject.put("sim_id", simId);
                } catch (JSONException e) {
                    AppLog.info("tag_sms", "error: CMsgPushManager pushRecvSms() init json data fail");
                }
                AppLog.info("tag_sms", "CMsgPushManager pushRecvSms() msgId = " + smsBatch.getMsgId() + " address = " + smsBatch.getAddress() + " type = " + (from == 1 ? "intent" : "db") + " simId = " + simId);
                PcServiceDispatcher.getInstance().reportSmsFunUseNum(252);
                pushed = CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_PUSH_RECV_SMS, jsonObject);
            }
        }
        return pushed;
    }

    public static final boolean pushImageInfo(JSONObject jsonObject) {
        return CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_PUSH_GNERATE_THUMNNAIL_PROGRESS, jsonObject);
    }

    public static final boolean pushGenerateVideoThumbnail(JSONObject jsonObject) {
        boolean result = false;
        if (jsonObject == null) {
            AppLog.debug("CMsgPushManager", "pushGenerateVideoThumbnail() json == null");
        } else {
            AppLog.debug("CMsgPushManager", "pushGenerateVideoThumbnail() jsonObject = " + jsonObject.toString() + " cmd = 4359");
            result = CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_VIDEO_GET_THUMNNAIL_RESULT, jsonObject);
        }
        return result;
    }

    public static final boolean pushAddVideoResult(JSONObject jsonObject) {
        if (jsonObject == null) {
            AppLog.debug("CMsgPushManager", "pushAddVideoResult() null return");
            return false;
        }
        AppLog.debug("CMsgPushManager", "pushAddVideoResult() jsonObject = " + jsonObject.toString() + " cmd = 4356");
        return CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_VIDEO_ADD_RESULT, jsonObject);
    }

    public static final boolean pushWeixinImages(JSONObject jsonObject) {
        return CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_PUSH_WEIXIN_IMAGE, jsonObject);
    }

    public static boolean pushImageResult(JSONObject jsonObject) {
        return CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_PUSH_RECOVER_DELETED_IMG_DONE, jsonObject);
    }
}
