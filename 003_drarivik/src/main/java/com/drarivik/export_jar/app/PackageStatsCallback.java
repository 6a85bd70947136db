package com.drarivik.export_jar.app;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.drarivik.export_jar.media.bean.AppSizeInfo;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.util2.ResponseBuilder;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects one package's sizes for a PackageSizeQuery; when every package asked for has answered,
 * replies to the request with {"app_size_list": [...]} on its session.
 */
final class PackageStatsCallback extends IPackageStatsObserver.Stub {
    private final PackageSizeQuery query;
    private final IoSession session;
    private final CMsgPackage request;

    PackageStatsCallback(PackageSizeQuery query, IoSession session, CMsgPackage request) {
        this.query = query;
        this.session = session;
        this.request = request;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        JSONArray list = null;
        synchronized (query.results) {
            AppSizeInfo info = new AppSizeInfo();
            info.pkgName = stats.packageName;
            if (succeeded) {
                info.codeSize = stats.codeSize;
                info.dataSize = stats.dataSize;
                info.cacheSize = stats.cacheSize;
                info.extCodeSize = stats.externalCodeSize;
                info.extDataSize = stats.externalDataSize;
                info.extCacheSize = stats.externalCacheSize;
                info.appSize = stats.codeSize + stats.dataSize + stats.cacheSize;
            }
            query.results.add(info);
            if (query.results.size() == query.requestCode) {
                list = new JSONArray();
                for (AppSizeInfo result : query.results) {
                    list.put(result.toSummaryJson());
                }
            }
        }
        if (list != null) {
            try {
                CMsgPackage reply = new CMsgPackage();
                reply.setMsgHeadCmd(request.getMsgHeadCmd());
                reply.setMsgHeadSeq(request.getMsgHeadSeq());
                reply.setMsgHeadVer(request.getMsgHeadVer());
                reply.setJsonData(ResponseBuilder.jsonResult(true, new JSONObject().put("app_size_list", list)));
                session.write(reply);
            } catch (JSONException e) {
                // the reply cannot be built; the PC's request times out
            }
        }
    }
}
