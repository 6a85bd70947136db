/*
 * Builds and sends the mobile_m_cdn report when run. It combines the URL and error type captured
 * at construction with values read at run time: SDK version, DNS server, network state and the
 * resolved address of the URL's host.
 */
package com.drarivik.stat;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;

import java.util.HashMap;

final class CdnErrorReportTask implements Runnable {
    final String val$url;
    final int val$errType;

    CdnErrorReportTask(String url, int errType) {
        this.val$url = url;
        this.val$errType = errType;
    }

    @Override
    public void run() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", this.val$url);
        params.put("err_type", String.valueOf(this.val$errType));
        params.put("sdk_ver", String.valueOf(SystemInfo.getSdkVersion()));
        String str = NetworkUtils.getDnsServer();

        // A missing DNS server is sent as the literal text null, so the key is always present.
        params.put("new_dns", str == null ? "null" : str);
        params.put("net", String.valueOf(ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext)));
        params.put("cdn_ip", NetworkUtils.resolveHostAddress(NetworkUtils.getUrlHost(this.val$url)));
        // Only the send depends on the application context. The lookups above, including the host
        // resolution, run either way.
        if (DaemonApplication.mContext != null) {
            KInfocHelper.sendReport("mobile_m_cdn", KInfocHelper.toQueryString(params));
        }
    }
}
