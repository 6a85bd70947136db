/*
 * Wraps fastjson parsing and serialization so that any Exception or Error the library raises is
 * logged as a warning and turned into a null result instead of reaching the caller.
 */
package com.drarivik.export_jar.util;

import com.alibaba.fastjson.JSON;
import com.drarivik.export_jar.util2.AppLog.Logger;

public final class JsonUtil {
    
    /**
     * 将一个json字符串转为一个Object类型
     */
    public static <T> T parseObject(String json, Class<T> cls) {
        // Stays null when parsing throws, so callers must handle null.
        T value = null;
        try {
            value = JSON.parseObject(json, cls);
        } catch (Exception e) {
            Logger.warn("JsonUtil", "[parseObject] Exception when invoke JSON.parseObject => " + e.getMessage());
        } catch (Error err) {
            Logger.warn("JsonUtil", "[parseObject] Error when invoke JSON.parseObject => " + err.getMessage());
        }
        
        return value;
    }
    
    
    /**
     * 将对象转为json字符串类型
     */
    public static String toJsonString(Object object) {
        // null here means serialization threw.
        String json = null;
        try {
            json = JSON.toJSONString(object);
        } catch (Exception e) {
            Logger.warn("JsonUtil", "[toString] Exception when invoke JSON.toJSONString => " + e.getMessage());
        } catch (Error err) {
            Logger.warn("JsonUtil", "[toString] Error when invoke JSON.toJSONString => " + err.getMessage());
        }
        
        return json;
    }
}
