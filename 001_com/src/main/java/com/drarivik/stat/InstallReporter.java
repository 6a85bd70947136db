package com.drarivik.stat;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the steps of one app's download and install (a step code and its values) and sends
 * them: record keeps a step, report keeps it and sends the steps so far as one install record.
 */
public class InstallReporter {
    private final String packageName;
    private final String appName;
    private final byte type;
    private final List<String> records = new ArrayList<String>();
    private boolean systemInstall;
    /** How the app is installed: 1 by the system installer, 2 silently. */
    public int installType;

    public InstallReporter(String packageName, String appName, byte type) {
        this.packageName = packageName;
        this.appName = appName;
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The recorded steps, "step:value,value" joined by '|'. */
    public synchronized String getRecords() {
        StringBuilder sb = new StringBuilder();
        for (String record : records) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(record);
        }
        return sb.toString();
    }

    public void setSystemInstall(boolean systemInstall) {
        this.systemInstall = systemInstall;
    }

    public synchronized void record(String step, String... values) {
        StringBuilder sb = new StringBuilder(step).append(':');
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        records.add(sb.toString());
    }

    public void report(String step, String... values) {
        record(step, values);
        KInfocHelper.sendReport("mobile_m_install", "pkname=" + packageName + "&appname=" + appName + "&type=" + type
                + "&installtype=" + installType + "&system=" + (systemInstall ? 1 : 0) + "&step=" + step
                + "&steps=" + getRecords());
    }

    public void reportDetail(String step, String value, String detail, String extra) {
        report(step, value, detail, extra);
    }

    public void reportValue(String step, String key, String value) {
        report(step, key, value);
    }
}
