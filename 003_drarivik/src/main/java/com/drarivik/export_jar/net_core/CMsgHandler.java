/*
 * Dispatches each incoming package from an Apache MINA session to a ReplyHandler registered for
 * its command number, and writes the handler's reply, or an error package, back on the same
 * session. Before any handler runs, the request's JSON must carry an "authkey" value that matches,
 * ignoring case, the string VpStore returns for the context; otherwise a CMD_VERIFY_RESULT package
 * with a numeric failReason goes back instead. Handlers live in two concurrent maps keyed by
 * command, filled through the register methods before or while sessions run. Opening and closing
 * sessions are also reported to the CMsgPush broadcast list and to SessionTracker.
 */
package com.drarivik.export_jar.net_core;

import android.content.Context;

import com.drarivik.export_jar.manager.ReplyHandler;
import com.drarivik.export_jar.manager.SessionTracker;
import com.drarivik.export_jar.util.VpStore;
import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.util2.ResponseBuilder;
import com.drarivik.export_jar.util2.StringUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

public class CMsgHandler implements IoHandler {
    private static final String TAG = "CMsgHandler";
    /**
     * Command-to-handler maps; concurrent because registration and MINA's I/O threads may touch
     * them at the same time. Binary handlers take precedence over JSON handlers on lookup.
     */
    private final ConcurrentHashMap<Short, ReplyHandler> mJsonManager = new ConcurrentHashMap<Short, ReplyHandler>();
    private final ConcurrentHashMap<Short, ReplyHandler> mBinaryManager = new ConcurrentHashMap<Short, ReplyHandler>();
    private Context mContext = null;

    /**
     * Reloaded from VpStore on every message, so a changed key applies to the next request without
     * re-registering anything.
     */
    private String phone_verify_str = "";
    private static final String VERIFY_KEY = "authkey";

    public CMsgHandler(Context context) {
        mContext = context;
    }

    /**
     * Builds a failure reply that echoes the request's command, sequence and version so the peer
     * can match it to its request; returns null if either argument is null, in which case
     * messageReceived writes nothing.
     */
    private CMsgPackage _replyException(final CMsgPackage pkg,
                                              final String desc) {
        CMsgPackage pkgNew = null;

        if ((pkg != null) && (desc != null)) {
            pkgNew = new CMsgPackage();
            pkgNew.setMsgHeadCmd(pkg.getMsgHeadCmd());
            pkgNew.setMsgHeadSeq(pkg.getMsgHeadSeq());
            pkgNew.setMsgHeadVer(pkg.getMsgHeadVer());
            pkgNew.setJsonData(ResponseBuilder.stringResult(false , desc));
        }
        return pkgNew;
    }

    /**
     * Builds a reply that keeps the request's header and carries ResponseBuilder's "unsupported
     * command" body for that command number.
     */
    private CMsgPackage getNotSupportMsgPackage(final CMsgPackage pkg) {
        final CMsgPackage pkgNew = new CMsgPackage();
        final short cmd = pkg.getMsgHeadCmd();

        if (pkg != null) {
            pkgNew.setMsgHeadCmd(cmd);
            pkgNew.setMsgHeadSeq(pkg.getMsgHeadSeq());
            pkgNew.setMsgHeadVer(pkg.getMsgHeadVer());
        }
        pkgNew.setJsonData(ResponseBuilder.unsupportedCommand(cmd));
        return pkgNew;
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
    }

    /**
     * Handles one decoded package: find handler, check authkey, build reply, write it. At most one
     * package is written per message, and none when msg is null.
     */
    @Override
    public void messageReceived(IoSession session, Object msg) {
        final CMsgPackage sendMsg = (CMsgPackage) msg;
        CMsgPackage rlt = null;

        if (sendMsg != null) {
            final short cmd = sendMsg.getMsgHeadCmd();
            ReplyHandler callback = null;
            Logger.debug(TAG, "[messageReceived] cmd=" + cmd);

            // Read before the handler lookup, so an empty stored key fails every registered
            // command with errCode 2.
            phone_verify_str = VpStore.getVpStr(mContext);

            // If a command is registered in both maps, the binary handler wins; it is still
            // checked against the JSON authkey like any other.
            callback = mBinaryManager.get(cmd);
            if (callback == null) {
                callback = mJsonManager.get(cmd);
            }
            if (callback != null) {
                boolean verifyResult = false;
                try {
                    int errCode = 0;
                    JSONObject jsonObj = sendMsg.getJsonData();
                    // Error codes: 1 means no JSON, no authkey field or a blank value; 2 means no
                    // stored key; 3 means the keys differ. For example, "ABC" against stored "abc"
                    // passes because the comparison ignores case.
                    if (jsonObj != null && jsonObj.has(VERIFY_KEY)){
                        String pcStr = jsonObj.getString(VERIFY_KEY);
                        if (StringUtil.isBlank(pcStr)) {
                            Logger.debug(TAG, "messageReceived() verify err == 1");
                            errCode = 1;
                            verifyResult = false;
                        }else {
                            if (StringUtil.isBlank(phone_verify_str)){
                                Logger.debug(TAG, "messageReceived() verify err == 2");
                                errCode = 2;
                                verifyResult = false;
                            }else {
                                if (!pcStr.equalsIgnoreCase(phone_verify_str)) {
                                    Logger.debug(TAG, "messageReceived() verify err == 3");
                                    errCode = 3;
                                    verifyResult = false;
                                }else if (pcStr.equalsIgnoreCase(phone_verify_str)) {
                                    verifyResult = true;
                                }
                            }
                        }
                    }else {
                        Logger.debug(TAG, "messageReceived() verify err == 1");
                        errCode = 1;
                        verifyResult = false;
                    }

                    // Only a verified request reaches the handler; getReply2 may return null, and
                    // then nothing is written.
                    if (verifyResult) {
                        rlt = callback.getReply2(cmd, session, sendMsg);
                    }else {
                        // The failure reply uses the CMD_VERIFY_RESULT command instead of the
                        // request's, but keeps its sequence and version, with a body like
                        // {"failReason":3} wrapped by ResponseBuilder.jsonResult.
                        rlt = new CMsgPackage();
                        rlt.setMsgHeadCmd(CMsgPackage.CMD_VERIFY_RESULT);
                        rlt.setMsgHeadSeq(sendMsg.getMsgHeadSeq());
                        rlt.setMsgHeadVer(sendMsg.getMsgHeadVer());
                        JSONObject jObject = new JSONObject();
                        jObject.put("failReason", errCode);
                        rlt.setJsonData(ResponseBuilder.jsonResult(false , jObject));
                        Logger.debug(TAG, "messageReceived() verify err reply");
                    }
                } catch (Exception e) {
                    // Any exception from JSON access or from the handler is turned into a failure
                    // reply carrying the exception text, so the peer still gets an answer.
                    Logger.error(TAG, e);
                    rlt = _replyException(sendMsg, e.toString());
                }
            } else {
                Logger.debug(TAG, "messageReceived() callback == null");
                rlt = getNotSupportMsgPackage(sendMsg);
            }
            if (rlt != null) {
                session.write(rlt);
            }
        }
    }

    @Override
    public void messageSent(IoSession session, Object message) {
    }

    /**
     * Null callbacks are ignored; registering the same command again replaces the earlier handler.
     */
    public void registerBinaryCmdCallback(short cmd,
                                          ReplyHandler callback) {
        if (callback != null) {
            mBinaryManager.put(cmd, callback);
        }
    }

    /**
     * Same effect as registerJsonCmdCallback: both put into the JSON map.
     */
    public void registerCmdCallback(short cmd, ReplyHandler callback) {
        if (callback != null) {
            mJsonManager.put(cmd, callback);
        }
    }

    public void registerJsonCmdCallback(short cmd,
                                        ReplyHandler callback) {
        if (callback != null) {
            mJsonManager.put(cmd, callback);
        }
    }

    /**
     * Drops the session from the push list so later broadcasts skip it, then tells SessionTracker.
     */
    @Override
    public void sessionClosed(IoSession session) {
        CMsgPush.getInstance().removeSession(session);
        SessionTracker.getInstance().onSessionClosed(mContext, session);
    }

    /**
     * Registered at creation, before sessionOpened, so pushes can reach the session from its
     * start.
     */
    @Override
    public void sessionCreated(IoSession session) {
        CMsgPush.getInstance().addSession(session);
        SessionTracker.getInstance().onSessionOpened(mContext, session);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) {
    }

    @Override
    public void sessionOpened(IoSession session) {
    }

    /**
     * Closes the session at once when the peer shuts its input; sessionClosed then removes it from
     * the push list.
     */
    @Override
    public void inputClosed(IoSession session) {
        session.closeNow();
    }

    /**
     * Both unregister methods remove from the JSON map only; a binary registration for the same
     * command stays in place.
     */
    public void unregisterCmdCallback(short cmd) {
        mJsonManager.remove(cmd);
    }

    public void unregisterJsonCmdCallback(short cmd) {
        mJsonManager.remove(cmd);
    }
}
