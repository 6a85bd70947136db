/*
 * Serves "pull_service" PULL_FILE requests, and only those from the currently active connected
 * device. OnCmdCallback looks up the active device in ConnectionManager and validates the
 * request's seq, act, cmd and device identity against it. It then passes the request to
 * KmqServerReplies.replyPullFile along with that device's IP. Rejected, unknown or failed requests
 * get an invalid-request or unsupported reply rather than no reply.
 */
package com.drarivik.transfer.kmq.server;

import android.text.TextUtils;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.AppLog;
import com.drarivik.transfer.kmq.CmdPacket;
import com.drarivik.transfer.kmq.KmqMessages;
import com.drarivik.transfer.kmq.bean.RequestBaseBean;
import com.drarivik.transfer.transfer.connection.ActiveDevice;
import com.drarivik.transfer.transfer.connection.ConnectionManager;
import com.norlelio.KmqServer;
import com.norlelio.SimpleKmqCallback;

// kmq服务端回调函数, 接受请求消息
public class KmqServerPullServiceHandler extends SimpleKmqCallback {
    private KmqServer server;

    public KmqServerPullServiceHandler(KmqServer server) {
        this.server = server;
    }

    public void register() {
        server.AddCallback("pull_service", this);
    }

    @Override
    public String OnCmdCallback(String req) {
        // Checked before parsing: with no active device, every request is rejected, even a valid
        // one. In that case the request is parsed only to encode the reply.
        ActiveDevice activeDevice = ConnectionManager.getInstance().getActiveDevice(); // 获取当前活动设备
        if(activeDevice == null){
            AppLog.error("KMQS", "[pull] Not active device found");
            return KmqMessages.encodeResponse(KmqMessages.parseRequest(req), KmqServerReplies.buildInvalidRequestReply(null, null));
        }

        String resp = null;
        CmdPacket packet = KmqMessages.parseRequest(req);
        AppLog.debug("KMQS", "[pull] OnCmdCallback req => " + packet.getRequestJson());
        RequestBaseBean baseBean = packet.getRequestBean();
        if (baseBean == null) {
            AppLog.error("KMQS", "[pull] Invalid Request");
            resp = KmqServerReplies.buildInvalidRequestReply(null, null);
        } else if (TextUtils.isEmpty(baseBean.getSeq()) || TextUtils.isEmpty(baseBean.getAct()) || TextUtils.isEmpty(baseBean.getCmd()) || TextUtils.isEmpty(baseBean.getDevIdentity())) {
            AppLog.error("KMQS", "[pull] Missing seq/act/cmd/identity");
            resp = KmqServerReplies.buildInvalidRequestReply(baseBean.getSeq(), baseBean.getCmd());
        } else if (!baseBean.getAct().equals("request")) {
            AppLog.error("KMQS", "[pull] Not request");
            resp = KmqServerReplies.buildInvalidRequestReply(baseBean.getSeq(), baseBean.getCmd());
        } else if (!baseBean.getDevIdentity().equals(activeDevice.getIdentity())) {
            AppLog.error("KMQS", "[pull] Invalid Identity!!! validIdentity=" + activeDevice.getIdentity());
            resp = KmqServerReplies.buildInvalidRequestReply(baseBean.getSeq(), baseBean.getCmd());
        } else {
            try {
                if (baseBean.getCmd().equals("PULL_FILE")) {
                    resp = KmqServerReplies.replyPullFile(KApplication.getInstance(), activeDevice.getDeviceIp(), packet.getRequestJson());
                }
            } catch (Exception e) {
                AppLog.error("KMQS", "[pull] Error=" + e.getMessage());
                resp = KmqServerReplies.buildUnsupportedReply(baseBean.getSeq(), baseBean.getCmd());
            }
        }

        if (resp == null) {
            resp = KmqServerReplies.buildInvalidRequestReply(baseBean.getSeq(), baseBean.getCmd());
        }
        AppLog.debug("KMQS", "[pull] resp => " + resp);
        return KmqMessages.encodeResponse(packet, resp);
    }
}
