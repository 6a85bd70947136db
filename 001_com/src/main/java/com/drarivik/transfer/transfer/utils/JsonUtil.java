/*
 * Wraps fastjson serialising and parsing so that any Exception or Error is logged at debug level
 * and becomes a null result. toJson and fromJson simply delegate to the two main methods.
 */
package com.drarivik.transfer.transfer.utils;

import com.alibaba.fastjson.JSON;
import com.drarivik.transfer.common.utils.log.Logger;

public class JsonUtil {
    public static String toJsonString(Object obj) {
        String strJson = null;
        try {
            strJson = JSON.toJSONString(obj);
        } catch (Exception e) {
            Logger.d("JsonUtil", "[toString] Exception when invoke JSON.toJSONString => " + e.getMessage());
        } catch (Error e) {
            Logger.d("JsonUtil", "[toString] Error when invoke JSON.toJSONString => " + e.getMessage());
        }
        return strJson;
    }

    public static <T> T parseObject(String strJson, Class<T> clz) {
        T t = null;
        try {
			t = JSON.parseObject(strJson, clz);
		} catch (Exception e) {
			Logger.d("JsonUtil", "[parseObject] Exception when invoke JSON.parseObject => " + e.getMessage());
		} catch (Error e) {
			Logger.d("JsonUtil", "[parseObject] Error when invoke JSON.parseObject => " + e.getMessage());
		}
        // A null result here cannot be told apart from a parse failure logged above.
        return t;
    }

    public static String toJson(Object obj) {
        return toJsonString(obj);
    }

    public static <T> T fromJson(String strJson, Class<T> clz) {
        return parseObject(strJson, clz);
    }
}
