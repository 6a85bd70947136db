/*
 * Routes a JSON request with "job" and "item" strings to one of four backup modules and returns
 * that module's JSON reply. handle() first maps job to query, backup or restore, then maps item to
 * contact, sms, calllog or apk, and only then selects the module and runs the job. A query is
 * answered with the module's getCount(), while backup and restore delegate to the module. Error
 * replies come from BackupResult: 2 for a null request, 4 for an unknown job, 5 for an unknown
 * item, and 3 when a required field is missing.
 */
package com.drarivik.ShouJiKongService.server.v1.stub.backup;

import android.content.Context;

import com.drarivik.common.utils.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackupDispatcher
{
    private static BackupDispatcher instance = null;
    /**
     * Lazily created singleton. The context passed on the first call is the one all four modules
     * keep, and later context arguments are ignored.
     */
    public static BackupDispatcher getInstance(Context context)
    {
        if (null == instance)
        {
            instance = new BackupDispatcher(context);
        }
        
        return instance;
    }

    /**
     * These are final ints initialised with literals, which makes them compile-time constants that
     * the switch statements can use as case labels.
     */
    private final int queryJob = 1;
    private final int backupJob = 2;
    private final int restoreJob = 3;

    private final int contactItem = 1;
    private final int smsItem = 2;
    private final int callLogItem = 3;
    private final int apkItem = 4;

    private ContactsBackup contactBackup = null;
    private CallLogBackup callLogBackup = null;
    private SmsBackup smsBackup = null;
    private ApkBackup apkBackup = null;

    private BackupDispatcher(Context context)
    {
        contactBackup = new ContactsBackup(context);
        callLogBackup = new CallLogBackup(context);
        smsBackup = new SmsBackup(context);
        apkBackup = new ApkBackup(context);
    }

    public final JSONObject handle(JSONObject request)
    {
        JSONObject result = null;
        if (null == request)
        {
            result = BackupResult.makeResult(2, "invalid request!" );
            return result;
        }
        
        Logger.error("PHONE_BACKUP_RESTORE_INPUT", request.toString());

        // Job is checked before item, so a request with both values unrecognised gets code 4,
        // never 5.
        try
        {
            //获取job字段
            int job = -1;
            {
                String jobStr = request.getString("job");

                if (jobStr.equals("query"))
                {
                    job = queryJob;
                }
                else if (jobStr.equals("backup"))
                {
                    job = backupJob;
                }
                else if (jobStr.equals("restore"))
                {
                    job = restoreJob;
                }
                else
                {
                    //无法识别的job字段
                    return BackupResult.makeResult(4, "unknown job");
                }
            }
            //获取item字段
            int item_type = -1;
            {
                String typeStr = request.getString("item");
                if (typeStr.equals("contact"))
                {
                    item_type = contactItem;
                }
                else if (typeStr.equals("sms"))
                {
                    item_type = smsItem;
                }
                else if (typeStr.equals("calllog"))
                {
                    item_type = callLogItem;
                }
                else if (typeStr.equals("apk"))
                {
                    item_type = apkItem;
                }
                else
                {
                    //无法识别的item字段
                    return BackupResult.makeResult(5, "unknown item");
                }
            }

            
            BackupModule module = null;
            switch (item_type)
            {
            case contactItem:
                module = contactBackup;
                break;
            case smsItem:
                module = smsBackup;
                break;
            case callLogItem:
                module = callLogBackup;
                break;
            case apkItem:
                module = apkBackup;
                break;
            default:
                break;
            }

            switch (job)
            {
            case queryJob:
                JSONObject querRet = new JSONObject();
                int count = -1;
                if (null != module)
                {
                    count = module.getCount();
                }
                // The reply keeps count and gains result and message through withResult: for
                // example, {"count":12,"result":0,"message":"ok!"}.
                querRet.put("count", count);
                boolean queryResult = count == -1 ? false : true;

                result = queryResult ? BackupResult.withResult(querRet, 0, "ok!") :
                                       BackupResult.withResult(querRet, 1, "failed!");
                break;
            case backupJob:
                result = null != module ? module.backup() : BackupResult.makeResult(1, "failed!");
                break;
            case restoreJob:
                // Restore needs a "data" object. If it is missing, getJSONObject throws and the
                // catch below answers with code 3 before any module runs.
                JSONObject data = request.getJSONObject("data");
                result = null != module ? module.restore(data) : BackupResult.makeResult(1, "failed!");
                break;
            default:
                break;
            }
        }
        catch (JSONException e)
        {
            Logger.debug("BackupService", e.toString());

            //解析参数错误
            result = BackupResult.makeResult(3, "get item from json failed!");
        }

        return result;
    }
}
