/*
 * Exports the device call log to JSON and re-inserts entries from such a document. backup() wraps
 * buildCallLogs() with result 0, or returns code 10 on a JSON error, and getCount() counts cursor
 * rows in a separate query. restore() first calls loadKnownDates() to fill knownDates with the
 * date of every current call-log row. It then inserts each backup entry whose date is not in that
 * set and reports how many entries were restored and skipped.
 */
package com.drarivik.ShouJiKongService.server.v1.stub.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.drarivik.common.utils.log.Logger;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallLogBackup extends BackupResult implements BackupModule
{
    /**
     * Shared between restore() and loadKnownDates(). It is cleared and refilled at the start of
     * each restore().
     */
    HashSet<Long> knownDates = new HashSet<Long>();

    private Context context;

    public CallLogBackup(Context context)
    {
        this.context = context;
    }

    private JSONObject buildCallLogs() throws JSONException
    {
        JSONObject result = new JSONObject();
        JSONArray data = new JSONArray();
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        try
        {
            if (null != cursor)
            {
                // Column indexes are looked up once before the loop, so each row is read by index.
                int indexId = cursor.getColumnIndex(Calls._ID);
                int indexNumber = cursor.getColumnIndex(Calls.NUMBER);
                int indexType = cursor.getColumnIndex(Calls.TYPE);
                int indexDate = cursor.getColumnIndex(Calls.DATE);    
                int indexName = cursor.getColumnIndex(Calls.CACHED_NAME);
                int indexDuration = cursor.getColumnIndex(Calls.DURATION);
                while (cursor.moveToNext())
                {
                    long id = cursor.getLong(indexId);
                    String number = cursor.getString(indexNumber);        
                    int type = cursor.getInt(indexType);
                    long date = cursor.getLong(indexDate);
                    String name = cursor.getString(indexName);
                    long duration = cursor.getLong(indexDuration);

                    JSONObject calllog = new JSONObject();
                    // _id is exported, but restore() never reads it back.
                    calllog.put("_id", id);
                    calllog.put("number", number);
                    calllog.put("type", type);
                    calllog.put("date", date);
                    calllog.put("name", name);
                    calllog.put("duration", duration);

                    data.put(calllog);
                }
                // When the query returns a null cursor these keys are never set, so backup()
                // replies with only result and message.
                result.put("count", data.length());
                result.put("data", data);
            }
        }
        finally
        {
            // Closing in finally means a JSONException thrown mid-loop does not leave the cursor
            // open.
            if (null != cursor)
            {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public final int getCount()
    {
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        if (null == cursor)
        {
            // A null cursor is reported as 0 entries, not as an error.
            return 0;
        }

        int count = 0;
        try
        {
            count = cursor.getCount();
        }
        finally
        {
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
            }
        }

        return count;
    }

    @Override
    public final JSONObject backup()
    {
        JSONObject result = null;
        
        try
        {
            result = buildCallLogs();
            result = withResult(result, 0, "ok");
        }
        catch (JSONException e)
        {
            Logger.debug("CallLogBackupManager", e.toString());
            result = makeResult(10, "backup failed!");
        }

        return result;
    }

    private void loadKnownDates()
    {
        knownDates.clear();

        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        try
        {
            if (null != cursor)
            {
                int indexDate = cursor.getColumnIndex(Calls.DATE);
                while (cursor.moveToNext())
                {
                    Long date = cursor.getLong(indexDate);
                    knownDates.add(date);
                }
            }
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
    }

    @Override
    public final JSONObject restore(JSONObject data)
    {
        JSONObject result = new JSONObject();

        int newCount = 0;
        int oldCount = 0;
        // The set is built before any parsing, so it reflects the call log as it stands at the
        // start of this restore.
        loadKnownDates();

        try
        {
            JSONArray callLogs = data.getJSONArray("data");

            int size = callLogs.length();
            for (int i = 0 ; i < size; ++i)
            {
                // A missing number, type, date or duration throws and aborts the whole restore
                // with code 10. Rows already inserted in earlier iterations stay in the call log.
                JSONObject callLog = callLogs.getJSONObject(i);

                String number = callLog.getString("number");
                int type = callLog.getInt("type");
                long date = callLog.getLong("date");
                long duration = callLog.getLong("duration");
                // name is optional: a missing key leaves it null, and the CACHED_NAME column is
                // then not set.
                String name = null;
                try
                {
                    name = callLog.getString("name");
                }
                catch (JSONException e)
                {
                }

                // entries are considered duplicates when their date is already present
                if (!knownDates.contains(Long.valueOf(date)))
                {
                    ContentValues callLogValue = new ContentValues();
                    callLogValue.put(Calls.NUMBER, number);
                    callLogValue.put(Calls.DATE, date);
                    callLogValue.put(Calls.TYPE, type);
                    callLogValue.put(Calls.DURATION, duration);
                    if (null != name) callLogValue.put(Calls.CACHED_NAME, name);

                    context.getContentResolver().insert(Calls.CONTENT_URI, callLogValue);
                    ++newCount;
                }
                else
                {
                    ++oldCount;
                }
            }
        }
        catch (JSONException e)
        {
            Logger.debug("CallLogBackupManager", e.toString());
            return makeResult(10, "restore failed!");
        }

        try
        {
            // For example, a backup of 5 entries where 2 dates already exist on the device yields
            // restored 3 and skipped 2, with result 0.
            result.put("restored", newCount);
            result.put("skipped", oldCount);
        }
        catch (JSONException e)
        {
        }     
        result = withResult(result, 0, "ok!");

        return result;
    }
}
