package com.drarivik.ShouJiKongService.server.v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarivik.common.utils.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * Other threads add packets from anywhere; the connection thread drains them to the socket.
 * Packets are accepted only while a client is connected.
 */
public final class InfiniteSender {
    private static final InfiniteSender instance = new InfiniteSender();
    private volatile boolean connected = false;
    private int connectType = -1;
    /**
     * Used only as a monitor for wait and notifyAll; its permits are never taken.
     */
    private Semaphore signal = new Semaphore(1);
    private Queue<SendItem> queue = new LinkedList();

    public static final InfiniteSender getInstance() {
        return instance;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    /**
     * Sends under the fixed function code 12306.
     */
    public final void sendJson(JSONObject json) {
        if (json != null) {
            byte[] byteBuff = null;
            String strTmp = json.toString();
            if (strTmp != null) {
                try {
                    byteBuff = strTmp.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                if (byteBuff != null) {
                    enqueue(12306, byteBuff.length, byteBuff);
                }
            }
        }
    }

    /**
     * Drops the item when no client is connected, so nothing sent before startInfiniteSend is
     * kept. A null buffer queues a header-only packet.
     */
    public final synchronized void enqueue(int nFunctionCode, int nBufferSize, byte[] byteBuffer) {
        Logger.debug("CInfiniteSend", "[AddQueue] nFunctionCode=" + nFunctionCode + ", m_bIsConnect=" + this.connected + ", nBufferSize:" + nBufferSize);
        if (this.connected) {
            SendItem item = new SendItem(this);
            item.functionCode = nFunctionCode;
            if (byteBuffer != null) {
                item.bufferSize = nBufferSize;
                item.buffer = byteBuffer;
            }
            synchronized (this.queue) {
                if (this.connected) {
                    this.queue.add(item);
                }
            }
            synchronized (this.signal) {
                this.signal.notifyAll();
            }
        }
    }

    /**
     * Blocks the calling thread for the whole connection and always returns false. connectType
     * comes from word 5 of the login packet. The connected broadcast is sent first and the
     * disconnected one only after the state is reset.
     */
    public final boolean startInfiniteSend(Socket socket, SocketPack loginPack, Context context) {
        broadcastConnectionState(context, true);
        this.connectType = loginPack.getWord5();
        Logger.debug("CInfiniteSend", "[InfiniteSend] m_nConnectType = " + this.connectType);
        this.connected = true;
        try {
            sendLoop(socket);
        } catch (Exception e) {
            Logger.debug("CInfiniteSend", "[InfiniteSend] error=" + e.toString());
        } finally {
            Logger.debug("CInfiniteSend", "[InfiniteSend] socket disconnected");
            this.connectType = -1;
            // Cleared so that packets queued for a lost client are not sent to the next one.
            synchronized (this.queue) {
                this.connected = false;
                this.queue.clear();
            }
        }
        broadcastConnectionState(context, false);
        return false;
    }

    /**
     * Returns at once if the socket is already closed.
     */
    private void sendLoop(Socket socket) throws IOException {
        if (socket != null && socket.isClosed()) {
            Logger.debug("CInfiniteSend", "[sendDataLoop] socket closed!");
        } else {
            while (this.connected) {
                SendItem item;
                synchronized (this.queue) {
                    item = this.queue.poll();
                }
                if (item == null) {
                    // Elapsed time is measured because notifyAll from enqueue ends the wait early.
                    // In that case the loop polls again instead of pinging.
                    long nBegin = System.currentTimeMillis();
                    synchronized (this.signal) {
                        try {
                            this.signal.wait(2000);
                        } catch (InterruptedException e) {
                        }
                    }
                    // nothing queued for 2 seconds: send a keep-alive packet
                    if (System.currentTimeMillis() - nBegin >= 2000) {
                        // The keep-alive is function code 1 with an empty body.
                        SocketPack pingPack = new SocketPack();
                        pingPack.setWord2(1);
                        pingPack.setWord4(0);
                        // The 3-second timeout applies to the shared socket, so it also affects
                        // anyone reading from it.
                        socket.setSoTimeout(3000);
                        CTcpSocketWrapper.sendPacket(socket, pingPack);
                    }
                } else if (socket != null && item != null) {
                    if (item.buffer != null) {
                        SocketUtils.sendWithHeader(socket, item.functionCode, item.buffer);
                    } else {
                        SocketUtils.sendHeaderWithLength(socket, item.functionCode, 0);
                    }
                }
            }
        }
    }

    /**
     * The state travels in the boolean extra "conn".
     */
    private static void broadcastConnectionState(Context context, boolean connected) {
        Intent intent = new Intent("com.drarivik.ShouJiKongService.action.CONNECTION_CHANGED");
        Bundle b = new Bundle();
        b.putBoolean("conn", connected);
        intent.putExtras(b);
        context.sendBroadcast(intent);
    }
}
