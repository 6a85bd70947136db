package com.drarivik.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds every reply in the same JSON shape: "is_support", "result", and an optional "data".
 */
public final class JsonResults {
    public static JSONObject buildResult(boolean isSuccess) {
        JSONObject ret = new JSONObject();

        try {
            // None of these puts can raise JSONException, because the keys are non-null and the
            // values are not numbers, so the empty catch never runs.
            ret.put("is_support", true);
            ret.put("result", isSuccess);

        } catch (JSONException e) {
        }

        return ret;
    }

    public static JSONObject buildResultWithData(boolean isSuccess, JSONObject obj) {
        JSONObject ret = new JSONObject();

        // Missing data always reports failure, and the "data" key is left out.
        isSuccess = isSuccess && obj != null;
        try {
            ret.put("is_support", true);
            ret.put("result", isSuccess);

            if (obj != null) {
                ret.put("data", obj);
            }
        } catch (JSONException e) {
        }

        return ret;
    }

    public static JSONObject buildArrayResult(JSONArray array) {
        JSONObject obj = new JSONObject();

        // The result is true exactly when an array is given. A null array leaves out "data".
        boolean result = (array != null);
        try {
            obj.put("is_support", true);
            obj.put("result", result);

            if (array != null)
                obj.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public static JSONObject buildStringResult(boolean res, String str) {
        JSONObject object = new JSONObject();

        res = res && str != null;
        try {
            object.put("is_support", true);
            object.put("result", res);
            // org.json's put with a null value removes the key, so a null string gives a reply
            // without "data" and with "result" false.
            object.put("data", str);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * This is the only builder that sets "is_support" to false. The command number is included in
     * the message.
     */
    public static JSONObject buildUnsupportedResult(short cmd) {
        JSONObject ret = new JSONObject();

        String data = "phone not support this cmd: " + cmd;
        try {
            ret.put("is_support", false);
            ret.put("result", false);
            ret.put("data", data);

        } catch (Exception e) {

        }

        return ret;
    }
}
