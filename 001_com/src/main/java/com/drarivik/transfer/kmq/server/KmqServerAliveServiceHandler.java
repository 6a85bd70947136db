/*
 * Registers itself as the "alive_service" command callback on a KmqServer once register is called.
 * Each request is only logged.
 */
package com.drarivik.transfer.kmq.server;

import com.drarivik.transfer.common.utils.log.Logger;
import com.norlelio.KmqServer;
import com.norlelio.SimpleKmqCallback;

public class KmqServerAliveServiceHandler extends SimpleKmqCallback
{

    private KmqServer server;

    public KmqServerAliveServiceHandler(KmqServer kmqserver)
    {
        server = kmqserver;
    }

    public void register()
    {
        server.AddCallback("alive_service", this);
    }

    @Override
    public String OnCmdCallback(String request)
    {
        Logger.i("KMQS", (new StringBuilder()).append("[alive] OnCmdCallback req => ").append(request).toString());
        // Returns no response payload for any request.
        return null;
    }
}
