/*
 * Runs the send side of one connection over a socket. start broadcasts a connected intent, reads
 * the connect type from the connection header, reports it to PcServiceDispatcher, then blocks in
 * runSendLoop. Meanwhile other threads call enqueue to add function-coded messages, which the loop
 * drains one per pass; when the queue is empty, the loop sends a heartbeat pack and sleeps. When
 * the loop ends by exception, start's finally block resets the connect type to -1, reports it
 * again, clears the queue and broadcasts a disconnected intent. The queue is guarded by its own
 * monitor, and running is volatile so every thread sees changes to it.
 */
package com.drarivik.export_jar.util2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.framework.server.tcp.CTcpSocketWrapper;
import com.drarivik.export_jar.main.CMicroService;
import com.drarivik.pcservice.PcServiceDispatcher;

import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;

public final class HeartbeatSender {
    private static final HeartbeatSender instance = new HeartbeatSender();
    private volatile boolean running = false;
    /**
     * -1 means no connection; start sets it from the header and puts it back to -1 when the loop
     * ends.
     */
    private int connectType = -1;
    private Queue<SendRequest> sendQueue = new LinkedList<SendRequest>();

    public static HeartbeatSender getInstance() {
        return instance;
    }

    /**
     * Returns only when running turns false, or throws when a send raises IOException. A closed
     * socket is only logged here.
     */
    private void runSendLoop(Socket socket) throws IOException {
        Logger.debug("CInfiniteSend", "infinite senddata socket:" + socket + " ver = " + CMicroService.getJarVerCode());
        if (socket != null && socket.isClosed()) {
            Logger.debug("CInfiniteSend", "infinite senddata socket is closed!" + socket);
        }
        // One heartbeat pack is built and reused for every idle pass: type 1 and length 0 are
        // written into header bytes 8 and 16.
        SocketPack heartbeatPack = new SocketPack();
        heartbeatPack.setType(1);
        heartbeatPack.setLength(0);
        while (running) {
            SendRequest back = null;
            // Polling under the queue lock keeps this from racing with enqueue and stop; null
            // means the queue is empty.
            synchronized (sendQueue) {
                back = sendQueue.poll();
            }
            if (back == null) {
                try {
                    // The 3000 ms timeout is set before each heartbeat. The 2000 ms sleep spaces
                    // idle heartbeats about two seconds apart plus send time.
                    socket.setSoTimeout(3000);
                    CTcpSocketWrapper.send(socket, heartbeatPack);
                    Thread.sleep(2000);
                } catch (InterruptedException interruptedEx) {
                    // interrupted while idle; keep looping while running
                }
            } else if (socket != null && back != null) {
                // A request with bytes is sent as function code plus data; one without bytes is
                // sent as a header with length 0.
                if (back.data != null) {
                    CommonFun.sendBytes(socket, back.funcCode, back.data);
                } else {
                    CommonFun.sendHeader(socket, back.funcCode, 0);
                }
            }
        }
    }

    /**
     * Clearing under the same lock that enqueue adds under means that, once this has run, no
     * request can land in the queue.
     */
    private void stop() {
        synchronized (sendQueue) {
            running = false;
            sendQueue.clear();
        }
    }

    private void notifyConnectState() {
        PcServiceDispatcher.getInstance().onConnectStateChange(connectType);
    }

    /**
     * Requests are dropped silently while not running. bufferSize is stored only when data is
     * non-null; otherwise it stays 0.
     */
    public synchronized void enqueue(int funcCode, int bufferSize, byte[] data) {
        Logger.debug("CInfiniteSend", "AddQueue() mfunctionCode = " + funcCode + " ver = " + CMicroService.getJarVerCode() + " m_bIsConnect = " + running);
        if (running) {
            SendRequest req = new SendRequest(this);
            req.funcCode = funcCode;
            if (data != null) {
                req.bufferSize = bufferSize;
                req.data = data;
            }
            synchronized (sendQueue) {
                Logger.info("CInfiniteSend", String.format("nFuncCode:%d, nBufferSize:%d", req.funcCode, req.bufferSize) + " ver = " + CMicroService.getJarVerCode());
                // running is checked again under the lock because stop may have run after the
                // first check.
                if (running) {
                    sendQueue.add(req);
                }
            }
        }
    }

    /**
     * Blocks the calling thread for the connection's lifetime and returns false on every path.
     * connHeader must already carry its header bytes, since getConnectType reads offset 20 of
     * them.
     */
    public boolean start(Socket socket, SocketPack connHeader, Context context) {
        Intent intent = new Intent("com.drarivik.ShouJiKong.AndroidDaemon.RecvBroadcast.Conn");
        Bundle bd = new Bundle();
        bd.putBoolean("conn", true);
        intent.putExtras(bd);
        context.sendBroadcast(intent);
        Logger.debug("CInfiniteSend", "heartbeat is start! ver = " + CMicroService.getJarVerCode());
        connectType = connHeader.getConnectType();
        notifyConnectState();
        Logger.debug("CInfiniteSend", "CInfiniteSend: InfiniteSend() --1 m_nConnectType = " + connectType + " ver = " + CMicroService.getJarVerCode());
        // running is set only now, so enqueue calls made before this point are dropped.
        running = true;
        try {
            runSendLoop(socket);
        } catch (Exception exp) {
            Logger.debug("CInfiniteSend", exp.toString() + " ver = " + CMicroService.getJarVerCode());
            return false;
        } finally {
            // A finally block, so listeners see -1 and the disconnected broadcast whether the loop
            // ended normally or by exception.
            connectType = -1;
            notifyConnectState();
            Logger.debug("CInfiniteSend", "CInfiniteSend: InfiniteSend() --2 m_nConnectType = " + connectType + " ver = " + CMicroService.getJarVerCode());
            stop();
            Logger.debug("CInfiniteSend", "heartbeat is done.stop service!");
            Intent in = new Intent("com.drarivik.ShouJiKong.AndroidDaemon.RecvBroadcast.Conn");
            Bundle bund = new Bundle();
            bund.putBoolean("conn", false);
            in.putExtras(bund);
            context.sendBroadcast(in);
        }
        return false;
    }

    public boolean isRunning() {
        return running;
    }

    public int getConnectType2() {
        Logger.debug("CInfiniteSend", "CInfiniteSend: getConnectType() m_nConnectType = " + connectType + " ver = " + CMicroService.getJarVerCode());
        return connectType;
    }

}
