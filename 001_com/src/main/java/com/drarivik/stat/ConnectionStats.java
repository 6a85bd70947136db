/*
 * Accumulates download connection statistics: counters, first and last timestamps, network type, a
 * list of entries and an average speed. It also keeps hit and miss tallies that compare a resolved
 * DNS value against the current host. Callers must set the current host before calling
 * recordHostResult, because results are ignored while it is empty. reset starts a new measurement
 * and clears every field except the average speed.
 */
package com.drarivik.stat;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;

import java.util.ArrayList;

public class ConnectionStats {
    private int count = 0;
    private int networkType = 0;
    private long lastTime = 0;
    private long firstTime = 0;
    private long requestCount = 0;
    private String currentHost = null;
    private int hitCount = 0;
    private int hitCountFiltered = 0;
    private int missCount = 0;
    private int missCountFiltered = 0;

    /**
     * getEntries returns this same list, so changes made through it show up here, and reset
     * empties what callers hold.
     */
    private ArrayList<AppBean2> entries = new ArrayList<AppBean2>();
    private int averageSpeed = 0;

    /** The download's average speed in KB/s. */
    public void setAverageSpeed(int averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void addEntry(AppBean2 entry) {
        this.entries.add(entry);
    }

    /**
     * averageSpeed is left untouched, so a speed set before the reset survives it.
     */
    public void reset() {
        this.entries.clear();
        this.count = 0;
        this.networkType = 0;
        this.lastTime = 0;
        this.firstTime = 0;
        this.requestCount = 0;
        this.currentHost = null;
        this.hitCount = 0;
        this.hitCountFiltered = 0;
        this.missCount = 0;
        this.missCountFiltered = 0;
    }

    public ArrayList<AppBean2> getEntries() {
        return this.entries;
    }

    /**
     * A hit is an exact string match with the current host, and anything else is a miss. The
     * Filtered counters grow only when inFilterList is false. Example: with a host set, a matching
     * call outside the list and a non-matching call inside it give hit 1, hitFiltered 1, miss 1
     * and missFiltered 0.
     */
    public void recordHostResult(String dns, boolean inFilterList) {
        if ((TextUtils.isEmpty(dns)) || (TextUtils.isEmpty(this.currentHost)))
            return;
        if (dns.equals(this.currentHost)) {
            hitCount++;
            if (!inFilterList)
                hitCountFiltered++;
        } else {
            missCount++;
            if (!inFilterList)
                missCountFiltered++;
        }
    }

    public void incrementCount() {
        count++;
    }

    public int getCount() {
        return count;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(long firstTime) {
        // Only the first nonzero value is kept, and later calls are ignored until reset puts
        // firstTime back to 0.
        if (this.firstTime == 0)
            this.firstTime = firstTime;
    }

    public long getRequestCount() {
        return requestCount;
    }

    public void incrementRequestCount() {
        requestCount += 1;
    }

    public String getResolvedHost() {
        String host = NetworkUtils.getUrlHost(currentHost);
        // A host that getUrlHost cannot extract comes back as the text null rather than a null
        // reference.
        return host == null ? "null" : host;
    }

    public void setCurrentHost(String currentHost) {
        this.currentHost = currentHost;
    }

    public int getHitCount() {
        return hitCount;
    }

    public int getHitCountFiltered() {
        return hitCountFiltered;
    }

    public int getMissCount() {
        return missCount;
    }

    public int getMissCountFiltered() {
        return missCountFiltered;
    }
}
