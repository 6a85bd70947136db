package com.drarivik.ShouJiKongService.server;

import android.content.Context;

import com.drarivik.ShouJiKongService.server.v1.SocketServer;
import com.drarivik.ShouJiKongService.server.v2.MinaServer;
import com.drarivik.common.utils.log.Logger;

public class ServerManager {
    public static final String TAG = ServerManager.class
            .getSimpleName();

    /** Address the servers listen on; null (the default) means every interface. */
    public static java.net.InetAddress bindAddress = null;

    Context context = null;

    Thread oldServerThread = null;
    SocketServer oldServer = null;

    Thread newServerThread = null;
    MinaServer newServer = null;

    public ServerManager(Context context) {
        this.context = context;
    }

    /**
     * Starts the socket server at most once. Later calls do nothing while the thread field is set.
     */
    public final synchronized void startOldServer() {
        if (null == oldServerThread) {
            oldServerThread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        oldServer = new SocketServer();
                        oldServer.listen(context);
                    } catch (Exception e) {
                        synchronized (ServerManager.this) {
                            oldServerThread = null;
                        }
                        Logger.error(TAG, "[startOldServer] error=" + e.toString());
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            });
            oldServerThread.start();
        }
    }

    /**
     * Same once-only start for MinaServer, with the same restart rule.
     */
    public final synchronized void startNewServer() {
        if (null == newServerThread) {
            newServerThread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        newServer = new MinaServer(context);
                        newServer.start();
                    } catch (Exception e) {
                        synchronized (ServerManager.this) {
                            newServerThread = null;
                        }
                        Logger.error(TAG, "[startNewServer] error=" + e.toString());
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            });
            newServerThread.start();
        }
    }
}
