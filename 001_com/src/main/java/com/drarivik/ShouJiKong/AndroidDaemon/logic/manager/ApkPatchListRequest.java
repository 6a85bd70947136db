/*
 * Fetches incremental-update (patch) details for a caller-supplied list of apps and turns the
 * server's JSON into AppDetail records. A caller first hands over the app list with setAppList,
 * then calls fetchPatchList, which stores the submit URL and starts the inherited NetworkTask. The
 * overrides supply the URLs, timeouts and a no-cache setting. parseResponse later passes the
 * response body, together with the stored list, to parseAppList. The list set through setAppList
 * is the state shared between the call and the parse, so it must be set before the response is
 * parsed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppLog;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.DownloadCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.NetworkTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppDetail;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * apk列表获取类.
 */
public class ApkPatchListRequest extends NetworkTask
{
    /**
     * URL passed to fetchPatchList; returned by getSubmittedUrl and kept apart from the fixed
     * address that getUrl builds.
     */
    private String url = null;
    /**
     * Apps whose patch data is wanted; set by setAppList and read when the response is parsed, so
     * it decides which packages are picked out of the reply.
     */
    private  ArrayList<AppInfo2> appList = null;
    
    /**
     * 获取更新包列表
     * 
     * @param callback
     * @param requestId
     * @param patchListUrl
     */
    public void fetchPatchList(DownloadCallback callback, int requestId,String patchListUrl)
    {
        // Stored before execute so that getSubmittedUrl already has it when the task runs.
        url = patchListUrl;
        execute(callback, false, requestId, null);
    }

    /*
     * 返回地址.
     */
    @Override
    public String getUrl()
    {
        // Always the base server address plus the fixed name apkListNewPatch.json, whatever URL
        // was passed to fetchPatchList.
        return buildApkListUrl();
    }

    /**
     * 构建请求url.
     * 
     * @return
     */
    private String buildApkListUrl()
    {
        StringBuilder builder = new StringBuilder(ServerConfig.baseUrl);
        builder.append("apkListNewPatch.json");
        return builder.toString();
    }

    /**
     * 提交请求时的url.
     */
    @Override
    public String getSubmittedUrl()
    {
        return url;
    }

    /**
     * 请求方法.
     */
    @Override
    public int getMethod()
    {
        return 1;
    }

    @Override
    public int getPriority()
    {
        return 1;
    }

    /**
     * 连接超时30s.
     */
    @Override
    public int getConnectTimeout()
    {
        return 30000;
    }

    /**
     * 读等待超时30s.
     */
    @Override
    public int getReadTimeout()
    {
        return 30000;
    }
    
    /**
     * 不支持Cache
     */
    @Override
    public boolean isCacheable()
    {
        return false;
    }

    /**
     * 处理服务器返回的信息.
     * 
     * @param rsp
     * @param isFromcache
     * @return
     */
    @Override
    public Object parseResponse(Response rsp, boolean isFromcache)
    {
        // Stays null unless the response is flagged as from cache and has content, so callers must
        // handle a null result.
        ArrayList<ArrayList<AppDetail>> list = null;
        if (isFromcache)
        {
            String dataBuffer = rsp.getContent();
            if (dataBuffer == null)
            {
                // A null body is only logged, and the method returns null.
                AppLog.Logger.debug("HttpManager", "data is error!:",rsp.getContent());
            }
            else
            {
                // Parses against the list stored by setAppList, so that list decides which
                // packages come back.
                list = parseAppList(dataBuffer,appList);
            }
        }
        return list;
    }
    
    /**
     * 设置list
     * 
     * @param rspStr
     */
    public void setAppList(ArrayList<AppInfo2> rspStr)
    {
        // Only the reference is stored; the list must be set before the response is parsed, since
        // parseAppList reads its size.
        appList = rspStr;
    }

    /**
     * 解析json
     * 
     * @param response
     * @param realAppList
     * @return
     */
    public ArrayList<ArrayList<AppDetail>> parseAppList(String response,
            ArrayList<AppInfo2> realAppList)
    {
        // Holds one single-element inner list per matched package, in the order of realAppList;
        // for example, realAppList [a, b, c] with matching data for a and c yields [[A], [C]].
        ArrayList<ArrayList<AppDetail>> appList = new ArrayList<ArrayList<AppDetail>>();
        try
        {
            // A malformed body goes to the JSONException handler, which logs it and returns
            // whatever entries were added before the failure (empty if this top-level parse
            // fails).
            JSONObject obj = new JSONObject(response);

            JSONObject data = null;

            // A missing or JSON-null data member leaves data null, which gives only an error log
            // and an empty result.
            if (!obj.isNull("data"))
            {
                data = obj.getJSONObject("data");
            }
            if (data == null)
                AppLog.Logger.error("HttpManager", "not data:" + response);
            else
            {
                // Walks the requested apps rather than the keys of data, so packages the server
                // sends but the caller did not ask for are ignored.
                for (int i = 0; i < realAppList.size(); ++i)
                {
                    String pkItem = realAppList.get(i).getPkname();
                    // Packages absent from data are skipped without an entry.
                    if (!data.isNull(pkItem))
                    {
                        JSONObject item = data.getJSONObject(pkItem);

                        AppDetail entity = new AppDetail();
                        ArrayList<AppDetail> tempList = new ArrayList<AppDetail>();
                        if (!item.isNull("pkname"))
                        {
                            entity.setPkname(item.getString("pkname"));
                        }
                        // The entry is kept only if its own pkname equals the key it was found
                        // under; a missing or different name drops it before any other field is
                        // read.
                        if (entity.getPkname() == null
                                || !pkItem.equals(entity.getPkname()))
                            continue;
                        // Each optional field is copied only when present and non-null, so absent
                        // fields keep the AppDetail defaults; a present value of the wrong type
                        // throws JSONException and ends the whole parse.
                        if (!item.isNull("id"))
                        {
                            entity.setId(item.getInt("id"));
                        }
                        if (!item.isNull("name"))
                        {
                            entity.setName(item.getString("name"));
                        }
                        
                        if (!item.isNull("lastUpdateTime"))
                        {
                            entity.setLastUpdateTime(item
                                    .getString("lastUpdateTime"));
                        }
                         
                        if (!item.isNull("version"))
                        {
                            entity.setVersion(item.getString("version"));
                        }
                        if (!item.isNull("catalog"))
                        {
                            // The int is narrowed to short, so values outside the short range wrap
                            // around; minsdkversion below is handled the same way.
                            entity.setCatalog((short) item
                                    .getInt("catalog"));
                        }
                        if (!item.isNull("size"))
                        {
                            entity.setSize(item.getInt("size"));
                        }
                        if (!item.isNull("downloadUrl"))
                        {
                            entity.setDownloadUrl(item
                                    .getString("downloadUrl"));
                        }
                        if (!item.isNull("logoUrl"))
                        {
                            entity.setLogoUrl(item.getString("logoUrl"));
                        }
                        if (!item.isNull("updateInfo"))
                        {
                            entity.setUpdateInfo(item
                                    .getString("updateInfo"));
                        }

                        if (!item.isNull("minsdkversion"))
                        {
                            entity.setmMinsdkVersion((short) item
                                    .getInt("minsdkversion"));
                        }
                        if (!item.isNull("versionCode"))
                        {
                            entity.setVersionCode(item
                                    .getLong("versionCode"));
                        }
                        if (!item.isNull("signatureSha1"))
                        {
                            entity.setSignatureSha1(item
                                    .getString("signatureSha1"));
                        }
                        if (!item.isNull("officialSigSha1"))
                        {
                            entity.setOfficialSigSha1(item
                                    .getString("officialSigSha1"));
                        }
                        if (!item.isNull("downloadRank"))
                        {
                            entity.setDownloadRankInt(item
                                    .getInt("downloadRank"));
                        }
                        if (!item.isNull("marketName"))
                        {
                            entity.setMarketname(item
                                    .getString("marketName"));
                        }

                        // 增量更新信息
                        if (!item.isNull("patchLoadUrl"))
                        {
                            // The server sends a relative patch name, which gets a fixed download
                            // base prefixed before it is stored.
                            entity.setPatchLoadUrl("http://downloads.example/patch/" + item.getString("patchLoadUrl"));
                        }
                        if (!item.isNull("patchSize"))
                        {
                            entity.setPatchSize(item.getInt("patchSize"));
                        }

                        if (!item.isNull("fromMd5"))
                        {
                            entity.setFromMD5(item.getString("fromMd5"));
                        }
                        if (!item.isNull("fromSize"))
                        {
                            entity.setOldSize(item.getInt("fromSize"));
                        }
                        if (!item.isNull("maxPatchSize"))
                        {
                            entity.setMaxPatchSize(item.getInt("maxPatchSize"));
                        }
                        // The key is read as spelled, descreption, so it has to match the server's
                        // key exactly.
                        if (!item.isNull("descreption"))
                        {
                            entity.setDescription(item.getString("descreption"));
                        }
                        if (!item.isNull("subCatalog"))
                        {
                            entity.setSubCatalog(item.getInt("subCatalog"));
                        }
                        // Runs for every matched package, so the global setting ends up with the
                        // value of the last matched entry, or that entry's default when it had no
                        // maxPatchSize.
                        AppSettings.setMaxPatchSize(entity.getMaxPatchSize());

                        // 市场对应的appid
                        if (!item.isNull("marketAppId"))
                        {
                            entity.setmMarketAppId(item.getInt("marketAppId"));
                        }

                        // Each inner list holds just this one entry.
                        tempList.add(entity);
                        appList.add(tempList);
                    }
                }
            }

        }
        catch (JSONException e)
        {
            AppLog.Logger
                    .error("HttpManager", "JSON exception:" + response);
        }
        return appList;
    }
}
