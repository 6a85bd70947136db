/*
 * Computes MD5 digests of installed APK files on a background thread and stores them through
 * DbInvokeManager. enqueue can buffer an app for a one-shot bulk insert by saveAppList. If the APK
 * is within the configured size limit, enqueue also appends the app to a pending queue guarded by
 * a single ReentrantLock. processQueue loops over that queue, hashing one file per pass and
 * handing each result to flushMd5Results. flushMd5Results writes in batches of ten while the
 * engine runs, and merges leftovers with the stored rows once the queue drains. start launches a
 * DownloadWorker thread or wakes the existing one.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serial engine: for the given list of apps, compute installed-APK MD5.
 * Files with size > max patch size will not be processed.
 *
 */
public class ApkMd5Engine {
    /**
     * Singleton created lazily by getInstance.
     */
    private static ApkMd5Engine instance = null;
    /**
     * Upper bound in bytes for APKs queued for hashing; starts at 20 MB (20,971,520 bytes) and is
     * replaced from AppConfig on every enqueue call.
     */
    private static long maxApkSize= 20*1024*1024;//set 20M= 20*1024*1024 Byte
    /**
     * Built once from DEFAULT_EXCLUDED_PACKAGES when the singleton is created.
     */
    private static HashSet<String> excludedPackages = null;
    private static String DEFAULT_EXCLUDED_PACKAGES ="com.android.browser,com.google.android.inputmethod.pinyin,"
        + "com.miui.notes,com.miui.player,com.android.calendar,com.android.calculator,com.android.email,"
        + "com.tencent.mm,com.sina.weibo,com.tencent.mobileqq,com.tencent.qq,com.miui.mihome,"
        + "com.renren.mobile.android,com.taobao.taobao,tv.pps.moblie,com.moji.mjweather,com.qqzone,"
        + "com.sds.android.ttpod,com.sohu.inputmethod.sogou,com.tencent.mtt,com.tencent.qqmusic,"
        + "com.ting.mp3.android,com.UCMobile,com.wuba,com.yingyonghui.market,com.android.chrome,"
        + "viva.android.pad,com.youku.phone,com.youlu,com.hiapk.marketpho,com.storm.smart,com.jphonetva,"
        + "com.youdao.dict,com.infinit.wostore.ui,com.baidu.BaiduMap,"
        + "com.sh.cm.busihall,com.mt.mtxx.mtxx,com.sinovatech.unicom.ui,com.tencent.qqpimsecure,"
        + "com.iflytek.inputmethod,com.google.android.voicesearch,uavana.gmaps,com.estrongs.android.pop,"
        + "com.gau.go.launcherex,com.pplive.androidphone,com.tencent.qqmusic,com.renren.mobile.android,"
        + "com.dianping.v1,com.qiyi.video,com.baidu.input,com.foxit.reader,com.netease.newsreader.activity,"
        + "cn.com.fetion,com.mobisystems.office";
    
    /**
     * Reused across files by computeMd5, which creates it on first use and resets it on later
     * calls.
     */
    private MessageDigest digest = null;
    /**
     * FIFO of apps waiting to be hashed, accessed under lock; enqueue never adds a second entry
     * whose package name matches an existing one ignoring case.
     */
    private ArrayList<AppInfo> pendingApps = new ArrayList<AppInfo>();
    /**
     * Apps waiting for the bulk insert in saveAppList; enqueue adds to it when the caller says the
     * app is not yet stored.
     */
    private ArrayList<AppInfo> appsToSave = new ArrayList<AppInfo>();
    private Lock lock = new ReentrantLock();
    /**
     * Signalled when an item is queued while running or when start wakes a live worker;
     * processQueue waits on it while the queue is empty.
     */
    private final Condition notEmpty = lock.newCondition();
    private Thread worker = null;
    /**
     * Volatile because start writes it and the processQueue loop reads it on another thread.
     */
    private volatile boolean running = false;
    private boolean finished = false;
    private final static String TAG="ApkCheckMd5Engine";
    
    private ApkMd5Engine() {
    }
    
    /**
     * Synchronized so concurrent first calls produce one instance; the exclusion set is parsed at
     * the same moment.
     */
    public synchronized static ApkMd5Engine getInstance() {
        if (instance == null) {
            instance = new ApkMd5Engine();
            excludedPackages = parsePackageList(DEFAULT_EXCLUDED_PACKAGES);
        }
        return instance;
    }
    
    public void refreshMaxApkSize(){
    	maxApkSize= AppConfig.getMaxPatchSize();
    }
    
    /**
     * Does nothing if already running. Otherwise it starts a new DownloadWorker thread, or, if the
     * previous thread is still alive, signals it instead of starting a second one.
     */
    public void start() {
        if(!running)
        {    
            running = true;
            if (worker == null || !worker.isAlive()) {
                worker = new Thread(new DownloadWorker(this));
                worker.start();
            }
            else
            {
                lock.lock();
                if (running) {
                    notEmpty.signal();
                }
                lock.unlock();
            }
        }
    }
    
    /**
     * The app goes into appsToSave before the size check, so an oversized APK is still stored by
     * saveAppList even though it is never hashed.
     */
    public void enqueue(AppInfo item, boolean saved2Db) {
        if (item != null) {            
            if (!saved2Db) {
                lock.lock();
                appsToSave.add(item);
                lock.unlock();
            }
            
            //Files larger than maxApkSize would be abandoned.
            refreshMaxApkSize();
            // Example: with the default limit, an APK whose old size is 25 MB (26,214,400 bytes)
            // exceeds 20,971,520 and returns here.
            if(item.getOldSize()>maxApkSize)
            {
                return;
            }
            
            lock.lock();
            try {
                // isQueued takes the same lock again, which ReentrantLock allows; a duplicate
                // package name is dropped and the earlier entry is kept.
                boolean found = isQueued(item.getPkname());
                if(!found) {
                    pendingApps.add(item);
                    // When not running, no signal is sent and the item waits until start wakes or
                    // launches the worker.
                    if(running) {
                        notEmpty.signal();
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }
    
    /**
     * Returns true for a null or empty name, so such apps are never queued. Matching ignores case,
     * so "Com.A" and "com.a" count as the same package.
     */
    private boolean isQueued(String pkgName) {
        if (pkgName == null || pkgName.length() <= 0) {
            return true;
        }
        AppInfo ai;
        lock.lock();
        int count = pendingApps.size();
        for (int i = 0; i < count; i++) {
            ai = pendingApps.get(i);
            if (ai != null && ai.getPkname().equalsIgnoreCase(pkgName)) {
                lock.unlock();
                return true;
            }
        }
        lock.unlock();
        return false;
    }
    
    /**
     * Writes all buffered apps in one bulk insert and clears the buffer after runSql returns;
     * holding the lock keeps enqueue from adding while the write runs.
     */
    public void saveAppList() {
        lock.lock();
        try {
            if (appsToSave != null && appsToSave.size() > 0) {            
                DbInvokeManager.getInstance().runSql(
                        "AppMD5Adapter.INSERT_ALL_APP_MD5_ONETIME",
                                appsToSave,
                                SQLType.INSERT,
                        "TABLE_NAME_MARKETMD5APPLIST");
                
                appsToSave.clear();
            }
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Each pass pops the queue head under the lock and releases the lock before hashing, so
     * enqueue is not blocked during file reads; a 100 ms pause follows every pass.
     */
    final void processQueue() {
        while (running) {
            lock.lock();
            try {
                if (pendingApps.size() <= 0) {
                    // Before waiting on an empty queue, forces out any buffered results so none
                    // sit unwritten while idle.
                    flushMd5Results(true, null);
                    notEmpty.await();
                }
                AppInfo itemToScan = null;
                // Re-checked after await because a wakeup from start can arrive with the queue
                // still empty.
                if (pendingApps.size() > 0) {
                    itemToScan = pendingApps.get(0);
                    pendingApps.remove(0);
                }
                lock.unlock();
                
                if (itemToScan != null) {
                    String s;
                    try {
                        s = computeMd5(itemToScan.getSoureApkUrl());
                        itemToScan.setMD5(s);
                    } catch (OutOfMemoryError e) {
                        Logger.logException(TAG, e);
                        // A failed read or an out-of-memory error drops the item: null is passed
                        // on, so nothing is recorded for it and it is not requeued.
                        itemToScan = null;
                    } catch (IOException e) {
                        Logger.logException(TAG, e);
                        itemToScan = null;
                    }
                    
                    // While running, forceUpdate is false, so results collect until ten are
                    // buffered.
                    flushMd5Results(!running, itemToScan);
                }
                else {
                     flushMd5Results(true, null);
                }    
                
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                lock.unlock();
            }
        }
    }
    
    /**
     * Results waiting to be written; only flushMd5Results reads or changes it.
     */
    private ArrayList<AppInfo> needToUpdate = new ArrayList<AppInfo>();
    private static final int MaxItemsToUpdate = 10;
    /**
     * Unforced with ten or more buffered: one bulk insert-or-upgrade of the whole buffer. Forced
     * with anything buffered: each entry is looked up by package name and written separately.
     * Otherwise nothing is written. Example: nine are buffered and a tenth arrives while running,
     * so all ten go in one batch; if three are buffered when the queue empties, the forced call
     * writes those three one by one.
     */
    private void flushMd5Results(boolean forceUpdate, AppInfo newMd5) {
        if (newMd5 != null) {
            needToUpdate.add(newMd5);
        }
        
        if (!forceUpdate && needToUpdate.size() >= MaxItemsToUpdate) {
            DbInvokeManager.getInstance().runSql(
                    "AppMD5Adapter.INSERT_OR_UPGRADE_MD5_ONETIME",
                            needToUpdate,
                            SQLType.INSERT,
                    "TABLE_NAME_MARKETMD5APPLIST");
            needToUpdate.clear();
        }
        else {
            if (forceUpdate && needToUpdate.size() > 0) {
                AppInfo previous = null, current = null;
                for (int i = 0; i < needToUpdate.size(); i++) {
                    current = needToUpdate.get(i);
                    // Merging keeps the stored row's other fields and overlays only a non-empty
                    // signature SHA-1 and MD5 from the new result; with no stored row, the new
                    // AppInfo is written as is.
                    Object result = DbInvokeManager.getInstance().runSql(
                            "AppMD5Adapter.QUERY_APP_MD5_BY_PKNAME",
                            current.getPkname(),
                                    SQLType.QUERY,
                            "TABLE_NAME_MARKETMD5APPLIST");
                    if (result == null) {
                        previous = current;
                    } else {
                        if (result instanceof AppInfo) {
                            previous = (AppInfo) result;
                            if (!TextUtils.isEmpty(current.getSignatureSha1())) {
                                previous.setSignatureSha1(current.getSignatureSha1());
                            }
                            if (!TextUtils.isEmpty(current.getMD5())) {
                                previous.setMD5(current.getMD5());
                            }
                        } else {
                            // A query result of another type leaves previous null, and that null
                            // is still passed to the upgrade call.
                            previous = null;
                        }
                    }
                    
                    DbInvokeManager.getInstance().runSql(
                            "AppMD5Adapter.INSERT_OR_UPGRADE_MD5",
                                    previous,
                                    SQLType.OTHER,
                            "TABLE_NAME_MARKETMD5APPLIST");
                }
                needToUpdate.clear();
            }
        }
    }
    
    /**
     * Returns the StringUtil.toHex form of the whole file's MD5. It returns an empty string when
     * the path is null or empty or when MD5 is unavailable. IOException reaches the caller, and
     * OutOfMemoryError is logged and rethrown.
     */
    private String computeMd5(String fileName) throws IOException {
        String s = "";
        if (fileName != null && fileName.length() > 0) {
            FileInputStream fis = new FileInputStream(fileName);
            try {
                if (digest == null) {
                    digest = MessageDigest.getInstance("MD5");
                } else {
                    digest.reset();
                }
                
                int len=0;
                
                // Reads 20 KB chunks and sleeps 1 ms after each; a 20 MB file is 1,024 chunks,
                // adding about one second of pauses.
                byte[] buf = new byte[20*1024];
                while ((len = fis.read(buf)) > 0) {
                    digest.update(buf, 0, len);
                    try
                    {
                    	Thread.sleep(1);
                    }
                    catch(InterruptedException e)
                    {
                    	Logger.logException(TAG,e);
                    }
                }
                s = StringUtil.toHex(digest.digest());
                if(fis != null) {
                    fis.close();
                }
            } catch (NoSuchAlgorithmException nsae) {
                Logger.logException(TAG, nsae);
                if(fis != null) {
                    fis.close();
                }
            } catch (OutOfMemoryError oome) {
                Logger.logException(TAG, oome);
                throw oome;
            }
            finally {
                if (fis != null) {
                    fis.close();
                }
            }
        }
        return s;
    }
    
    /**
     * Splits on commas and trims each name, so repeated names collapse into one set entry; returns
     * null for null or empty input.
     */
    private static HashSet<String> parsePackageList(String list) {
        HashSet<String> result = null;
        if (TextUtils.isEmpty(list)) {
            
        }
        else {
            result = new HashSet<String>();
            String[] array = list.split(",");
            for (int i = 0; i < array.length; i++) {
                result.add(array[i].trim());
            }
        }
        return result;
    }
    
    public void finish() {
        this.finished = true;
    }
}
