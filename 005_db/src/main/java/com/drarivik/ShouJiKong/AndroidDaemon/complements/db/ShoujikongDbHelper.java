/*
 * Lazily created, process-wide SQLiteOpenHelper for "shoujikongmarket.db" at schema version 34.
 * onCreate has each model class create its table; onUpgrade passes the old and new versions to
 * every model so each one can alter its own table; onDowngrade only logs. The constructor takes
 * the Context from DBCompt.mContext, so DBCompt.setContext has to run before the first
 * newInstance. closedb closes the shared helper and clears it, so the next newInstance builds a
 * new one.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.AppActionModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.AppMD5Model;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.AppReportModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.AppRunStatModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.DownloadModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.GameBoxModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.MediaTransferModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.PushRecordModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.ScreenUnlockDataModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.SmsFunUseStatModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.TimeLineAdModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.UpgradeModel;

/**
 *
 * 管理数据库创建,升级,等其他任务
 */

@SuppressLint("Override")
public class ShoujikongDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "ShoujikongDbHelper";
    private static final String DB_NAME = "shoujikongmarket.db";
    /**
     * When an existing file has a lower stored version, SQLiteOpenHelper calls onUpgrade on open.
     * For example, a file at 33 leads to onUpgrade(db, 33, 34).
     */
    private static final int VERSION = 34;
    private static ShoujikongDbHelper dbHelper = null;

    /**
     * The class lock makes concurrent first callers share one helper instead of each creating its
     * own.
     */
    public static ShoujikongDbHelper newInstance() {
        synchronized (ShoujikongDbHelper.class) {
            if (dbHelper == null) {
                dbHelper = new ShoujikongDbHelper();
            }
            return dbHelper;
        }
    }

    private ShoujikongDbHelper() {
        // The Context is captured once, when the helper is built. A later DBCompt.setContext does
        // not change an existing helper, only one created after closedb.
        super(DBCompt.mContext, DB_NAME, null, VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only for a database file that has no version yet. Each model's
     * create runs in this order against the same db.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建升级应用数据表
        UpgradeModel.onCreate(db);
        //创建下载应用数据表
        DownloadModel.onCreate(db);
        //创建应用推送上报数据表
        AppReportModel.onCreate(db);
		//创建应用md5数据表
        AppMD5Model.onCreate(db);
        //创建APP 使用统计表
        AppRunStatModel.onCreate(db);
        //创建推送消息表
        PushRecordModel.onCreate(db);
        //创建app行为记录表
        AppActionModel.onCreate(db);
        //短信拦截功能使用统计表
        SmsFunUseStatModel.onCreate(db);
        //游戏安全软件列表
        GameBoxModel.onCreate(db);
        //文件传输缓存列表
        MediaTransferModel.onCreate(db);
        //网络转场广告报告库
        TimeLineAdModel.onCreate(db);
        //点亮屏幕数据统计库
        ScreenUnlockDataModel.onCreate(db);
    }

    /**
     * This is called once for the whole range, not once per version step. Each model sees the same
     * oldVersion and newVersion and must decide for itself which changes apply. Models run here in
     * a different order from onCreate, with DownloadModel first.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "ShoujiKong database onUpgrade!upgrade from " + oldVersion + " to " + newVersion);
        //升级下载应用表
        DownloadModel.onUpgrade(db, oldVersion, newVersion);
        //升级升级应用表
        UpgradeModel.onUpgrade(db, oldVersion, newVersion);
        //升级应用推送上报表
        AppReportModel.onUpgrade(db, oldVersion, newVersion);
        //升级应用md5数据表
        AppMD5Model.onUpgrade(db, oldVersion, newVersion);
        //升级APP 使用统计表
        AppRunStatModel.onUpgrade(db, oldVersion, newVersion);
        //升级推送消息表
        PushRecordModel.onUpgrade(db, oldVersion, newVersion);
        //升级app行为记录表
        AppActionModel.onUpgrade(db, oldVersion, newVersion);
        //短信拦截功能使用统计表
        SmsFunUseStatModel.onUpgrade(db, oldVersion, newVersion);
        //游戏安全软件列表
        GameBoxModel.onUpgrade(db, oldVersion, newVersion);
        //文件传输列表
        MediaTransferModel.onUpgrade(db, oldVersion, newVersion);
        //网络转场广告报告时间
        TimeLineAdModel.onUpgrade(db, oldVersion, newVersion);
        ScreenUnlockDataModel.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "ShoujiKong database onDowngrade! " + "onDowngrade from " + oldVersion + " to " + newVersion);
    }

    /**
     * This acts on the shared static instance, whatever instance it is called on. After it runs,
     * newInstance creates a fresh helper.
     */
    public void closedb() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }
}
