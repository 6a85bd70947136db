package com.drarivik.transfer.common.stat;

import com.drarivik.event.callback.CallbackHolder;
import com.drarivik.event.callback.EventCallback;

import java.util.HashMap;
import java.util.Map;

public class StatReporter {
    
    /**
     * Joins entries as "k=v&k=v" with the trailing '&' removed. Nothing is URL-encoded, order
     * follows map iteration, a null value becomes "null", and an empty map gives "".
     */
    private static String toQueryString(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : map.entrySet()) {
            builder.append(param.getKey()).append("=").append(param.getValue()).append("&");
        }
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }
    
    /**
     * The event is dropped when no callback is registered. The callback receives the query string
     * first and the event id second.
     */
    private static void sendEvent(String id, Map<String, String> params, boolean isNow) {
        EventCallback callback = CallbackHolder.getCallback();
        if (callback != null) {
            callback.onEvent(toQueryString(params), id);
        }
    }
    
    public static void reportRemoveBind(String pcId, long bindTime) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pcid", pcId);
        params.put("bindtime", Long.toString(bindTime));
        sendEvent("mobile_m_rm_bind_pc", params, false);
    }
    
    public static void reportAutoBind(String pcId, long bindTime) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pcid", pcId);
        params.put("bindtime", Long.toString(bindTime));
        sendEvent("mobile_m_bind_auto_conn", params, false);
    }
    
    public static void reportBindResult(boolean result, String pcId, int asktime, int bindsrc) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("result", result ? "1" : "0");
        params.put("pcid", pcId);
        params.put("asktime", Integer.toString(asktime));
        params.put("bindsrc", Integer.toString(bindsrc));
        sendEvent("mobile_m_bind_pc_op", params, false);
    }
    
    public static void reportConnection(String pcId, long bindTime, int connectionType, int opResult) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pcid", pcId);
        params.put("bindtime", Long.toString(bindTime));
        params.put("conntype", Integer.toString(connectionType));
        params.put("opresult", Integer.toString(opResult));
        sendEvent("mobile_m_bind_conn", params, true);
    }
    
    public static void reportWifiScan(String pcId, boolean binded, int scanType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pcid", pcId);
        params.put("binded", binded ? "1" : "0");
        params.put("scantype", Integer.toString(scanType));
        sendEvent("mobile_m_wifi_find_pc", params, true);
    }
    
    /**
     * The byte is widened before formatting, so a value of -1 is reported as "-1".
     */
    public static void reportAccessLimit(byte accessType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_type", Long.toString(accessType));
        sendEvent("mobile_m_fastpass_accesslimit", params, false);
    }
    
    /**
     * Sends an arbitrary event under eventName with the same formatting as the fixed reports.
     */
    public static void reportEvent(Map<String, String> params, String eventName, boolean isNow) {
        sendEvent(eventName, params, isNow);
    }
    
}
