/*
 * Fetches a DNS value from a diagnostic page in up to two synchronous steps and keeps it in static
 * fields shared by every caller. The first request goes to the default URL, where an iframe
 * address is extracted and stored in url. The second request therefore takes the other branch,
 * which scrapes the DNS text and fills cachedDns and lastFetchTime. notifyEnd is the entry point:
 * it answers from the cache while it is fresh, and otherwise queries, retrying once from the
 * default URL.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;

public class LdnsDiagRequest extends HttpTask {

	public static String url = "http://ns.pb.cachecn.net/fast_tools/fetch_ldns_diag_client.php";
	public static String cachedDns = null;
	public static long lastFetchTime = 0;

	private static LdnsDiagRequest instance = null;

	/**
	 * Returns the single shared instance, creating it on the first call.
	 */
	public static synchronized LdnsDiagRequest notifyStart() {
		if (instance == null) {
			synchronized (LdnsDiagRequest.class) {
				if (instance == null) {
					instance = new LdnsDiagRequest();
				}
			}
		}

		return instance;
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public int getConnectTimeout() {
		return 10000; // 10 seconds
	}

	@Override
	public int getReadTimeout() {
		return 10000; // 10 seconds
	}

	@Override
	public int getResponseType() {
		return 0;
	}

	@Override
	public int getMethod() {
		return 0;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

	@Override
	public Object handleResponse(Response response, boolean cached) {

		Object output = null;

		if (cached) {
			final String jsonData = response.getStringData();
			if (jsonData == null) {
				Logger.debug("HttpManager", "data is error!:",
						response.getStringData());
				output = null;
			} else {
				// The branch depends on the current URL. The default URL yields 1 if an iframe
				// address was found, any other URL yields 2 if the DNS text was found, and 0 means
				// nothing matched.
				if (url.equals("http://ns.pb.cachecn.net/fast_tools/fetch_ldns_diag_client.php")) {
					String iframeSrc = extractIframeSrc(jsonData);
					if (iframeSrc != null) {
						output = 1;
					} else {
						output = 0;
					}
				} else {
					String dnsStr = extractDns(jsonData);
					if (dnsStr != null) {
						output = 2;
					} else {
						output = 0;
					}
				}

			}
		}
		return output;

	}

	private String extractIframeSrc(String jsonData) {
		String iframeSrc = null;
		int iframeSrcStart = jsonData.indexOf("iframe src=");
		// The value starts 12 characters after the match, one past the 11-character marker. For
		// iframe src="X", the text up to the next quote, X, is taken and becomes the new url.
		int iframeSrcEnd = jsonData.indexOf("\"", iframeSrcStart + 12);
		if (iframeSrcStart >= 0 && iframeSrcEnd >= 0) {
			iframeSrc = jsonData.substring(iframeSrcStart + 12, iframeSrcEnd);
			url = iframeSrc;
		}

		return iframeSrc;
	}

	private String extractDns(String jsonData) {
		String dnsStr = null;
		int keywordStart = jsonData.indexOf("您的DNS");
		// The keyword must be found past position 0. The value is the text between the next '>' at
		// least 12 characters after the keyword and the following '<', so ...>X< gives X.
		if (keywordStart > 0) {
			int dnsStart = jsonData.indexOf(">", keywordStart + 12);
			if (dnsStart > 0) {
				int dnsEnd = jsonData.indexOf("<", dnsStart);
				if (dnsEnd > 0) {
					dnsStr = jsonData.substring(dnsStart + 1, dnsEnd);
					cachedDns = dnsStr;
					lastFetchTime = System.currentTimeMillis();
				}
			}
		}
		return dnsStr;
	}

	private void buildRequest() {
		// Resets the inherited sent field before each sendSync call in queryDns.
		sent = false;
	}

	private void resetUrl() {
		url = "http://ns.pb.cachecn.net/fast_tools/fetch_ldns_diag_client.php";
	}

	// the cached DNS stays valid for 2 minutes
	private boolean isCacheExpired() {

		// lastFetchTime starts at 0, so the first check always counts as expired.
		if (System.currentTimeMillis() - lastFetchTime >= 2 * 60 * 1000) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isDefaultUrl() {
		if (url.equals("http://ns.pb.cachecn.net/fast_tools/fetch_ldns_diag_client.php")) {
			return true;
		} else {
			return false;
		}
	}

	private String queryDns() {
		int ret = -1;

		//# First, we request the current url, which yields the iframe src or the DNS.
		buildRequest();
        Response response = sendSync(false, 0, null);
		if (response != null && ResponseCode.Succeed == response.getResponseCode() && response.getResult() != null) {

			ret = (Integer) response.getResult();
			// if we got the iframe src, we send a new url to fetch DNS
			if (ret == 1) {// iframe src
				buildRequest();
				response = sendSync(false, 0, null);
				if (response != null && ResponseCode.Succeed == response.getResponseCode()
						&& response.getResult() != null) {
					ret = (Integer) response.getResult();
				}
			}
			// Only a final result of 2 returns cachedDns. A page without the expected text yields
			// null.
			if (ret == 2 && cachedDns != null) {
				return cachedDns;
			}
		}

		return null;
	}
	public String notifyEnd() {
		if (!isCacheExpired()) {
			return cachedDns;
		} else {
			String dns = queryDns();
			if (dns == null) {
				// A retry happens only when the URL had moved to an iframe address. Resetting the
				// URL sends that retry back to the default page.
				if (!isDefaultUrl()) {
					resetUrl();
					return queryDns();
				} else {
					return null;
				}
			}
			return dns;
		}
	}
}
