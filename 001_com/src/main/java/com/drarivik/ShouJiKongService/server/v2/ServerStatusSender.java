package com.drarivik.ShouJiKongService.server.v2;

import com.drarivik.common.kinfoc.InfocHelper;

import java.util.HashMap;

/**
 * Reports service status events (connection up/down, SMS sent, received and failed) to the usage
 * statistics: sendStatus at once, report batched with the later ones.
 */
public final class ServerStatusSender {

    public static void sendStatus(int type, int status, int extra) {
        send(type, status, extra, false);
    }

    public static void report(int type, int status, int extra) {
        send(type, status, extra, true);
    }

    private static void send(int type, int status, int extra, boolean delay) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", Integer.toString(type));
        map.put("status", Integer.toString(status));
        map.put("extra", Integer.toString(extra));
        InfocHelper.report(map, "mobile_cs_status", delay);
    }
}
