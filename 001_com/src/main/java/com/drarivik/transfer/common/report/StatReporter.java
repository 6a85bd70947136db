/*
 * Builds statistics events from field maps and passes them to the event sink held by
 * ServiceHolder. Each public report method fills a map with its fields and calls send. Send turns
 * the map into a key=value string joined by '&', and drops the event when no sink is available.
 */
package com.drarivik.transfer.common.report;

import com.drarivik.service.holder.EventSink;
import com.drarivik.service.holder.ServiceHolder;

import java.util.HashMap;
import java.util.Map;

public class StatReporter {
    /**
     * Keys and values are appended as they are, in HashMap iteration order, so field order is not
     * fixed; e.g. {pcid=a, bindtime=3} may give 'bindtime=3&pcid=a'.
     */
    private static String buildQuery(Map<String,String> data) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String,String> item : data.entrySet()) {
            sb.append(item.getKey() + "=" + item.getValue() + "&");
        }
        // Removes the trailing '&'; an empty map yields an empty string.
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private static void send(String eventName, Map<String,String> data, boolean isRealtime) {
        EventSink eventSink = ServiceHolder.getInstance();
        if (eventSink != null)
        {
            eventSink.report(buildQuery(data), eventName);
        }
    }

    public static void reportUnbind(String pcid, long bindedTime) {
        Map<String, String> data = new HashMap<String,String>();
        data.put("pcid", pcid);
        data.put("bindtime", Long.toString(bindedTime));
        send("mobile_m_rm_bind_pc", data, false);
    }

    public static void reportAutoConnect(String pcid, long bindedTime) {
        Map<String,String> data = new HashMap<String,String>();
        data.put("pcid", pcid);
        data.put("bindtime", Long.toString(bindedTime));
        send("mobile_m_bind_auto_conn", data, false);
    }

    /**
     * The boolean result is sent as '1' or '0'.
     */
    public static void reportBindResult(boolean int_result, String pcid, int asktime, int bind_src) {
        Map<String,String> data = new HashMap<String,String>();
        data.put("result", int_result ? "1" : "0");
        data.put("pcid", pcid);
        data.put("asktime", Integer.toString(asktime));
        data.put("bindsrc", Integer.toString(bind_src));
        send("mobile_m_bind_pc_op", data, false);
    }

    public static void reportConnection(String pcid, long bindedTime, int conntime, int opresult) {
        Map<String,String> data = new HashMap<String,String>();
        data.put("pcid", pcid);
        data.put("bindtime", Long.toString(bindedTime));
        // Sent under the key conntype.
        data.put("conntype", Integer.toString(conntime));
        data.put("opresult", Integer.toString(opresult));
        send("mobile_m_bind_conn", data, true);
    }


    public static void reportWifiScan(String pcid, boolean isbinded, int scanfinish) {
        Map<String,String> data = new HashMap<String,String>();
        data.put("pcid", pcid);
        data.put("binded", isbinded ? "1" : "0");
        data.put("scantype", Integer.toString(scanfinish));
        send("mobile_m_wifi_find_pc", data, true);
    }

    public static void reportAccessLimit(byte access_type) {
        Map<String,String> data = new HashMap<String,String>();
        // The byte is widened and sent as its decimal value, e.g. -1 gives '-1'.
        data.put("access_type", Long.toString(access_type));
        send("mobile_m_fastpass_accesslimit", data, false);
    }

    /**
     * Lets callers send an event with their own name and fields through the same path as the
     * report methods.
     */
    public static void sendRaw(Map<String,String> data, String name, boolean isRealtime) {
        send(name, data, isRealtime);
    }
}
