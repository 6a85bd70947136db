package com.drarivik.stat;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one InstallReporter per app being downloaded and installed (by package name) or per
 * named flow (the keys below), so each step of the flow is recorded on the same reporter.
 */
public class ReportManager {
    public static final String GLOBAL = "global";
    public static final String DEFAULT_PKNAME = "default";
    public static final String REPORT_TYPE = "report";
    public static final String AUTO_INSTALLER = "auto_installer";
    public static final String PATCH_REPORT_KEY = "patch";
    public static final String defaultTag = "tag";

    private static final ReportManager instance = new ReportManager();

    private final Map<String, InstallReporter> reporters = new HashMap<String, InstallReporter>();

    public static ReportManager getInstance() {
        return instance;
    }

    /** A new reporter for the key, replacing any earlier one. */
    public synchronized InstallReporter createReporter(String key, String appName, byte type) {
        InstallReporter reporter = new InstallReporter(key, appName, type);
        reporters.put(key, reporter);
        return reporter;
    }

    /** The key's reporter, or null when none was created. */
    public synchronized InstallReporter getReporter(String key) {
        return reporters.get(key);
    }

    /** The key's reporter, created when there is none yet. */
    public synchronized InstallReporter getReporter(String key, String appName, byte type) {
        InstallReporter reporter = reporters.get(key);
        return reporter != null ? reporter : createReporter(key, appName, type);
    }
}
