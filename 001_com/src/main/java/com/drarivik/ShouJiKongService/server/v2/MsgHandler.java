/*
 * Dispatches each decoded Packet to a CommandHandler chosen by its cmd and writes the reply on the
 * same session. Every known command must carry a JSON "authkey" that matches, ignoring case, the
 * key read from VerifyStore for that message; otherwise a cmd-16 failure packet with a numeric
 * failReason is sent and the handler is not run. Session creation and closing are forwarded to
 * PushHub, which keeps the session list used for pushes, and to SessionTracker, which counts
 * connections.
 */
package com.drarivik.ShouJiKongService.server.v2;

import android.content.Context;

import com.drarivik.ShouJiKongService.checksum.VerifyStore;
import com.drarivik.common.utils.JsonResults;
import com.drarivik.common.utils.LogUtils;
import com.drarivik.common.utils.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

public final class MsgHandler implements IoHandler {

    /**
     * Handlers keyed by cmd; registering again for the same cmd replaces the earlier handler.
     */
    private final ConcurrentHashMap<Short, CommandHandler> defaultHandlers = new ConcurrentHashMap<Short, CommandHandler>();
    /**
     * Looked up before defaultHandlers, so a callback for a cmd takes precedence over its default
     * handler.
     */
    private final ConcurrentHashMap<Short, CommandHandler> callbacks = new ConcurrentHashMap<Short, CommandHandler>();

    private Context context = null;
    /**
     * Overwritten from VerifyStore on every received message; empty until the first one.
     */
    private String authKey = "";

    public MsgHandler(Context context) {
        this.context = context;
    }

    /**
     * A null handler is ignored, leaving any existing entry for that cmd in place.
     */
    public final void registerHandler(short cmd, CommandHandler handler) {
        if (handler == null) {
            return;
        }
        defaultHandlers.put(cmd, handler);
    }

    public final void registerCallback(short cmd, CommandHandler handler) {
        if (handler == null) {
            return;
        }
        callbacks.put(cmd, handler);
    }

    @Override
    public final void sessionCreated(IoSession session) {
        // Each created session is added to PushHub here and removed in sessionClosed, so pushes
        // reach only sessions between these two events.
        PushHub.getInstance().addSession(session);
        SessionTracker.getInstance().onSessionOpened(context, session);
    }

    @Override
    public final void sessionOpened(IoSession session) {
    }

    @Override
    public final void sessionClosed(IoSession session) {
        PushHub.getInstance().removeSession(session);
        SessionTracker.getInstance().onSessionClosed(context, session);
    }

    @Override
    public final void sessionIdle(IoSession session, IdleStatus status) {
    }

    @Override
    public final void exceptionCaught(IoSession session, Throwable cause) {
    }

    @Override
    public final void messageReceived(IoSession session, Object msg) {
        Packet recvMsg = (Packet) msg;
        Packet sendMsg = null;

        if (recvMsg != null) {
            short cmd = recvMsg.getCmd();
            LogUtils.Logger.debug("CMsgHandler","[messageReceived] cmd=" + cmd);
            // Reading the key for each message means a key changed elsewhere applies to the next
            // request without restarting the server.
            authKey = VerifyStore.getPcVerifyStr2(context);

            boolean verifyOK = false;
            int errCode = 0;
            boolean isVerifyChecked = false;

            // A cmd found in neither map gets the unsupported reply below, without any auth check.
            CommandHandler callback = callbacks.get(cmd);
            if (null == callback) {
                callback = defaultHandlers.get(cmd);
            }

            if (callback != null) {
                try {
                    JSONObject req = recvMsg.getJson();
                    // A packet with no JSON body, or JSON without authkey, fails with errCode 1
                    // through the else branch below.
                    if (req != null && req.has("authkey")) {
                        isVerifyChecked = true;
                        String authKeyStr = req.getString("authkey");
                        // failReason codes: 1 for a missing or blank client key, 2 when no key is
                        // stored, 3 for a mismatch; e.g. a client key "abcd" against a stored
                        // "ABCD" passes.
                        if (StringUtils.isBlank(authKeyStr)) {
                            errCode = 1;
                            verifyOK = false;
                            LogUtils.Logger.debug("CMsgHandler", "messageReceived() verify err == " + errCode);
                        }else {
                            if (StringUtils.isBlank(authKey)) {
                                errCode = 2;
                                verifyOK = false;
                                LogUtils.Logger.debug("CMsgHandler", "messageReceived() verify err == " + errCode);
                            } else {
                                if (!authKeyStr.equalsIgnoreCase(authKey)) {
                                    errCode = 3;
                                    verifyOK = false;
                                    LogUtils.Logger.debug("CMsgHandler", "messageReceived() verify err == " + errCode);
                                } else {
                                    if (authKeyStr.equalsIgnoreCase(authKey)) {
                                        errCode = 0;
                                        verifyOK = true;
                                    }
                                }
                            }
                        }
                    } else {
                        isVerifyChecked = true;
                        errCode = 1;
                    }
                    if (isVerifyChecked) {
                        if (verifyOK) {
                            sendMsg = callback.handle(cmd, session, recvMsg);
                        } else {
                            // The failure reply always uses cmd 16 rather than the request's cmd,
                            // but echoes the request's subCmd and timestamp.
                            sendMsg = new Packet();
                            sendMsg.setCmd((short) 16);
                            sendMsg.setSubCmd(recvMsg.getSubCmd());
                            sendMsg.setTimeStamp(recvMsg.getTimeStamp());

                            JSONObject jsonRet = new JSONObject();
                            jsonRet.put("failReason", errCode);
                            sendMsg.setJson(JsonResults.buildResultWithData(false, jsonRet));
                            LogUtils.Logger.debug("CMsgHandler", "messageReceived() verify err reply");
                        }
                    } else {
                        sendMsg = callback.handle(cmd, session, recvMsg);
                    }
                } catch (Exception e) {
                    // Any exception from the handler or from reading the JSON becomes a reply with
                    // the request's cmd, subCmd and timestamp and the exception text, so a failing
                    // command still gets an answer.
                    LogUtils.Logger.logException("CMsgHandler", e);
                    String errMsg = e.toString();
                    if ((recvMsg != null) && (errMsg != null)) {
                        sendMsg = new Packet();
                        sendMsg.setCmd(recvMsg.getCmd());
                        sendMsg.setSubCmd(recvMsg.getSubCmd());
                        sendMsg.setTimeStamp(recvMsg.getTimeStamp());
                        sendMsg.setJson(JsonResults.buildStringResult(false, errMsg));
                    } else {
                        sendMsg = null;
                    }
                }
            } else {
                // Unknown cmd: the reply echoes cmd, subCmd and timestamp and carries the
                // unsupported result for that cmd.
                LogUtils.Logger.debug("CMsgHandler", "messageReceived() callback == null");

                sendMsg = new Packet();
                short clientCmd = recvMsg.getCmd();
                if (recvMsg != null) {
                    sendMsg.setCmd(clientCmd);
                    sendMsg.setSubCmd(recvMsg.getSubCmd());
                    sendMsg.setTimeStamp(recvMsg.getTimeStamp());
                }
                sendMsg.setJson(JsonResults.buildUnsupportedResult(clientCmd));
            }
            // A handler that returns null sends nothing back.
            if (sendMsg != null) {
                session.write(sendMsg);
            }
        }
    }

    @Override
    public final void messageSent(IoSession session, Object message) {
    }

    @Override
    public final void inputClosed(IoSession session) {
        // When the client shuts its sending side, the whole session is closed at once, which in
        // turn fires sessionClosed.
        session.closeNow();
    }
}
