package com.drarivik.export_jar.manager;

import android.content.Context;

import com.drarivik.export_jar.framework.server.http.bean.ResponseGetCurrentWifiInfoBean;
import com.drarivik.export_jar.framework.server.http.help.KmqPushHelper;
import com.drarivik.export_jar.net_core.CMsgHandler;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.util2.ResponseBuilder;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.pcservice.PcServiceDispatcher;

import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

public final class WifiCommandHandler implements ReplyHandler {
    private static final String TAG = WifiCommandHandler.class.getSimpleName();
    private static final WifiCommandHandler sInstance = new WifiCommandHandler();
    private Context context;
    private final short[] supportedCmds = new short[]{CMsgPackage.CMD_HEARTBEAT, CMsgPackage.CMD_WIFI_UPDATE, CMsgPackage.CMD_WIFI_CONNECT_INFO, CMsgPackage.CMD_GET_TRUST_INFO, CMsgPackage.CMD_SET_TRUST_INFO, CMsgPackage.CMD_NOTIFY_PC_INFO, CMsgPackage.CMD_GET_CURRENT_WIFI_INFO};

    private WifiCommandHandler() {
    }

    public static WifiCommandHandler getInstance() {
        return sInstance;
    }

    private static CMsgPackage replyWifiConnectInfo(CMsgPackage msg) {
        CMsgPackage reply = new CMsgPackage();
        reply.setMsgHeadCmd(msg.getMsgHeadCmd());
        reply.setMsgHeadSeq(msg.getMsgHeadSeq());
        reply.setMsgHeadVer(msg.getMsgHeadVer());
        boolean isOK = false;
        try {
            JSONObject data = msg.getJsonData();
            if (data != null) {
                if (PcServiceDispatcher.getInstance().notifyWifiConnection(data)) {
                    AppLog.debug(TAG, "CMD_WIFI_CONNECT_INFO ===> PARSE_SUCCESS");
                    isOK = true;
                } else {
                    AppLog.debug(TAG, "CMD_WIFI_CONNECT_INFO ===> PARSE_FAILED");
                }
            }
        } catch (Exception e) {
            AppLog.warn(TAG, "[replyWifiConnectInfo] ERROR=" + e.getMessage());
        }
        reply.setJsonData(ResponseBuilder.successResult(isOK));
        return reply;
    }

    private static CMsgPackage replyGetTrustInfo(CMsgPackage msg) {
        CMsgPackage reply = new CMsgPackage();
        reply.setMsgHeadCmd(msg.getMsgHeadCmd());
        reply.setMsgHeadSeq(msg.getMsgHeadSeq());
        reply.setMsgHeadVer(msg.getMsgHeadVer());
        boolean isTrust = false;
        try {
            JSONObject data = msg.getJsonData();
            if (data != null) {
                String identity = data.getString("devIdentity");
                isTrust = PcServiceDispatcher.getInstance().isTrustInfo(identity);
                AppLog.warn(TAG, "[replyGetTrustInfo] identity[" + identity + "] => " + isTrust);
            }
        } catch (Exception e) {
            AppLog.warn(TAG, "[replyGetTrustInfo] ERROR=" + e.getMessage());
        }
        reply.setJsonData(ResponseBuilder.successResult(isTrust));
        AppLog.warn(TAG, "[replyGetTrustInfo] isTrust=" + isTrust);
        return reply;
    }

    public static void release() {
    }

    private static CMsgPackage replySetTrustInfo(CMsgPackage msg) {
        CMsgPackage reply = new CMsgPackage();
        reply.setMsgHeadCmd(msg.getMsgHeadCmd());
        reply.setMsgHeadSeq(msg.getMsgHeadSeq());
        reply.setMsgHeadVer(msg.getMsgHeadVer());
        boolean isOK = false;
        try {
            JSONObject data = msg.getJsonData();
            if (data != null) {
                PcServiceDispatcher.getInstance().setTrustInfo(data);
                isOK = true;
            }
        } catch (Exception e) {
            AppLog.warn(TAG, "[replySetTrustInfo] ERROR=" + e.getMessage());
        }
        reply.setJsonData(ResponseBuilder.successResult(isOK));
        return reply;
    }

    private static CMsgPackage replyNotifyPCInfo(CMsgPackage msg) {
        CMsgPackage reply = new CMsgPackage();
        reply.setMsgHeadCmd(msg.getMsgHeadCmd());
        reply.setMsgHeadSeq(msg.getMsgHeadSeq());
        reply.setMsgHeadVer(msg.getMsgHeadVer());
        boolean isOK = false;
        try {
            JSONObject data = msg.getJsonData();
            if (data != null) {
                PcServiceDispatcher.getInstance().notifyPCInfo(data);
                isOK = true;
            }
        } catch (Exception e) {
            AppLog.warn(TAG, "[replyNotifyPCInfo] ERROR=" + e.getMessage());
        }
        reply.setJsonData(ResponseBuilder.successResult(isOK));
        return reply;
    }

    private CMsgPackage replyCurrentWifiInfo(CMsgPackage msg) {
        CMsgPackage reply = new CMsgPackage();
        JSONObject json = null;
        reply.setMsgHeadCmd(msg.getMsgHeadCmd());
        reply.setMsgHeadSeq(msg.getMsgHeadSeq());
        reply.setMsgHeadVer(msg.getMsgHeadVer());
        ResponseGetCurrentWifiInfoBean.DataBean data = KmqPushHelper._getCurrentWifiData(this.context);
        if (data != null) {
            try {
                json = new JSONObject();
                json.put("ssid", data.getSsid());
                json.put("bssid", data.getBssid());
                json.put("security", data.getSecurity());
            } catch (Exception e) {
            }
        }
        reply.setJsonData(ResponseBuilder.jsonResult(true, json));
        return reply;
    }

    @Override
    public final CMsgPackage getReply2(short cmd, IoSession session, CMsgPackage msg) {
        if (msg == null) {
            return null;
        }
        switch (cmd) {
            case CMsgPackage.CMD_HEARTBEAT:
                AppLog.debug(TAG, "[getReply] cmd => CMD_HEARTBEAT");
                return new CMsgPackage(msg);
            case CMsgPackage.CMD_WIFI_UPDATE:
                AppLog.debug(TAG, "[getReply] cmd => CMD_WIFI_UPDATE");
                WifiUpdater.getInstance().checkUpdate();
                return null;
            case CMsgPackage.CMD_WIFI_CONNECT_INFO:
                AppLog.debug(TAG, "[getReply] cmd => CMD_WIFI_CONNECT_INFO");
                return replyWifiConnectInfo(msg);
            case CMsgPackage.CMD_GET_TRUST_INFO:
                AppLog.debug(TAG, "[getReply] cmd => CMD_GET_TRUST_INFO");
                return replyGetTrustInfo(msg);
            case CMsgPackage.CMD_SET_TRUST_INFO:
                AppLog.debug(TAG, "[getReply] cmd => CMD_SET_TRUST_INFO");
                return replySetTrustInfo(msg);
            case CMsgPackage.CMD_NOTIFY_PC_INFO:
                AppLog.debug(TAG, "[getReply] cmd => CMD_NOTIFY_PC_INFO");
                return replyNotifyPCInfo(msg);
            case CMsgPackage.CMD_GET_CURRENT_WIFI_INFO:
                AppLog.debug(TAG, "[getReply] cmd => CMD_GET_CURRENT_WIFI_INFO");
                return replyCurrentWifiInfo(msg);
            default:
                return null;
        }
    }

    public final void register(Context context, CMsgHandler cmsgHandler) {
        if (context != null && cmsgHandler != null) {
            this.context = context;
            for (short s : this.supportedCmds) {
                cmsgHandler.registerJsonCmdCallback(s, this);
            }
            WifiUpdater.getInstance().setContext(context);
        }
    }
}
