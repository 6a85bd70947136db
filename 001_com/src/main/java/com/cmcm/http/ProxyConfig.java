package com.cmcm.http;

/**
 * The HTTP proxy that new connections use (the JVM-wide http.proxyHost/http.proxyPort settings):
 * set for a carrier's WAP gateway, cleared for direct connections.
 */
final class ProxyConfig {
    static void setProxy(String host, String port) {
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
    }

    static void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
