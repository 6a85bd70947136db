package com.drarivik.export_jar.util2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every reply carries is_support. Except for unsupportedCommand, result is false whenever the
 * payload is null.
 */
public final class ResponseBuilder {
    public static JSONObject successWithData(JSONArray dataArray) {
        JSONObject resultObj = new JSONObject();
        // True for any non-null array, including an empty one.
        boolean resultVal = dataArray != null;
        try {
            resultObj.put("is_support", true);
            resultObj.put("result", resultVal);
            if (dataArray != null) {
                resultObj.put("data", dataArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj;
    }

    public static JSONObject unsupportedCommand(short cmd) {
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("is_support", false);
            resultObj.put("result", false);
            // Here data holds a message string rather than JSON.
            resultObj.put("data", "phone not support this cmd: " + cmd);
        } catch (Exception ex) {
            // no-op
        }
        return resultObj;
    }

    public static JSONObject successResult(boolean success) {
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("is_support", true);
            resultObj.put("result", success);
        } catch (JSONException e) {
            // no-op
        }
        return resultObj;
    }

    public static JSONObject stringResult(boolean success, String value) {
        JSONObject resultObj = new JSONObject();
        boolean resultFlag = success && value != null;
        try {
            resultObj.put("is_support", true);
            resultObj.put("result", resultFlag);
            // org.json's put with a null value removes the key, so data is absent when value is
            // null.
            resultObj.put("data", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj;
    }

    public static JSONObject jsonResult(boolean success, JSONObject data) {
        JSONObject resultObj = new JSONObject();
        boolean resultFlag = success && data != null;
        try {
            resultObj.put("is_support", true);
            resultObj.put("result", resultFlag);
            // A null data object leaves the key out, and result is then false.
            if (data != null) {
                resultObj.put("data", data);
            }
        } catch (JSONException e) {
            // no-op
        }
        return resultObj;
    }

}
