package com.drarivik.ShouJiKongService.server.v1.stub.backup;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BackupResult
{
    public static JSONObject makeResult(int error_code, String error_msg)
    {
        JSONObject result = new JSONObject();

        try
        {
            result.put("result", error_code);
            result.put("message", error_msg);
        }
        catch (JSONException e)
        {
        }

        return result;
    }

    public static JSONObject withResult(JSONObject result, int error_code, String error_msg)
    {
        try
        {
            result.put("result", error_code);
            result.put("message", error_msg);
        }
        catch (JSONException e)
        {
        }

        return result;
    }
}
