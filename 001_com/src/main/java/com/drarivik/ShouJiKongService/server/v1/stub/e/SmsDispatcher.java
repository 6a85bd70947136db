package com.drarivik.ShouJiKongService.server.v1.stub.e;

import android.content.Context;

import com.drarivik.common.utils.log.Logger;

import java.io.IOException;
import java.net.Socket;

public class SmsDispatcher {
    private static final String TAG = SmsDispatcher.class.getSimpleName();

    public static boolean dispatch(Socket socket, int code, Context context) throws IOException {

        if ((code & 0x2001) == 8193) {

            Logger.debug(TAG, "code => SMS_INFO");
            SmsInfoSender.getInstance().sendSms(socket, context);

        }

        return false;
    }
}
