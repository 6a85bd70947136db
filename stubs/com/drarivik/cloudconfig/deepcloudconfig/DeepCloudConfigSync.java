package com.drarivik.cloudconfig.deepcloudconfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the cloud config library's sync with its server. A sync fetches the config
 * document "cms/config/deep_cloud_config.json" from the cloud config server (the setting
 * sjk.cloudcfg.host names it; stubs/server/cloudcfg stands in for it) on a thread of its own,
 * keeps it, and has the manager reload its entries from it. The document is a JSON array of
 * entries {"type": function type, "scene": scene name, "content": {the entry's values}}.
 */
public class DeepCloudConfigSync {
    static final String PATH = "cms/config/deep_cloud_config.json";
    private static final DeepCloudConfigSync instance = new DeepCloudConfigSync();
    /** The last document the server gave, or null before the first sync that succeeded. */
    private volatile String synced;

    public static DeepCloudConfigSync getInstance() {
        return instance;
    }

    public void sync() {
        new Thread("DeepCloudConfigSync") {
            @Override
            public void run() {
                String document = fetch();
                if (document != null) {
                    synced = document;
                    DeepCloudConfigManager.getInstance().refresh();
                }
            }
        }.start();
    }

    String getSynced() {
        return synced;
    }

    private static String fetch() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(System.getProperty("sjk.cloudcfg.host", "http://dl.appstore.example/") + PATH);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
