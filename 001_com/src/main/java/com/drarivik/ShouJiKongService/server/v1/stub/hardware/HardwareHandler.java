package com.drarivik.ShouJiKongService.server.v1.stub.hardware;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.Socket;

/**
 * v1 HARDWARE_INFO requests (0xA000 family): 40961 answers the screen resolution and GL facts
 * that WelcomeActivity's "exam" probe stored in the "hardware" preferences, closed by 0xAFFF.
 */
public class HardwareHandler {
    private static final String TAG = HardwareHandler.class.getSimpleName();
    private static final String[] KEYS = {"resolution", "glVendor", "glRenderer", "glVersion"};

    public static boolean handle(Socket socket, int code, Context context) throws IOException, JSONException {
        if (40961 == code) {
            Logger.debug(TAG, "code => HARDWARE_INFO");
            SharedPreferences sp = context.getSharedPreferences("hardware", Context.MODE_PRIVATE);
            JSONObject json = new JSONObject();
            for (String key : KEYS) {
                json.put(key, sp.getString(key, ""));
            }
            SocketUtils.sendJson(socket, code, 45055, json);
        }
        return false;
    }
}
