package com.drarivik.ShouJiKongService.server.v2;

import java.io.IOException;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;

public interface CommandHandler {
    Packet handle(short cmd, IoSession session, Packet recvMsg) throws IOException,
            InterruptedException, JSONException;
}
