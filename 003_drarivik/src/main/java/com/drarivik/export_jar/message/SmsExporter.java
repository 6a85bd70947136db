package com.drarivik.export_jar.message;

import android.content.Context;

import com.drarivik.ShouJiKongService.server.v1.stub.e.SmsInfoSender;

import java.io.IOException;
import java.net.Socket;

/**
 * Old-protocol request 8193 (all SMS): the same request the in-app server answers, so it is
 * handed on to its SmsInfoSender.
 */
public class SmsExporter {
    private static final SmsExporter sInstance = new SmsExporter();

    public static SmsExporter getInstance() {
        return sInstance;
    }

    public void exportSms(Socket socket, Context context) throws IOException {
        SmsInfoSender.getInstance().sendSms(socket, context);
    }
}
