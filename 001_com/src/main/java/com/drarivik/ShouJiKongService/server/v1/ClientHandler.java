/*
 * Runs one accepted connection on a pool thread. It wraps the socket in a ClientSession and keeps
 * that session in the server's shared clients vector while it is served. The finally block takes
 * it out again whether handling ended normally or by an exception.
 */
package com.drarivik.ShouJiKongService.server.v1;

import android.content.Context;

import com.drarivik.common.utils.LogUtils;

import java.net.Socket;

final class ClientHandler
        implements Runnable
{
    final SocketServer server;
    private Socket socket = null;
    private Context context = null;

    public ClientHandler(SocketServer server, Socket socket, Context context) {
        this.server = server;
        this.context = context;
        this.socket = socket;
    }

    @Override
    public final void run()
    {
        LogUtils.Logger.debug(SocketServer.TAG, "[run] handle begin");
        ClientSession client = new ClientSession(this.socket);
        try {
            this.server.clients.add(client);

            client.handle(this.context);
        }
        catch (Exception e) {
            LogUtils.Logger.error(SocketServer.TAG, new StringBuilder().append("[run] error=").append(e.getMessage()).toString());
        }
        finally {
            // close is skipped once stop() has cleared the session's running flag.
            if (client.isRunning()) {
                client.close();
            }
            this.server.clients.remove(client);
        }
        LogUtils.Logger.debug(SocketServer.TAG, "[run] handle end");
    }
}
