/*
 * Builds the request URL for one boot configuration by id and parses the JSON reply into a
 * RangeBean. getUrl reads the "id" entry of sendData and appends "boot/<id>.json" to BASE_URL.
 * handleData turns the reply's "data" object into the bean: whether startMainPage is set, one
 * segment of autoStartService, and the id and pkgName echoed from sendData. getIsUseCache returns
 * true, so the base request may answer from its cache.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.RangeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.BaseMsg;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BootConfigRequest extends BaseMsg
{

    public BootConfigRequest(int what, int arg1, HashMap<String, Object> params)
    {
        super(what, arg1, params);
        // Assigned after super(...) returns, so this value is in place once construction ends.
        actionId = 54;
    }

    @Override
    public boolean getIsUseCache()
    {
        return true;
    }

    @Override
    public String getUrl()
    {
        return buildUrl(sendData);
    }

    private String buildUrl(Map<String, Object> m_Params)
    {
        if (m_Params == null)
        {
            return null;
        }
        StringBuilder url = new StringBuilder(UrlConfig.BASE_URL).append("boot/");
        // The id must be stored as an Integer, or the cast throws ClassCastException; for example
        // id 7 gives BASE_URL + "boot/7.json", while a missing id gives -1 and a null URL.
        int id = m_Params.containsKey("id") ? ((Integer) m_Params.get("id")).intValue() : -1;
        if (id == -1)
        {
            return null;
        }
        url.append(id).append(".json");

        return url.toString();
    }

    @Override
    public Object handleData(String responseString)
    {
        return parseBootConfig(responseString);
    }

    private RangeBean parseBootConfig(String response)
    {
        if (response == null || response.length() == 0)
        {
            return null;
        }
        else
        {
            RangeBean info = new RangeBean();
            try
            {
                JSONObject json = new JSONObject(response);
                JSONObject data = json.getJSONObject("data");
                // isNull is true both for a missing key and for JSON null, so in either case end
                // keeps the bean's default.
                if (!data.isNull("startMainPage"))
                {
                    String startMainPage = data.getString("startMainPage");
                    // This makes end a flag: 0 for an empty string, 1 for any non-empty value.
                    if (TextUtils.isEmpty(startMainPage))
                    {
                        info.setEnd(0);
                    }
                    else
                    {
                        info.setEnd(1);
                    }
                }
                if (!data.isNull("autoStartService"))
                {
                    // Only index 1 is used when there is a slash: "a/b" and "a/b/c" both give
                    // label "b", and "a" gives "a"; split drops trailing empty strings, so "a/"
                    // also gives "a".
                    String[] autoStartService = data.getString("autoStartService").split("/");
                    if (autoStartService.length > 1)
                    {
                        info.setLabel(autoStartService[1]);
                    }
                    else
                    {
                        info.setLabel(autoStartService[0]);
                    }
                }
                // Copies the request's own id and package name into the bean, so whoever handles
                // the result can tell which request it answers.
                if (sendData != null && sendData.containsKey("id"))
                {
                    info.setStart((Integer) (sendData.get("id")));
                }
                if (sendData != null && sendData.containsKey("pkgName"))
                {
                    info.setHint((String) (sendData.get("pkgName")));
                }

                return info;
            }
            catch (JSONException e)
            {
                return null;
            }
        }
    }
}
