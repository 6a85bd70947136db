/*
 * On its own thread, adds the resolved address of host to the caller's map under ping_ip, then
 * sends the map as the mobile_m_url_connection report. Resolution happens only for types 2 and 3;
 * other types send the text null.
 */
package com.drarivik.stat;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;

import java.util.Map;

final class UrlConnectionReportThread extends Thread {
    final int val$type;
    final String val$host;
    final Map val$params;

    UrlConnectionReportThread(int type, String host, Map params) {
        this.val$type = type;
        this.val$host = host;
        this.val$params = params;
    }

    @Override
    public void run() {
        String str = null;

        if ((this.val$type == 2) || (this.val$type == 3)) {
            str = NetworkUtils.resolveHostAddress(this.val$host);
        }
        this.val$params.put("ping_ip", str == null ? "null" : str);
        KInfocHelper.sendReport("mobile_m_url_connection", KInfocHelper.toQueryString(this.val$params));
    }
}
