package com.drarivik.export_jar.framework.server;

import android.content.Context;

import com.drarivik.export_jar.framework.server.http.KHttpServer;
import com.drarivik.export_jar.main.CMicroService;
import com.drarivik.export_jar.net_core.CMinaServer;
import com.drarivik.export_jar.util2.AppLog.Logger;

public class ServerManager {

    public static final int PORT_LISTEN_HTTP = 20206;
    private static final int PORT_LISTEN_OLD = 20204;
    private static final int PORT_LISTEN_NEW = 20205;
    private static final String TAG = "ServerManager";
    /**
     * old deamon thread
     */
    Thread mOldDaemonThread = null;
    /**
     * new deamon thread for mina server
     */
    Thread mNewDaemonThread = null;
    Context mContext;
    CMinaServer mMinaServer = null;
    SocketServer socketServer = null;
    private KHttpServer mHttpServer = null;

    public void setContext(Context ctx) {
        this.mContext = ctx;
    }

    public synchronized void StopServer() {
        Logger.debug("PCServiceJar", "StopServer() old begind ver = "
                + CMicroService.getJarVerCode());

        mOldDaemonThread = null;
        if (socketServer != null) {
            socketServer.StopListen();
            socketServer = null;
        } else {
            Logger.debug("PCServiceJar",
                    "StopServer() spcletServer == null ver = "
                            + CMicroService.getJarVerCode());
        }

        Logger.debug("PCServiceJar", "StopServer() old end ver = "
                + CMicroService.getJarVerCode());

        mNewDaemonThread = null;
        if (mMinaServer != null) {
            mMinaServer.closeServer(mContext);
            mMinaServer = null;
        } else {
            Logger.debug("PCServiceJar",
                    "StopServer() mMinaServer == null ver = "
                            + CMicroService.getJarVerCode());
        }

        Logger.debug("PCServiceJar", "StopServer() new end ver = "
                + CMicroService.getJarVerCode());
        
        if (mHttpServer != null) {
            Logger.debug(TAG, "[StopServer] try to stop http server");
            mHttpServer.stopServer();
            mHttpServer = null;
        }
    }

    public synchronized void startHttpServer(Context context) {
        if (mHttpServer == null) {
            mHttpServer = new KHttpServer(context, PORT_LISTEN_HTTP);
            mHttpServer.startServer();
        }
    }

    public synchronized void startNewServer() {
        if (mNewDaemonThread == null) {
            mNewDaemonThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        Logger.error(TAG, "startNewServer...ing");
                        CMinaServer server = new CMinaServer();
                        synchronized (ServerManager.this) {
                            if (mNewDaemonThread != Thread.currentThread()) {
                                return;
                            }
                            mMinaServer = server;
                        }
                        server.startServer(mContext, PORT_LISTEN_NEW);
                        synchronized (ServerManager.this) {
                            if (mNewDaemonThread != Thread.currentThread()) {
                                server.closeServer(mContext);
                            }
                        }

                    } catch (Exception e) {
                        mNewDaemonThread = null;
                        Logger.logException(TAG, e);
                    } catch (Error e) {
                        e.printStackTrace();
                    }

                }
            });

            mNewDaemonThread.start();
        }
    }

    public synchronized void startOldServer() {
        if (mOldDaemonThread == null) {
            mOldDaemonThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        SocketServer server = new SocketServer(
                                PORT_LISTEN_OLD);
                        synchronized (ServerManager.this) {
                            if (mOldDaemonThread != Thread.currentThread()) {
                                server.StopListen();
                                return;
                            }
                            socketServer = server;
                        }

                        Logger.error(TAG, "socketServer:" + server);

                        server.startListen(mContext);
                        synchronized (ServerManager.this) {
                            if (mOldDaemonThread == Thread.currentThread()) {
                                mOldDaemonThread = null;
                            }
                        }
                    } catch (Exception e) {

                        mOldDaemonThread = null;
                        Logger.error(TAG, "mOldDaemonThread" + e.toString());
                    } catch (Error e) {
                        e.printStackTrace();
                    }

                }
            });
            mOldDaemonThread.start();
        }
    }
}
