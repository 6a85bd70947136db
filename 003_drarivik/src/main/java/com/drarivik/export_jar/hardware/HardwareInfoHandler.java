package com.drarivik.export_jar.hardware;

import android.content.Context;

import com.drarivik.ShouJiKongService.server.v1.stub.hardware.HardwareHandler;

import java.net.Socket;

/**
 * Old-protocol request 40961 (screen and GL facts): the same request the in-app server answers,
 * so it is handed on to its HardwareHandler.
 */
public class HardwareInfoHandler {
    public static boolean handleRequest(Context context, Socket socket) throws Exception {
        return HardwareHandler.handle(socket, 40961, context);
    }
}
