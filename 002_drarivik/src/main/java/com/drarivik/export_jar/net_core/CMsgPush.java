/*
 * Broadcasts command messages to every registered MINA session that is still connected, through
 * one shared singleton. Sessions are added and removed under the instance lock, and the send loop
 * takes the same lock, so the list never changes while it is walked. A JSON payload is wrapped
 * with its command and version 1, then stamped with a CMsgCookie sequence number before being
 * written.
 */
package com.drarivik.export_jar.net_core;

import com.drarivik.export_jar.util.log.Log2;

import java.util.ArrayList;

import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

public class CMsgPush {
    public static final String TAG = "CMsgPush";
    private static final CMsgPush mInstance = new CMsgPush();
    /**
     * Holds non-null sessions only; duplicates are kept, so a session added twice receives each
     * push twice.
     */
    private final ArrayList<IoSession> mListSession = new ArrayList<IoSession>();


    public static final CMsgPush getInstance() {
        return mInstance;
    }


    public synchronized void addSession(IoSession session) {
        if (session != null) {
            mListSession.add(session);
        }
    }


    public synchronized void removeSession(IoSession session) {
        if (session != null) {
            mListSession.remove(session);
        }
    }


    public boolean pushMsg(short cmd, JSONObject json) {
        boolean isOK = false;

        if (json == null) {
            Log2.debug(TAG, "pushMsg() json == null");
        } else {
            CMsgPackage sendMsg = new CMsgPackage();
            //此处 sendMsg 填充部分字段
            sendMsg.setMsgHeadCmd(cmd);
            sendMsg.setMsgHeadVer(1);
            sendMsg.setJsonData(json);
            isOK = pushMsg(sendMsg);
        }

        return isOK;
    }


    public boolean pushMsg(CMsgPackage sendMsg) {
        boolean isOK = false;

        if (sendMsg == null) {
            Log2.debug(TAG, "pushMsg() sendMsg == null");
        } else {
            Log2.debug(TAG, "pushMsg() cmd => " + sendMsg.getMsgHeadCmd());
            // Set before sending, so true means only that a package was given; it stays true even
            // if no session is connected or the loop throws.
            isOK = true;

            try {
                //此处 sendMsg 填充部分字段
                int seq = CMsgCookie.getInstance().getCookie();
                sendMsg.setMsgHeadSeq(seq);

                synchronized (this) {
                    for (IoSession session : mListSession) {
                        if (session != null && session.isConnected()) {
                            session.write(sendMsg);
                            Log2.info(TAG, "CMsgPush: pushMsg() session.write " + session.getId());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isOK;
    }

}
