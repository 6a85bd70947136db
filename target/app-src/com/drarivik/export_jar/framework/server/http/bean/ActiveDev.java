package com.drarivik.export_jar.framework.server.http.bean;

/**
 * Read-only holder: there are no setters, so ip, identity and name keep whatever the constructor
 * got, null included.
 */
public class ActiveDev {
    private String ip = null;
    private String identity = null;
    private String name = null;

    public ActiveDev(String ip, String identity, String name) {
        this.ip = ip;
        this.identity = identity;
        this.name = name;
    }

    public String getIdentity() {
        return identity;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }
}
