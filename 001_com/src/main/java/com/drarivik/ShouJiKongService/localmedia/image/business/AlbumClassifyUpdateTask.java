/*
 * Runnable that refreshes album-classification package rules. It gathers two name lists: installed
 * non-system packages that are not yet cached, and packages already cached. It asks
 * PictureRuleTransfer for rules for each list. Both rule lists are written to
 * album_classify_server_rule, and then their union is written to album_classify_rule. Each write
 * inserts rows for package names that have no row yet and updates the rest by package_name. Both
 * name lists are read before any row is written, so this run's writes cannot change which list a
 * package falls into.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.drarivik.ShouJiKongService.localmedia.image.albumclassify.PackageRule;
import com.drarivik.ShouJiKongService.localmedia.image.albumclassify.net.PictureRuleTransfer;
import com.drarivik.ShouJiKongService.localmedia.image.db.AlbumClassifyDbHelper;
import com.drarivik.common.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlbumClassifyUpdateTask implements Runnable {

    private static final String TAG = AlbumClassifyUpdateTask.class.getSimpleName();

    private Context mContext;

    public static final int STATUS_UPDATE_PACKAGE_RULE_SERVER = 1;
    public static final int STATUS_DELETE_PACKAGE_RULE_SERVER = 2;

    public AlbumClassifyUpdateTask(Context context) {
        this.mContext = context;
    }

    @Override
    public void run() {
        updateAlbumClassify();
    }

    /**
     * The server table is written before the cache table. The cache write receives the same
     * PackageRule objects, so flags changed during the server write are already applied when the
     * cache write runs.
     */
    private void updateAlbumClassify() {
        PictureRuleTransfer transfer = new PictureRuleTransfer(mContext);
        List<PackageRule> uninstalledPkgRuleList = updateWithoutCachedPkgs(transfer);

        // The only difference from the call in updateWithoutCachedPkgs is the status builder,
        // which starts as "0" here and is empty there.
        List<PackageRule> cachedPkgRuleList = updateCachedPkgs(new StringBuilder("0"), transfer);
        insertOrUpdateAlbumClassifyServer(uninstalledPkgRuleList);
        insertOrUpdateAlbumClassifyServer(cachedPkgRuleList);

        List<PackageRule> result = new ArrayList<PackageRule>();
        result.addAll(uninstalledPkgRuleList);
        result.addAll(cachedPkgRuleList);
        insertOrUpdateAlbumClassifyCache(result);
    }

    private List<PackageRule> updateCachedPkgs(StringBuilder status, PictureRuleTransfer transfer) {
        List<String> cachedPkgNameList = getCachedPackageNames();
        List<PackageRule> cachedPkgRuleList = transfer.getUpdateRuleList(cachedPkgNameList, status);
        return cachedPkgRuleList;
    }

    private List<PackageRule> updateWithoutCachedPkgs(PictureRuleTransfer transfer) {
        List<String> uninstalledPkgNameList = getInstalledAndNotCachedPackageNames();
        List<PackageRule> uninstalledPkgRuleList = transfer.getUpdateRuleList(uninstalledPkgNameList, new StringBuilder());
        return uninstalledPkgRuleList;
    }

    //获取已经缓存到DB ALBUM_CLASSOFY_RULE 的包名列表
    private List<String> getCachedPackageNames() {
        List<String> packageNameList = ImageProvider.queryCachePackageNames(mContext);
        return packageNameList;
    }

    private List<String> getInstalledAndNotCachedPackageNames() {
        List<String> uninstalledPackageNameList = new ArrayList<String>();
        List<String> installedPackageNameList = getInstalledPackageNames(true);
        List<String> cachedPackageNameList = getCachedPackageNames();
        // List.contains compares exact strings, one linear scan per installed package. Installed
        // names arrive here already lower-cased.
        for (String pkgName : installedPackageNameList) {
            if (!cachedPackageNameList.contains(pkgName)) {
                uninstalledPackageNameList.add(pkgName);
            }
        }
        return uninstalledPackageNameList;
    }

    //获取已经安装的非系统应用
    private List<String> getInstalledPackageNames(boolean insertPackageInfo) {
        // Flags of 0 request only the basic PackageInfo fields; the loop needs only packageName
        // and applicationInfo.
        List<PackageInfo> packageInfoListAll = mContext.getPackageManager().getInstalledPackages(0);
        List<String> installedPackageNameList = new ArrayList<String>();
        for (PackageInfo pkgInfo : packageInfoListAll) {
            //FLAG_SYSTEM : 顾名思义即是系统应用程序
            if (insertPackageInfo && ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)) {
                // Locale.US keeps lower-casing independent of the device locale, for example a
                // Turkish locale's dotted and dotless i.
                installedPackageNameList.add(pkgInfo.packageName.toLowerCase(Locale.US));
            }
        }
        return installedPackageNameList;
    }

    //插入或专辑分类服务端规则
    private void insertOrUpdateAlbumClassifyServer(List<PackageRule> classifyPicRuleList) {
        AlbumClassifyDbHelper dbHelper = AlbumClassifyDbHelper.getInstance(mContext);

        String[] project = {"id"};
        // The single-element argument array is reused for every query and update, so each use
        // overwrites it first.
        String[] selectionArgs = new String[1];
        List<PackageRule> insert = new ArrayList<PackageRule>();
        List<PackageRule> update = new ArrayList<PackageRule>(classifyPicRuleList);

        for (PackageRule classifyPicRule : update) {
            //图片状态为 2 时不再保留图片规则
            if (classifyPicRule.getPictureStatus() == 2) {
                classifyPicRule.setHasPictureRule(false);
            }

            selectionArgs[0] = classifyPicRule.getPackageName();

            Cursor cursor = null;
            try {
                cursor = dbHelper.query("album_classify_server_rule", project, "package_name=?", selectionArgs);
                // A null cursor or zero rows marks the rule for insertion. contains stops an equal
                // rule that appears twice in the input from being inserted twice.
                if ((cursor == null || cursor.getCount() == 0) && !insert.contains(classifyPicRule)) {  //select 结果的行数为 0
                    insert.add(classifyPicRule);
                }
            } catch (Exception e) {
                Logger.warnWithThrowable(TAG, e.getLocalizedMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (insert.size() > 0) {
            for (int i = 0; i < insert.size(); i++) {
                PackageRule classifyPicRule = insert.get(i);
                if (null != classifyPicRule) {
                    Logger.debug(TAG, classifyPicRule.toString());

                    ContentValues value = new ContentValues();
                    value.put("name", classifyPicRule.getName());
                    value.put("package_name", classifyPicRule.getPackageName());
                    value.put("path_keyword", classifyPicRule.getPathKeyWords());
                    value.put("type", classifyPicRule.getAppType());
                    value.put("zh_mark", classifyPicRule.getZhMark());
                    value.put("has_picture_rule", classifyPicRule.isHasPictureRule());
                    dbHelper.insert("album_classify_server_rule", value);
                }
            }
        }

        // 将已插入的数据过滤掉
        update.removeAll(insert);
        if (update.size() > 0) {
            for (int i = 0; i < update.size(); i++) {
                PackageRule classifyPicRule = update.get(i);
                if (null != classifyPicRule) {
                    //update  based on package name
                    selectionArgs[0] = classifyPicRule.getPackageName();
                    ContentValues value = new ContentValues();
                    value.put("name", classifyPicRule.getName());
                    value.put("package_name", classifyPicRule.getPackageName());
                    value.put("path_keyword", classifyPicRule.getPathKeyWords());
                    value.put("type", classifyPicRule.getAppType());
                    value.put("zh_mark", classifyPicRule.getZhMark());
                    value.put("has_picture_rule", classifyPicRule.isHasPictureRule());
                    dbHelper.update("album_classify_server_rule", value, "package_name=?", selectionArgs);
                }
            }
        }
    }

    //插入或专辑分类应用缓存规则
    private void insertOrUpdateAlbumClassifyCache(List<PackageRule> classifyPicRuleList) {

        AlbumClassifyDbHelper dbHelper = AlbumClassifyDbHelper.getInstance(mContext);

        String[] project = {"id"};
        String[] selectionArgs = new String[1];
        List<PackageRule> insert = new ArrayList<PackageRule>();
        List<PackageRule> update = new ArrayList<PackageRule>(classifyPicRuleList);

        for (PackageRule classifyPicRule : update) {
            //图片状态为 2 时不再保留图片规则
            if (classifyPicRule.getPictureStatus() == 2) {
                classifyPicRule.setHasPictureRule(false);
            }

            selectionArgs[0] = classifyPicRule.getPackageName();

            Cursor cursor = dbHelper.query("album_classify_rule", project, "package_name=?", selectionArgs);
            if (cursor == null || cursor.getCount() == 0) {
                if (!insert.contains(classifyPicRule)) {
                    insert.add(classifyPicRule);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        if (insert.size() > 0) {
            for (int i = 0; i < insert.size(); i++) {
                PackageRule classifyPicRule = insert.get(i);
                if (null != classifyPicRule) {
                    Logger.debug(TAG, classifyPicRule.toString());

                    ContentValues value = new ContentValues();
                    value.put("name", classifyPicRule.getName());
                    value.put("package_name", classifyPicRule.getPackageName());
                    value.put("path_keyword", classifyPicRule.getPathKeyWords());
                    value.put("type", classifyPicRule.getAppType());
                    value.put("zh_mark", classifyPicRule.getZhMark());
                    value.put("has_picture_rule", classifyPicRule.isHasPictureRule());
                    dbHelper.insert("album_classify_rule", value);
                }
            }
        }

        // 将已插入的数据过滤掉
        update.removeAll(insert);
        if (update.size() > 0) {
            for (int i = 0; i < update.size(); i++) {
                PackageRule classifyPicRule = update.get(i);
                if (null != classifyPicRule) {
                    //update  based on package name
                    selectionArgs[0] = classifyPicRule.getPackageName();
                    ContentValues value = new ContentValues();
                    value.put("name", classifyPicRule.getName());
                    value.put("package_name", classifyPicRule.getPackageName());
                    value.put("path_keyword", classifyPicRule.getPathKeyWords());
                    value.put("type", classifyPicRule.getAppType());
                    value.put("zh_mark", classifyPicRule.getZhMark());
                    value.put("has_picture_rule", classifyPicRule.isHasPictureRule());
                    dbHelper.update("album_classify_rule", value, "package_name=?", selectionArgs);
                }
            }
        }
    }
}
