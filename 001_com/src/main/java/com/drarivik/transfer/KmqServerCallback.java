package com.drarivik.transfer;

public interface KmqServerCallback {
    /**
     * Receives the IKmqServer the event came from.
     */
    void onServerEvent(com.drarivik.transfer.kmq.server.IKmqServer server);
}
