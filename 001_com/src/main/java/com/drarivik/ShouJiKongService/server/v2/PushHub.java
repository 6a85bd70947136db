/*
 * Broadcasts server-initiated packets to every connected client session. MsgHandler adds and
 * removes sessions as they are created and closed; pushMessage wraps a JSON object in a Packet,
 * and pushPacket writes that one packet to each session still connected. The session list is
 * guarded by this object's monitor.
 */
package com.drarivik.ShouJiKongService.server.v2;

import java.util.ArrayList;

import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

import com.drarivik.common.utils.LogUtils;

public final class PushHub {

    private static final PushHub instance = new PushHub();

    private final ArrayList<IoSession> sessions = new ArrayList<IoSession>();

    public static final PushHub getInstance() {
        return instance;
    }

    public synchronized final void addSession(IoSession session) {
        if (session == null) {
            return;
        }
        sessions.add(session);
    }

    public synchronized final void removeSession(IoSession session) {
        if (session == null) {
            return;
        }
        sessions.remove(session);
    }

    public final boolean pushMessage(short cmd, JSONObject json) {
        boolean pushResult = false;

        if (json == null) {
            LogUtils.Logger.debug("CMsgPush", "pushMsg() json == null");
        } else {
            Packet sendMsg = new Packet();
            sendMsg.setCmd(cmd);
            // Pushes carry timestamp 1 and, in pushPacket, a subCmd from the shared sequence
            // counter instead of values echoed from a request.
            sendMsg.setTimeStamp(1);
            sendMsg.setJson(json);

            pushResult = pushPacket(sendMsg);
        }

        return pushResult;
    }

    private boolean pushPacket(Packet packet) {
        boolean ret = false;
        if (packet == null) {
            LogUtils.Logger.debug("CMsgPush","pushMsg() sendMsg == null");
        } else {
            // One sequence number per push, shared by every session that receives it.
            short nextSeq = SeqGenerator.getInstance().nextSeq();
            packet.setSubCmd(nextSeq);

            synchronized (this) {
                // Holding the lock during the loop keeps sessions from being added or removed
                // mid-iteration; session.write only queues the packet, so no network I/O happens
                // under the lock.
                for (int i = 0; i < sessions.size(); i++) {
                    IoSession session = sessions.get(i);
                    if ((session != null) && session.isConnected()) {
                        session.write(packet);
                        LogUtils.Logger.info("CMsgPush","CMsgPush: pushMsg() session.write " + session.getId());
                    }
                }
                // True means the push was attempted, not delivered: it is returned even when no
                // session is connected.
                ret = true;
            }
        }
        return ret;
    }
}
