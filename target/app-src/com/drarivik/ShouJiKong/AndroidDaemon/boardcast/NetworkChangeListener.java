package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

/**
 * Receives one of the NETWORK_TYPE_* constants, only when it differs from the previous
 * APP_NETTYPE.
 */
public interface NetworkChangeListener
{
    public void NetworkChangeNotify(int state);
}
