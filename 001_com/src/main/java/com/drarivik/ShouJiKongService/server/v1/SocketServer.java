/*
 * Accepts client connections on TCP port 20204 and hands each one to a ClientHandler on a cached
 * thread pool. The handlers keep the clients vector of sessions being served. The constructor
 * binds the socket and creates the pool; listen then blocks its calling thread in an accept loop
 * until stopped is set.
 */
package com.drarivik.ShouJiKongService.server.v1;

import android.content.Context;

import com.drarivik.ShouJiKongService.server.ServerManager;
import com.drarivik.common.utils.LogUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketServer
{
    public static final String TAG = SocketServer.class.getSimpleName();

    private volatile boolean stopped;
    private volatile boolean listening;
    private ServerSocket serverSocket;
    private ExecutorService executor;
    /**
     * A synchronized Vector, since every pool thread adds and removes its own session.
     */
    Vector<ClientSession> clients;

    public SocketServer() {
        this.stopped = false;
        this.listening = false;
        this.serverSocket = null;
        this.executor = null;

        this.clients = new Vector<ClientSession>();
        try
        {
            LogUtils.Logger.debug(TAG, new StringBuilder().append("[SocketServer] listen on port ").append(20204).toString());
            // Backlog 50, bound to ServerManager.bindAddress. If binding fails, the exception is
            // printed and serverSocket stays null, which listen checks for.
            this.serverSocket = new ServerSocket(20204, 50, ServerManager.bindAddress);
            this.serverSocket.setReuseAddress(true);
            this.executor = Executors.newCachedThreadPool();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void listen(Context context) {
        // listening stays set after the loop ends, so any later call returns at once.
        if ((this.stopped) || (this.listening)) {
            return;
        }
        if (this.serverSocket == null) {
            LogUtils.Logger.error(TAG, "[startListen] Empty server!!!");
            return;
        }
        this.listening = true;
        try {
            do {
                LogUtils.Logger.debug(TAG, "[startListen] wait accept!");
                Socket socket;
                try {
                    socket = this.serverSocket.accept();
                } catch (IOException e) {
                    // An accept failure ends the loop only when the server was stopped or its
                    // socket closed; otherwise it is logged and accept is tried again.
                    if (this.stopped || this.serverSocket.isClosed()) {
                        throw e;
                    }
                    LogUtils.Logger.debug(TAG, "[startListen] accept error=" + e.getMessage());
                    continue;
                }
                if (socket != null) {
                    // A connection accepted after stop is closed without being served, and listen
                    // returns.
                    if (this.stopped) {
                        socket.close();
                        LogUtils.Logger.debug(TAG, "[startListen] server had been stopped[1] ... break now");
                        return;
                    }

                    LogUtils.Logger.debug(TAG, "[startListen] execute to receive data");
                    this.executor.execute(new ClientHandler(this, socket, context));
                }
            }while (!this.stopped);

            LogUtils.Logger.debug(TAG, "[startListen] server had been stopped[2] ... break now");
        } catch (Exception e) {
            LogUtils.Logger.debug(TAG, "[startListen] error=" + e.getMessage());
        }
    }
}
