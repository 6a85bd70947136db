/*
 * Broadcasts packages to every connected MINA session through a single shared instance.
 * CMsgHandler adds each session when it is created and removes it when it closes, and the push
 * methods write the same package object to each session in the list that is still connected. The
 * list is guarded by the instance's lock, so adds, removes and sends do not overlap.
 */
package com.drarivik.export_jar.net_core;

import com.drarivik.export_jar.util2.AppLog.Logger;

import java.util.ArrayList;

import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

public class CMsgPush {
    public static final String TAG = "CMsgPush";

    private static final CMsgPush mInstance = new CMsgPush();

    /**
     * Guarded by this; every read and change happens inside a synchronized method or block.
     */
    private final ArrayList<IoSession> mListSession = new ArrayList<IoSession>();

    public static final CMsgPush getInstance() {
        return mInstance;
    }

    public synchronized void addSession(final IoSession session) {
        if (session != null) {
            mListSession.add(session);
        }
    }

    /**
     * Returns true for any non-null package even when no session is connected. The sequence is
     * replaced with a cookie value before sending, so any sequence already set on the package is
     * lost.
     */
    public boolean pushMsg(final CMsgPackage sendMsg) {
        boolean rlt = true;
        if (sendMsg == null) {
            Logger.debug(TAG, "pushMsg() sendMsg == null");
            rlt = false;
        } else {
            Logger.debug(TAG, "pushMsg() cmd => " + sendMsg.getMsgHeadCmd());
            sendMsg.setMsgHeadSeq(CMsgCookie.getInstance().getCookie());			
			synchronized (this) {
				for (IoSession key : mListSession) {
					if (key != null && key.isConnected()) {
						key.write(sendMsg);
						Logger.info(TAG, "CMsgPush: pushMsg() session.write " + key.getId());
					}
				}
			}
			rlt = true;
        }
        return rlt;
    }

    /**
     * Builds a JSON package with version 1 for the given command and hands it to the other pushMsg
     * overload; returns false without sending when obj is null.
     */
    public boolean pushMsg(final short pushCmd, final JSONObject obj) {
        boolean rlt = true;

        if (obj == null) {
            Logger.debug(TAG, "pushMsg() json == null");
            rlt = false;
        } else {
            CMsgPackage sendMsg = new CMsgPackage();
            sendMsg.setMsgHeadCmd(pushCmd);
            sendMsg.setMsgHeadVer(1);
            sendMsg.setJsonData(obj);
            rlt = pushMsg(sendMsg);
        }
        return rlt;
    }

    public synchronized void removeSession(final IoSession session) {
        if (session != null) {
            mListSession.remove(session);
        }
    }
}
