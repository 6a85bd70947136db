/*
 * Reads typed values for a scene out of JSON config entries held by DeepCloudConfigManager, and
 * falls back to the caller's default whenever the lookup, the parsing or the key fails. Each
 * getter calls findConfig to pick one entry, parses its content as a JSONObject and reads the
 * named attribute. Any exception is swallowed, so callers such as PromoManager can pass a current
 * value as the default and get it back unchanged on failure.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.promo;

import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigManager;

import java.util.List;

import org.json.JSONObject;

public class CloudConfigReader {
    public static String getString(String scene, String attr, String defaultValue) {
        String val = defaultValue;
        
        try {
            ConfigInfo info = findConfig(scene, attr);
            JSONObject obj = new JSONObject(info.getContent());
            // Passing null as the fallback tells a missing key apart from a present one, so only a
            // missing key keeps defaultValue.
            String v = obj.optString(attr, null);
            if (v != null) {
                val = v;
            }
        } catch (Exception e) {
            
        }
        
        return val;
    }
    
    public static boolean getBoolean(String scene, String attr, boolean defaultValue) {
        boolean val = defaultValue;
        
        try {
            ConfigInfo info = findConfig(scene, attr);
            JSONObject obj = new JSONObject(info.getContent());
            String v = obj.optString(attr, null);
            if (v != null) {
                // Only the text "0", in any case, gives false; any other present value gives true,
                // and a missing key keeps defaultValue.
                val = !v.equalsIgnoreCase("0");
            }
        } catch (Exception e) {
            
        }
        
        return val;
    }
    
    public static int getInt(String scene, String attr, int defaultValue) {
        int val = defaultValue;
        
        try {
            ConfigInfo info = findConfig(scene, attr);
            JSONObject obj = new JSONObject(info.getContent());
            val = obj.optInt(attr, defaultValue);
        } catch (Exception e) {
            
        }
        
        return val;
    }
    
    public static long getLong(String scene, String attr, long defaultValue) {
        long val = defaultValue;
        
        try {
            ConfigInfo info = findConfig(scene, attr);
            JSONObject obj = new JSONObject(info.getContent());
            val = obj.optLong(attr, defaultValue);
        } catch (Exception e) {
            
        }
        
        return val;
    }
        
    /**
     * With several entries for the scene, the first whose JSON has attr wins, otherwise the first
     * entry; a single entry is returned without checking attr. A null or empty list throws, and
     * the getters turn that into their default. A malformed entry throws out of the loop, so the
     * getter also returns its default.
     */
    private static ConfigInfo findConfig(String scene, String attr) throws Exception {
        List<ConfigInfo> list = DeepCloudConfigManager.getInstance().getConfigs(2, scene);
        if (list == null) {
            throw new Exception("No config");
        }
        
        if (list.size() <= 0) {
            throw new Exception("No config");
        }
        
        if (list.size() > 1) {
            for (ConfigInfo info : list) {
                JSONObject obj = new JSONObject(info.getContent());
                if (obj.has(attr)) {
                    return info;
                }
            }
            
            // 都找不到指定attr，返回第一个
            return list.get(0);
        } else {
            return list.get(0);
        }
    }
}
