/*
 * Builds the server-to-client push messages for thumbnail progress, video thumbnails, added
 * videos, notifications and SMS events, and sends each through PushHub under a fixed cmd code. The
 * thumbnail, video and notification methods only pass on a non-null JSON object; pushRecvSms also
 * filters by source and id, loads missing SMS data and updates the default SIM before pushing.
 * Each returns PushHub's result, or false when it stops early.
 */
package com.drarivik.ShouJiKongService.server.v2;

import android.content.Context;

import com.drarivik.ShouJiKongService.server.v2.stub.sms.DualSmsManager;
import com.drarivik.ShouJiKongService.server.v2.stub.sms.SmsPushIdManager;
import com.drarivik.ShouJiKongService.server.v2.stub.sms.SmsRecord;
import com.drarivik.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushMessages {

    /**
     * Pushed as cmd 2055; null JSON returns false and sends nothing.
     */
    public static final boolean pushThumbnailProgress(JSONObject jsonObject) {
        boolean ret = false;

        if (jsonObject == null) {
            LogUtils.Logger.debug("CMsgPushManager", "pushGenerateThumbnailProgress() json == null");
        } else {
            ret = PushHub.getInstance().pushMessage((short) 2055, jsonObject);
        }

        return ret;
    }

    public static final boolean pushVideoThumbnail(JSONObject jsonObject) {
        boolean ret = false;
        if (jsonObject == null) {
            LogUtils.Logger.debug("CMsgPushManager", "pushGenerateVideoThumbnail() json == null");
        } else {
            //cmd == 1107H
            LogUtils.Logger.debug("CMsgPushManager", "pushGenerateVideoThumbnail() " + "jsonObject = " + jsonObject.toString() + " cmd = 4359");
            ret = PushHub.getInstance().pushMessage((short) 4359, jsonObject);
        }

        return ret;
    }

    public static final boolean pushAddVideoResult2(JSONObject jsonObject) {
        boolean ret = false;
        if (null == jsonObject) {
            LogUtils.Logger.debug("CMsgPushManager", "pushAddVideoResult() null return");
        } else {
            LogUtils.Logger.debug("CMsgPushManager", "pushAddVideoResult() " + "jsonObject = " + jsonObject.toString() + " cmd = 4356");
            // Pushed as cmd 4356, with the JSON logged first.
            ret = PushHub.getInstance().pushMessage((short) 4356, jsonObject);
        }
        return ret;
    }

    /**
     * Same null rule as the methods above, pushed as cmd 2057.
     */
    public static final boolean pushNotification(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }

        return PushHub.getInstance().pushMessage((short) 2057, jsonObject);
    }

    /**
     * Synchronized on the class, so the push check, the last-id update and the push run as one
     * step for concurrent callers; source 1 is logged as an intent-delivered SMS and any other
     * value as one read from the database.
     */
    public static synchronized boolean pushRecvSms(Context context, SmsRecord sms, int source, long id) {
        LogUtils.Logger.debug("tag_sms", "[pushRecvSms] type=" + source + ", msgId=" + id);

        if (context == null) {
            LogUtils.Logger.info("tag_sms", "[pushRecvSms] ERROR: content == null");
            return false;
        }

        // When SmsPushIdManager reports no push is needed for this source and id, nothing is sent.
        if (!SmsPushIdManager.getInstance().checkNeedPush2(source, id)) {
            return false;
        }

        if (sms == null) {
            // A caller may pass only an id; the record is then loaded through DualSmsManager, and
            // a failed load ends with false.
            sms = DualSmsManager.getInstance(context).createStub(context, id);
        }

        if (sms == null) {
            LogUtils.Logger.info("tag_sms", "[pushRecvSms] ERROR: get sms data fail");
            return false;
        }

        // The id is recorded before the JSON is built and pushed, so it stays stored even if the
        // push then fails.
        SmsPushIdManager.getInstance().setLastId(id);

        JSONObject json = new JSONObject();
        int simId = -1;
        try {
            json.put("nickname", sms.getDisplayName());
            json.put("msg_phone", sms.getAddress());
            json.put("content", sms.getBody());
            json.put("recvtime", sms.getTimestamp());
            json.put("thread_id", sms.getThreadId());
            json.put("msg_id", sms.getMsgId());
            // remember the sim the sms arrived on
            simId = sms.getSimId();
            // This overwrites defaultSimId on the DualSmsManager instance for this context, which
            // affects later code that reads that field.
            DualSmsManager.getInstance(context).defaultSimId = simId;
            json.put("sim_id", simId);
        } catch (JSONException ex) {
            // A JSON failure still pushes whatever fields were added before it; simId then stays
            // -1 in the log if the failure came before it was read.
            LogUtils.Logger.info("tag_sms", "[pushRecvSms] ERROR: init json data fail");
        }

        LogUtils.Logger.info("tag_sms", "[pushRecvSms] msgId = " + sms.getMsgId()
                + " address = " + sms.getAddress() + " type = "
                + (source == 1 ? "intent" : "db")
                + " simId = " + simId);

        // The status report is sent before the push, whatever the push result.
        ServerStatusSender.sendStatus(1, 252, 0);

        return PushHub.getInstance().pushMessage((short) 2306, json);

    }

    /**
     * Pushed as cmd 2308 with result, id, thread_id and msg_id; unlike the methods above it never
     * returns false early.
     */
    public static boolean pushSmsSendResult(int result, int id, long threadId, long msgId) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            json.put("id", id);
            json.put("thread_id", threadId);
            json.put("msg_id", msgId);
        } catch (JSONException ex) {
        }

        return PushHub.getInstance().pushMessage((short) 2308, json);
    }
}
