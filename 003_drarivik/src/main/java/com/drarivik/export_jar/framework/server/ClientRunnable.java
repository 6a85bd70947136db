package com.drarivik.export_jar.framework.server;

import android.content.Context;

import com.drarivik.export_jar.util2.AppLog.Logger;

import java.net.Socket;

class ClientRunnable implements Runnable
{
    final SocketServer server;
    private final String TAG = "clientRunnable";
    private Context mContext = null;
    private Socket socket = null;

    public ClientRunnable(final SocketServer srv, final Socket newSock,
            final Context ctx)
    {
        this.server = srv;
        this.mContext = null;
        this.socket = null;
        
        this.socket = newSock;
        mContext = ctx;
    }

    @Override
    public void run()
    {
        Logger.debug(TAG, "Run() start handle the acceptsocket!");

        final ConnShunter cshunter = new ConnShunter(socket);

        try
        {
            server.allConnShuntList.add(cshunter);

         
            cshunter.WaitSvr(mContext);

        }
        catch (Exception ex)
        {
            Logger.error(TAG, "run() ex = " + ex.getMessage());
        }
        finally
        {
            if ( cshunter.isCloseSocket() )
            {
                cshunter.CloseConn();
            }
            server.allConnShuntList.remove(cshunter);
        }

        Logger.debug(TAG, "run() have handled acceptsocket!");
    }
}
