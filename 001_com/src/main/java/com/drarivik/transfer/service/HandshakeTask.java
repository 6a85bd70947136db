/*
 * Serves one accepted TCP connection from a peer during the local-network discovery handshake. The
 * constructor records the socket in the listener's shared clientSockets vector so that
 * ListenerThread.close can shut it, and run removes it again when it finishes. run polls the
 * socket for roughly five seconds and gathers bytes until they parse as one JSON object. It then
 * turns that text into a LanDeviceInfo through the listener, reports any peer other than this
 * device to the listener's callback, and answers that peer with a small JSON status reply.
 */
package com.drarivik.transfer.service;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.DeviceInfo;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.core.bean.LanDeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

class HandshakeTask implements Runnable {

    private Socket socket = null;
    final ListenerThread listener;

    public HandshakeTask(ListenerThread paramListenerThread, Socket paramSocket) {
        this.listener = paramListenerThread;
        this.socket = paramSocket;
        paramListenerThread.clientSockets.add(paramSocket);
    }

    /**
     * Returns true only when the given id equals this device's own id, which lets run ignore a
     * handshake that came from itself; a null id on either side gives false.
     */
    public boolean matchesIdentity(String paramString) {
        boolean bool = false;
        if (paramString != null) {
            String str = DeviceInfo.getDeviceId(KApplication.getInstance().getApplicationContext());
            if (str != null)
                bool = str.equals(paramString);
        }
        return bool;
    }

    /**
     * Serves as the end-of-message test: a partial message fails to parse, so run keeps reading
     * until the gathered text forms a whole JSON object.
     */
    private static boolean isCompleteJson(String paramString) {
        try {
            new JSONObject(paramString);
            return true;
        } catch (JSONException localJSONException) {
            return false;
        }
    }

    public void run() {
        InputStream localInputStream = null;
        OutputStream localOutputStream = null;
        // Counts the remaining polls; with a 100 ms sleep after each unfinished round, 50 rounds
        // give a timeout of about five seconds.
        int i = 50;
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try {
            while (true) {
                localInputStream = this.socket.getInputStream();
                // Checking available keeps read from blocking, so the loop can go on counting
                // toward its timeout; Math.max turns a -1 end-of-stream result into a zero-length
                // write.
                int n = localInputStream.available();
                if (n > 0) {
                    byte[] chunk = new byte[n];
                    received.write(chunk, 0, Math.max(localInputStream.read(chunk), 0));
                }
                // The whole buffer is decoded and parsed again every round, and the first
                // successful parse ends the loop whether or not a peer is reported.
                if ((received.size() > 0) && isCompleteJson(received.toString("utf-8"))) {
                    String str = received.toString("utf-8");
                    LanDeviceInfo localLanDeviceInfo = this.listener.parseDeviceInfo(str);
                    // A null result means the JSON lacked a required key, and in that case neither
                    // a callback nor a reply is sent.
                    if ((localLanDeviceInfo != null) && (!matchesIdentity(localLanDeviceInfo.getDeviceId()))) {
                        synchronized (this)
                        {
                            if ((this.listener.callback != null)) {
                                this.listener.callback.onDeviceFound(localLanDeviceInfo);
                            }
                        }
                        localOutputStream = this.socket.getOutputStream();
                        JSONObject localJSONObject = new JSONObject();
                        // The reply echoes the peer's index, names this device as from and the
                        // peer as to, and is encoded with the platform's default charset.
                        localJSONObject.put("index", localLanDeviceInfo.getType());
                        localJSONObject.put("from", this.listener.service.getIdentify());
                        localJSONObject.put("to", localLanDeviceInfo.getDeviceId());
                        localJSONObject.put("status", "ok");
                        localOutputStream.write(localJSONObject.toString().getBytes());
                    }
                    break;
                }
                if (i-- <= 0) {
                    Logger.error("KDiscovery", "[onReceive] Wait for handshake timeout!!!");
                    localInputStream.close();
                    break;
                } else {
                    try
                    {
                        Thread.sleep(100L);
                    } catch (InterruptedException localThread) {
                    }

                }
            }
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        } finally {
            // Closing either socket stream also closes the socket itself.
            try {
                if (localInputStream != null)
                    localInputStream.close();
                if (localOutputStream != null)
                    localOutputStream.close();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            this.listener.clientSockets.remove(this.socket);
        }
    }
}
