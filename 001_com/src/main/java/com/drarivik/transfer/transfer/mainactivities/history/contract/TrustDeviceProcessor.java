/*
 * Stores and reads per-device trust decisions in the trust_device table, keyed by a client
 * identity string. loadTrustDevices starts a TrustDeviceQueryTask with this instance as owner, so
 * the context and listener fields set here are what that task is given. The static helpers work
 * directly through the shared HistoryDbHelper. saveTrustDevice upserts a row after counting
 * matches with countByIdentity, updateLastConnectTime and deleteTrustDevice change rows by
 * identity or id, and queryTrustDevice maps the first matching row to a TrustDeviceBean.
 */
package com.drarivik.transfer.transfer.mainactivities.history.contract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.transfer.common.utils.AppLog;
import com.drarivik.transfer.transfer.mainactivities.history.db.HistoryDbHelper;
import com.drarivik.transfer.transfer.mainactivities.history.db.TrustDeviceTable;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;

public class TrustDeviceProcessor {
    Context context = null;

    /**
     * Package-visible and null until setListener assigns it.
     */
    TrustDeviceListener listener = null;

    public TrustDeviceProcessor(Context context) {
        this.context = context;
    }

    public void setListener(TrustDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Each call builds a new task, so repeated calls run separate queries; an AsyncTask instance
     * can only be executed once.
     */
    public void loadTrustDevices() {
        TrustDeviceQueryTask task = new TrustDeviceQueryTask(this);
        task.execute(new Void[0]);
    }

    /**
     * Returns the result of updateRows when a row for clientIdentity already exists, and of
     * insertRow otherwise. The value is therefore the update's result on update and the insert's
     * result on insert: a second save for the same identity updates that row and returns the
     * updateRows result rather than a new id.
     */
    public static long saveTrustDevice(Context context, boolean isTrust, String clientIdentity,
                                       String clientMac, String clientDevName,
                                       String clientDevCategory, String clientDevModel,
                                       long connectTime, long interval, int askTimes, int maxTimes) {
        // If the count query fails, countByIdentity returns 0 and the method falls through to an
        // insert.
        int num = countByIdentity(context, clientIdentity);
        ContentValues values = new ContentValues();
        values.put("mac", clientMac);
        values.put("devName", clientDevName);
        values.put("devCategory", clientDevCategory);
        values.put("devModel", clientDevModel);
        values.put("lastConnectTime", connectTime);
        values.put("isTrust", isTrust ? 1 : 0);
        // lastDenyTime is stamped with the same connectTime on every save, whatever isTrust is.
        values.put("lastDenyTime", connectTime);
        values.put("popupIntervalTime", interval);
        values.put("popupAskTimes", askTimes);
        values.put("popupMaxTimes", maxTimes);

        long id;
        HistoryDbHelper helper = HistoryDbHelper.getInstance(context);
        // Update the existing row for this identity, or insert a new one
        if (num > 0) {
            String where = "identity=?";
            String[] args = new String[]{clientIdentity};
            id = helper.updateRows("trust_device", values, where, args);
        } else {
            values.put("identity", clientIdentity);
            id = helper.insertRow("trust_device", values);
        }
        return id;
    }

    /**
     * Touches only lastConnectTime and returns the updateRows result for rows matching identity;
     * an unknown identity changes no row.
     */
    public static int updateLastConnectTime(Context context, String identity, long connectTime) {
        HistoryDbHelper helper = HistoryDbHelper.getInstance(context);
        ContentValues values = new ContentValues();
        values.put("lastConnectTime", connectTime);
        String where = "identity=?";
        String[] args = new String[]{identity};
        int result = helper.updateRows("trust_device", values, where, args);
        return result;
    }

    /**
     * Returns null when no row matches the identity or when the query throws; otherwise only the
     * first row of the cursor is mapped.
     */
    public static TrustDeviceBean queryTrustDevice(Context context, String identity) {
        HistoryDbHelper helper = HistoryDbHelper.getInstance(context);
        Cursor cursor = null;
        TrustDeviceBean record2 = null;
        try {
            String where = "identity=?";
            String[] args = new String[]{identity};
            cursor = helper.queryGrouped("trust_device", TrustDeviceTable.COLUMNS, where,
                    args, null, null, null);
            if (cursor != null) {
                int idIndex = cursor.getColumnIndex("id");
                int macIndex = cursor.getColumnIndex("mac");
                int nameIndex = cursor.getColumnIndex("devName");
                int categoryIndex = cursor.getColumnIndex("devCategory");
                int modelIndex = cursor.getColumnIndex("devModel");
                int lastConnectTimeIndex = cursor.getColumnIndex(
                        "lastConnectTime");
                int firstConnectTimeIndex = cursor.getColumnIndex(
                        "firstConnectTime");
                int isTrustIndex = cursor.getColumnIndex("isTrust");
                int lastDenyTimeIndex = cursor.getColumnIndex("lastDenyTime");
                int popupIntervalTimeIndex = cursor.getColumnIndex(
                        "popupIntervalTime");
                int popupAskTimesIndex = cursor.getColumnIndex("popupAskTimes");
                int popupMaxTimesIndex = cursor.getColumnIndex("popupMaxTimes");

                // Checking getCount before moveToFirst keeps an empty result from being read.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int id = cursor.getInt(idIndex);
                    String clientMac = cursor.getString(macIndex);
                    String name = cursor.getString(nameIndex);
                    String category = cursor.getString(categoryIndex);
                    String model = cursor.getString(modelIndex);
                    long lastConnectTime = cursor.getLong(lastConnectTimeIndex);
                    long firstConnectTime = cursor.getLong(firstConnectTimeIndex);
                    // Any nonzero stored value counts as trusted; saveTrustDevice writes only 1 or
                    // 0.
                    boolean isTrust = cursor.getInt(isTrustIndex) == 0 ? false : true;
                    long lastDenyTime = cursor.getLong(lastDenyTimeIndex);
                    long popupIntervalTime = cursor.getLong(popupIntervalTimeIndex);
                    int popupAskTimes = cursor.getInt(popupAskTimesIndex);
                    int popupMaxTimes = cursor.getInt(popupMaxTimesIndex);

                    record2 = new TrustDeviceBean();
                    record2.setId(id);
                    // The identity comes from the argument, not a column, since every returned row
                    // matched it.
                    record2.setIdentity(identity);
                    record2.setMac(clientMac);
                    record2.setDevName(name);
                    record2.setDevCategory(category);
                    record2.setDevModel(model);
                    record2.setLastConnectTime(lastConnectTime);
                    record2.setFirstConnectTime(firstConnectTime);
                    record2.setTrust(isTrust);
                    record2.setLastDenyTime(lastDenyTime);
                    record2.setPopupIntervalTime(popupIntervalTime);
                    record2.setPopupAskTimes(popupAskTimes);
                    record2.setPopupMaxTimes(popupMaxTimes);
                }
            }

        } catch (Exception e) {
            AppLog.error("TableTrustDeviceProcessor",
                    "[TrustDeviceBean] Error=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return record2;
    }

    /**
     * Deletes by the numeric row id, passed as its decimal string because selection arguments are
     * strings; for example, id 42 becomes "42".
     */
    public static int deleteTrustDevice(Context context, int id) {
        HistoryDbHelper helper = HistoryDbHelper.getInstance(context);
        String where = "id=?";
        String[] args = new String[]{Integer.toString(id)};
        int result = helper.deleteRows("trust_device", where, args);
        return result;
    }

    /**
     * Counts rows whose identity equals clientIdentity by fetching only their id column and taking
     * the cursor's row count; an exception is logged and gives 0.
     */
    private static int countByIdentity(Context context, String clientIdentity) {
        int count = 0;
        HistoryDbHelper helper = HistoryDbHelper.getInstance(context);
        Cursor cursor = null;

        try {
            String[] columns = new String[]{"id"};
            String selection = "identity=?";
            String[] selectionArgs = new String[]{clientIdentity};
            cursor = helper.query3("trust_device", columns, selection, selectionArgs);

            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            AppLog.error("TableTrustDeviceProcessor",
                    "[getCountByIdentity] Error=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
