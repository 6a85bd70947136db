/*
 * Keeps push records in a database table in step with an in-memory bean list and notifies
 * RefreshListeners when they change. savePushRecord and onModelRemoved write to the table and then
 * post messages to the handler. Message 1 carries a PushRecord to merge into beanList, and message
 * 2 carries a map naming what to delete. The handler does the merge or deletion on its Looper
 * thread and then calls refreshListeners. markRecordRead and deleteRecord run on the caller's
 * thread, keyed by type and create time, and one shared instance comes from getInstance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.os.Handler;
import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DbTextHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecord;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.CompletionListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.ModelListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushMessageIdManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushNotice;

import java.util.ArrayList;
import java.util.HashMap;

public class PushRecordManager implements CompletionListener, ModelListener {

    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance from
     * any thread.
     */
    private static volatile PushRecordManager instance = null;

    /**
     * Every element is cast to AppInfo, and entries are matched as DetailBean by level, install
     * time or download URL. While the list is null, savePushRecord stamps records with the current
     * time and the list steps in every method do nothing.
     */
    private ArrayList<Object> beanList = null;
    /**
     * Kept free of duplicates by addListener; refreshListeners and onComplete call every entry.
     */
    private ArrayList<RefreshListener> listeners = new ArrayList<RefreshListener>();
    private boolean pending = false;

    public static String pushTitle = null;
    public static String pushNotice = null;
    
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance, and that thread must have one; every message below is handled
     * there.
     */
    public Handler handler = new PushRecordHandler(this);

    /**
     * Holds the manager in a plain field. Messages with a null obj are dropped without a refresh,
     * and any other what code still leads to a refresh.
     */
    private static class PushRecordHandler extends Handler {
        final PushRecordManager manager;
        
        PushRecordHandler(PushRecordManager manager) {
            this.manager = manager;
        }
        
        @Override
        public void handleMessage(Message msg) {
            int action;
            String title;
            String createTime;
            try {
                if (msg != null && msg.obj != null) {
                    switch (msg.what) {
                    case 1:
                        // Merge path: insertType 1 adds the bean and 0 replaces the bean of the
                        // same level. Flag true means an update with no matching bean is dropped
                        // rather than inserted.
                        PushRecord record = (PushRecord) msg.obj;
                        DetailBean bean = record.toAppPushInfo();
                        int type = record.getInsertType();
                        Logger.debug("PushRecordPluginManager", "update upgrade!insertType:" + type);
                        manager.updateOrInsertBean(type, bean, true);
                        break;
                    case 2:
                        HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                        // Unboxing throws if delaction is missing, and the catch below then drops
                        // the message with no refresh.
                        action = (Integer) map.get("delaction");
                        title = (String) map.get("deltitle");
                        // Action 1 with a "dellist" is the single update-summary row: its create
                        // time comes from the first record in "dellist", and the bean is also
                        // removed from the list. Other messages look up the create time stored
                        // under the title and action key, then drop the message id and the stored key.
                        if (action == 1 && map.containsKey("dellist")) {
                            ArrayList list = null;
                            if (map.containsKey("dellist")) {
                                list = (ArrayList) map.get("dellist");
                            }
                            // An empty list deletes nothing but still reaches the refresh; a null
                            // first record returns before the refresh.
                            if (list.size() > 0) {
                                PushRecord record1 = (PushRecord) list.get(0);
                                if (record1 != null) {
                                    createTime = String.valueOf(record1.getTimestamp());
                                    manager.deleteRecord(action, createTime);
                                    manager.removeBeanFromList(action, createTime);
                                } else {
                                    return;
                                }
                            }
                        } else {
                            // A message never received reads as create time 0: nothing is
                            // deleted, and the listeners are refreshed.
                            createTime = DbTextHelper.getValue(DbTextHelper.buildTextKey(title, action));
                            manager.deleteRecord(action, createTime);
                            // The message id key is rebuilt from the create time and action, so
                            // Long.valueOf needs a numeric string. Any other value throws, and the
                            // catch skips the remaining removals and the refresh.
                            String msgkey = PushMessageIdManager.getInstance().buildKey(Long.valueOf(createTime).longValue(), action);
                            PushMessageIdManager.getInstance().removeMessageByKey(msgkey);
                            DbTextHelper.removeValue(DbTextHelper.buildTextKey(title, action));
                        }
                        break;
                    default:
                        break;
                    }
                    // Runs after either case and for unknown what codes, always on the handler's
                    // thread.
                    manager.refreshListeners();
                    // Pauses the handler's thread for 10 ms after each handled message, which
                    // delays any messages queued behind it.
                    Thread.sleep(10);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The unsynchronized check skips the lock once the instance exists. The second check inside
     * the lock stops two threads that both saw null from each creating one.
     */
    public static PushRecordManager getInstance() {
        if (instance == null) {
            synchronized (PushRecordManager.class) {
                if (instance == null) {
                    instance = new PushRecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs in registration order on the caller's thread and skips null entries.
     */
    public void refreshListeners() {
        for (RefreshListener listener : listeners) {
            if (listener != null) {
                listener.refresh();
            }
        }
    }

    /**
     * contains uses equals, so adding the same listener twice keeps one entry.
     */
    public void addListener(RefreshListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Null and unregistered listeners are ignored.
     */
    public void removeListener(RefreshListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Stores or updates the type-1 record from a number and a notice text; isUpdate also resets
     * its read state. It is synchronized, so two callers cannot both find no row and both insert.
     * With no row and number 0, it does nothing. With no row and a nonzero number, it replaces the
     * type-1 rows and posts message 1 with insertType 1. An existing row with number 0 is deleted
     * and message 2 is posted. An existing row with a changed notice is updated and message 1 is
     * posted with insertType 0.
     */
    public synchronized void savePushRecord(int number, String str, boolean isUpdate) {
        // Caps the beanList index used for timestamps: the entry read is at min(size - 1, 4), so 3
        // entries give index 2 and 10 entries give index 4.
        int dataItem = 4;
        Logger.debug("PushRecordPluginManager", "savePushInfo isupdate:" + isUpdate);
        // 1.查询table,是否已经存在数据
        ArrayList<PushRecord> result = (ArrayList<PushRecord>) DbInvokeManager.getInstance().runSql(
                "PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", String.valueOf(1),
                SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");
        if (result == null || (result != null && result.size() == 0)) {
            // 2.---如果为空：数据库无该本地安装升级项。则直接插入
            Logger.debug("PushRecordPluginManager", "savePushInfo insert!isupdate:" + isUpdate);
            PushRecord newRecord = new PushRecord();
            newRecord.setNumber(number);
            newRecord.setType(1);
            newRecord.setNotice(str);
            newRecord.setTitle(DaemonApplication.mContext.getResources().getString(StringRes.push_update_title));

            // The timestamp is the picked entry's download id plus one, or the current time when
            // there is no list. A non-null list must hold at least one AppInfo, since an empty one
            // makes get(-1) throw here with nothing to catch it.
            if (beanList != null) {
                int temp = beanList.size() - 1;
                if (temp > dataItem) {
                    temp = dataItem;
                }
                AppInfo a = (AppInfo) beanList.get(temp);
                newRecord.setTimestamp(a.getDownloadId() + 1);
                newRecord.setPushTime(a.getDownloadId() + 1);
            } else {
                newRecord.setTimestamp(System.currentTimeMillis());
                newRecord.setPushTime(System.currentTimeMillis());
            }
            // insertType 1 makes the handler run the insert branch of updateOrInsertBean.
            newRecord.setInsertType(1);

            // A read time of 0 and visible 1 are the values that markRecordRead later changes to
            // the current time and 0.
            if (isUpdate) {
                newRecord.setIsreadTime(0);
                newRecord.setVisible(1);
            }

            // With number 0 and no stored row, nothing is written or posted. Otherwise all type-1
            // rows are deleted before the insert, so this path leaves one.
            if (number != 0) {
                DbInvokeManager.getInstance().runSql("PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE",
                        String.valueOf(1), SQLType.DELETE, 
                        "TABLE_NAME_PUSHRECORDLIST");
                DbInvokeManager.getInstance().runSql("PushRecordAdapter.INSET_RECORD_INFO", newRecord, SQLType.INSERT,
                        "TABLE_NAME_PUSHRECORDLIST");

                Message info = new Message();

                info.obj = newRecord;
                info.what = 1;
                // The handler merges the record into beanList and refreshes listeners on its own
                // thread.
                handler.sendMessage(info);
            }

        } else if (result != null && result.size() > 0) {
            // 3.数据库已有该本地安装升级项。则update
            Logger.debug("PushRecordPluginManager", "savePushInfo update!isupdate:" + isUpdate + " num:" + number
                    + " str:" + str);
            // Only the first returned row is used.
            PushRecord record = result.get(0);
            if (record != null) {
                // Number 0 removes the record: rows of its type are deleted here. Message 2 with
                // dellist then makes the handler delete again by create time and drop the bean
                // from the list.
                if (number == 0) {
                    DbInvokeManager.getInstance().runSql("PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE",
                            String.valueOf(record.getType()), SQLType.DELETE, 
                            "TABLE_NAME_PUSHRECORDLIST");
                    
                    HashMap<String, Object> infoMap1 = new HashMap<String, Object>();
                    infoMap1.put("delaction", record.getType());
                    infoMap1.put("deltitle", record.getTitle());
                    // The handler reads the create time from the first element of this query
                    // result.
                    infoMap1.put("dellist", result);
                    Message info = new Message();
                    info.what = 2;
                    info.obj = infoMap1;
                    handler.sendMessage(info);
                } else {
                    String notice = record.getNotice();
                    // Changes only when the notice text differs, with null differing from any
                    // non-null text. A new number alone does nothing: stored notice "a", str "a"
                    // and number 3 to 5 leave the row as it was, and two nulls also do nothing.
                    if ((notice == null && str != null) || (notice != null && !notice.equals(str))) {
                        record.setNumber(number);
                        record.setNotice(str);
                        if (beanList != null) {
                            int temp2 = beanList.size() - 1;
                            if (temp2 > dataItem) {
                                temp2 = dataItem;
                            }
                            AppInfo a = (AppInfo) beanList.get(temp2);
                            // Same timestamp rule as the insert path: the picked entry's download
                            // id plus one, or the current time with no list.
                            record.setTimestamp(a.getDownloadId() + 1);
                        } else {
                            record.setTimestamp(System.currentTimeMillis());
                        }
                        // insertType 0 makes the handler replace the bean with the same level
                        // instead of adding one.
                        record.setInsertType(0);

                        // Only with isUpdate are the push time, read time and visibility reset;
                        // otherwise the row keeps its previous values.
                        if (isUpdate) {
                            if (beanList != null) {
                                int temp = beanList.size() - 1;
                                if (temp > dataItem) {
                                    temp = dataItem;
                                }

                                AppInfo a = (AppInfo) beanList.get(temp);
                                record.setPushTime(a.getDownloadId() + 1);
                            } else {
                                record.setPushTime(System.currentTimeMillis());
                            }
                            record.setIsreadTime(0);
                            record.setVisible(1);
                        }

                        DbInvokeManager.getInstance().runSql("PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE", record,
                                SQLType.UPDATA, "TABLE_NAME_PUSHRECORDLIST");

                        Message info = new Message();
                        info.obj = record;
                        info.what = 1;
                        handler.sendMessage(info);

                    }
                }
            }
        }
    }

    /**
     * Marks one record read by setting its read time to now and visible to 0 in the table. It then
     * sets sortOrder2 to 0 on the first DetailBean whose level equals pushType and whose install
     * time, as a decimal string, equals timestamp; level 2 with install time 123 matches pushType
     * 2 and "123". pushType -1 or a null timestamp returns at once, and with no matching table row
     * the list is left untouched.
     */
    public void markRecordRead(int pushType, String timestamp) {
        if (pushType == -1 || timestamp == null) {
            return;
        }

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("pushrecord_type", String.valueOf(pushType));
        hashMap.put("pushrecord_createTime", timestamp);
        ArrayList<PushRecord> result = (ArrayList<PushRecord>) DbInvokeManager.getInstance().runSql(
                "PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE_AND_CREATETIME", hashMap, SQLType.QUERY,
                "TABLE_NAME_PUSHRECORDLIST");
        if (result != null && result.size() >= 1) {
            PushRecord record = result.get(0);
            if (record != null) {
                record.setIsreadTime(System.currentTimeMillis());
                record.setVisible(0);
                DbInvokeManager.getInstance().runSql("PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME",
                        record, SQLType.UPDATA, "TABLE_NAME_PUSHRECORDLIST");
            }

            if (beanList != null && beanList.size() > 0) {
                for (int i = 0; i < beanList.size(); i++) {
                    AppInfo obj = (AppInfo) beanList.get(i);
                    if (obj != null && obj instanceof DetailBean) {
                        DetailBean detailBean = (DetailBean) obj;
                        if (detailBean != null) {
                            String create = String.valueOf(detailBean.getInstallTime());
                            if (create.equals(timestamp)) {
                                if (detailBean.getLevel() == pushType) {
                                    detailBean.setSortOrder2(0);
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes the table rows that match both type and create time. beanList and the listeners are
     * untouched, so callers remove the bean and refresh themselves, as the handler does.
     */
    public void deleteRecord(int pushType, String timestamp) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("pushrecord_type", String.valueOf(pushType));
        hashMap.put("pushrecord_createTime", timestamp);
        DbInvokeManager.getInstance().runSql("PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE_AND_CREATETIME", hashMap,
                SQLType.DELETE, "TABLE_NAME_PUSHRECORDLIST");
    }

    @Override
    public synchronized void onModelAdded(PushNotice notice) {

    }

    /**
     * Removes the first bean of the given type and create time from the in-memory list.
     */
    public void removeBeanFromList(int pushType, String timestamp) {
        if (beanList != null && beanList.size() > 0) {
            for (int i = 0; i < beanList.size(); i++) {
                AppInfo obj = (AppInfo) beanList.get(i);
                if (obj != null && obj instanceof DetailBean) {
                    DetailBean detailBean = (DetailBean) obj;
                    int level = detailBean.getLevel();
                    String create = String.valueOf(detailBean.getInstallTime());
                    // Compares the create time as a string against the install time's decimal
                    // form, so "0123" never matches 123.
                    if (level == pushType && create.equals(timestamp)) {
                        beanList.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Takes the delete info's code and message as action and title, and logs and drops code -1 or
     * an empty title. The map posted has no dellist, so the handler takes its lookup branch: it
     * reads the create time stored under the title and action, deletes the row, and clears the
     * stored key and message id.
     */
    @Override
    public void onModelRemoved(PushNotice notice) {
        int action = notice.getNotifyInfo().getDeleteInfo().getCode();
        String title = notice.getNotifyInfo().getDeleteInfo().getMessage();
        if (action == -1 || title == null || title.length() == 0) {
            Logger.warn("PushRecordPluginManager", "delPushRecordInfo, action outof range or title is null !action:"
                    + action + " title: " + title);
            return;
        }
        HashMap<String, Object> infoMap1 = new HashMap<String, Object>();
        infoMap1.put("delaction", action);
        infoMap1.put("deltitle", title);
        Message info = new Message();
        info.what = 2;
        info.obj = infoMap1;
        handler.sendMessage(info);
    }

    /**
     * Same loop as refreshListeners, but it runs on the calling thread rather than through the
     * handler.
     */
    @Override
    public void onComplete() {
        for (RefreshListener listener : listeners) {
            if (listener != null)
                listener.refresh();
        }
    }

    /**
     * Merges bean into beanList by type: 0 replaces, 1 inserts, and any other type does nothing.
     * It returns true only when a new entry was added. Each insertion goes to index 1, leaving
     * index 0 in place, and needs a non-empty list, so a null or empty list is left unchanged.
     */
    private boolean updateOrInsertBean(int type, DetailBean bean, boolean flag) {
        boolean inserted = false;
        if (bean != null) {
            int action = bean.getLevel();
            typeSwitch:
            switch (type) {
            // Searches from the end for a bean with the same level and removes the first one
            // found. The new bean then goes to index 1, and the labelled break skips the fallback
            // below; this counts as a replacement, so inserted stays false. If the removal empties
            // the list, the bean is not added.
            case 0:
                if (beanList != null && beanList.size() > 0) {
                    for (int i = 0; i < beanList.size(); i++) {
                        AppInfo appInfo = (AppInfo) beanList.get(beanList.size() - 1 - i);
                        if (appInfo != null && appInfo instanceof DetailBean) {
                            DetailBean detailBean = (DetailBean) appInfo;
                            if (detailBean.getLevel() == action) {
                                beanList.remove(beanList.size() - 1 - i);
                                if (beanList.size() > 0) {
                                    beanList.add(1, bean);
                                    Logger.debug("PushRecordPluginManager",
                                            "updateorinsertBeanList title:" + bean.getName() + "  notice:"
                                                    + bean.getSummary() + "  iconurl:" + bean.getLogoThUrls()
                                                    + "   visible:" + bean.getSortOrder2() + "   action:"
                                                    + bean.getLevel() + " message:" + bean.getAuthor());
                                    break typeSwitch;
                                }
                            }
                        }
                    }

                    // With no match, flag false inserts the bean. The handler always passes true,
                    // so from there an update with no matching level is dropped.
                    if (!flag) {
                        Logger.debug("PushRecordPluginManager", "updateorinsertBeanList isinsert !");
                        if (beanList != null && beanList.size() > 0) {
                            inserted = true;
                            beanList.add(1, bean);
                        }
                    }
                }
                break;
            case 1:
                if (beanList != null && beanList.size() > 0) {
                    // For a level-1 bean, the first existing level-1 bean is removed before the
                    // duplicate check, even if the new bean is then not added.
                    if (bean.getLevel() == 1) {
                        for (int j = 0; j < beanList.size(); j++) {
                            AppInfo appInfo2 = (AppInfo) beanList.get(j);
                            if (appInfo2 != null && appInfo2 instanceof DetailBean) {
                                DetailBean detailBean2 = (DetailBean) appInfo2;
                                if (detailBean2.getLevel() == 1) {
                                    beanList.remove(j);
                                    break;
                                }
                            }
                        }
                    }

                    // Adds the bean unless some DetailBean already has the same download URL,
                    // ignoring case, so "a.apk" and "A.APK" match. A listed DetailBean with a null
                    // URL makes equalsIgnoreCase throw, and the handler's catch drops the message.
                    boolean urlListed = false;
                    int k = 0;
                    for (; k < beanList.size(); k++) {
                        AppInfo appInfo2 = (AppInfo) beanList.get(k);
                        if (appInfo2 != null && appInfo2 instanceof DetailBean) {
                            DetailBean detailBean3 = (DetailBean) appInfo2;
                            String detailBeanUrlString = detailBean3.getDownloadUrl();
                            String beanUrlString = bean.getDownloadUrl();
                            if (detailBeanUrlString.equalsIgnoreCase(beanUrlString)) {
                                urlListed = true;
                                break;
                            }
                        }
                    }

                    if (!urlListed) {
                        inserted = true;
                        beanList.add(1, bean);
                    }
                }
                break;
            }
        }
        return inserted;
    }
}
