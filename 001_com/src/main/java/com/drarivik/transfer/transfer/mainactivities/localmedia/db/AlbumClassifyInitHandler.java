/*
 * Fills the album classification tables on a database handed in by its creator.
 * initAlbumClassifyServerDbData parses the bundled rule asset and writes each package rule to
 * album_classify_server_rule and each of its directory rules to scan_directory_rule. updateCache
 * then gathers the non-system installed packages plus the packages whose server rule has type 1,
 * and copies the server rules for those packages into album_classify_rule. The seed must run
 * first, since both steps of updateCache read the server table.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.ExtDirectoryRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.PackageRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.PictureMatchRuleAnalysiser;

import java.util.ArrayList;
import java.util.List;

public class AlbumClassifyInitHandler
{
    //规则配置json文件名
    private static final String RULE_FILE_NAME = "rule_photo.json";

    private Context mContext;
    /**
     * The handler neither opens nor closes this database; it belongs to the caller.
     */
    private SQLiteDatabase mDb;

    public AlbumClassifyInitHandler(Context context, SQLiteDatabase mDb)
    {
        this.mContext = context;
        this.mDb = mDb;
    }

    /*
     * 初始化相册分类数据库数据
     */
    public void initAlbumClassifyServerDbData()
    {
        //解析json的图库文件规则配置文件
        List<PackageRule> assetPackageRuleList = PictureMatchRuleAnalysiser.getAssetPackageRuleList(mContext,
                RULE_FILE_NAME);
        // With no parsed rules the method returns before any transaction starts, so the server and
        // scan tables stay empty.
        if (assetPackageRuleList == null || assetPackageRuleList.isEmpty())
        {
            return;
        }

        try
        {
            // If the transaction cannot start, the method returns before any insert, so no
            // unmatched end call follows.
            mDb.beginTransaction();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        SQLiteStatement serverStatement = null;
        SQLiteStatement scanDirStatement = null;

        try
        {
            //精准规则表数据插入
            serverStatement = mDb.compileStatement("insert into album_classify_server_rule(" +
                    "name,package_name,path_keyword,type,zh_mark,has_picture_rule,skip_path_keyword,group_type,icon_url,cnames_desc)" +
                    " values(?,?,?,?,?,?,?,?,?,?)");

            //扫描目录表数据插入
            scanDirStatement = mDb.compileStatement("insert into scan_directory_rule(" +
                    "name,package_name,type,rank,zh_mark,scan_paths,scan_file_types,group_type,icon_url,cnames_desc)" +
                    " values(?,?,?,?,?,?,?,?,?,?)");

            for (PackageRule item : assetPackageRuleList)
            {
                // Null entries in the parsed list are skipped instead of being written as empty
                // rows.
                if(item == null)
                {
                    continue;
                }

                String name = item.getName();
                String package_name = item.getPackageName();
                String path_keyword = item.getPathKeyWords();
                int type = item.getAppType();
                String zh_mark = item.getZhMark();
                boolean has_picture_rule = item.isHasPictureRule();
                String skip_path_keyword = item.getSkipPathKeyWords();
                int group_type = item.getGroupType();
                String icon_url = item.getIconUrl();
                String cnames_desc = item.getCnamesDesc();

                // bindString throws on null, so missing text fields are stored as empty strings;
                // the copy in addPackageRuleDBCaches can then bind these columns again without a
                // null check.
                name = name != null ? name : "";
                package_name = package_name != null ? package_name : "";
                path_keyword = path_keyword != null ? path_keyword : "";
                zh_mark = zh_mark != null ? zh_mark : "";
                skip_path_keyword = skip_path_keyword != null ? skip_path_keyword : "";
                icon_url = icon_url != null ? icon_url : "";
                cnames_desc = cnames_desc != null ? cnames_desc : "";

                serverStatement.bindString(1, name);
                serverStatement.bindString(2, package_name);
                serverStatement.bindString(3, path_keyword);
                serverStatement.bindLong(4, type);
                serverStatement.bindString(5, zh_mark);
                // SQLite has no boolean type, so the flag is stored as 1 or 0.
                serverStatement.bindLong(6, has_picture_rule ? 1 : 0);
                serverStatement.bindString(7, skip_path_keyword);
                serverStatement.bindLong(8, group_type);
                serverStatement.bindString(9, icon_url);
                serverStatement.bindString(10, cnames_desc);

                serverStatement.executeInsert();

                // Example: a rule for one package with two directory rules yields one server row
                // and two scan rows, and both scan rows carry the outer rule's package name.
                List<ExtDirectoryRule> ruleList = item.getExtDirectoryRuleList();
                if (ruleList != null)
                {
                    for (ExtDirectoryRule dirItem : ruleList)
                    {
                        if(dirItem == null)
                        {
                            continue;
                        }

                        String dir_name = dirItem.getName();
                        int app_type = dirItem.getAppType();
                        int rank = dirItem.getRank();
                        String zh_mark2 = dirItem.getZhMark();
                        String scan_paths = dirItem.getScanPathJsonText();//扫描路径使用Json Text格式
                        String scan_file_types = dirItem.getScanFileTypesText();
                        int group_type2 = dirItem.getGroupType();
                        String icon_url2 = dirItem.getIconUrl();
                        String cnames_desc2 = dirItem.getCnamesDesc();

                        dir_name = dir_name != null ? dir_name : "";
                        zh_mark2 = zh_mark2 != null ? zh_mark2 : "";
                        scan_paths = scan_paths != null ? scan_paths : "";
                        scan_file_types = scan_file_types != null ? scan_file_types : "";
                        icon_url2 = icon_url2 != null ? icon_url2 : "";
                        cnames_desc2 = cnames_desc2 != null ? cnames_desc2 : "";

                        scanDirStatement.bindString(1, dir_name);
                        scanDirStatement.bindString(2, package_name);//注意：包名使用扫描目录最外层的包名
                        scanDirStatement.bindLong(3, app_type);
                        scanDirStatement.bindLong(4, rank);
                        scanDirStatement.bindString(5, zh_mark2);
                        scanDirStatement.bindString(6, scan_paths);
                        scanDirStatement.bindString(7, scan_file_types);
                        scanDirStatement.bindLong(8, group_type2);
                        scanDirStatement.bindString(9, icon_url2);
                        scanDirStatement.bindString(10, cnames_desc2);

                        scanDirStatement.executeInsert();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // An exception stops the remaining inserts; rows written before it are kept, because
            // the block below still marks the transaction successful.
            ex.printStackTrace();
        }
        finally
        {
            // Both statements are closed whether or not the loop finished, before the transaction
            // ends.
            if (serverStatement != null)
            {
                serverStatement.close();
            }

            if (scanDirStatement != null)
            {
                scanDirStatement.close();
            }
        }

        try
        {
            // Success is marked whether or not the loop above finished; an error from ending the
            // transaction is caught and ignored.
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
        }
        catch (Exception e2)
        {

        }
    }

    /*
    * 更新图库数据库分类缓存
    */
    public void updateCache()
    {
        //获取已安装的非系统应用包名列表
        List<String> systemApps = getInstalledPackageNames(true);

        //本地查询获取需要强制安装的的应用包名列表
        List<String> insertApps = getForceInstallPackageNames();
        // The lists can overlap: a non-system package that also has a type 1 rule appears twice,
        // and the IN clause built from them still matches each of its server rows only once.
        systemApps.addAll(insertApps);

        //写入规则数据库缓存
        addPackageRuleDBCaches(systemApps);
    }

    //将匹配包名的规则写入规则数据库缓存
    private void addPackageRuleDBCaches(List<String> systemApps)
    {
        // The early return is needed: with no names the loop below would leave the selection as an
        // unclosed "package_name in (" and the query would fail.
        if (systemApps == null || systemApps.isEmpty())
        {
            return;
        }

        final int packCount = systemApps.size();
        String selection = "";

        selection += "package_name in (";
        int i = 0;
        String[] condition = new String[packCount];
        // Example with three packages: indexes 0 and 1 each append "?," and index 2 appends "?)",
        // giving "package_name in (?,?,?)" with the names bound in list order.
        for (i = 0; i < packCount; ++i)
        {
            selection += (i < packCount - 1 ? "?," : "?)");
            condition[i] = systemApps.get(i);
        }

        Cursor cursor = null;
        SQLiteStatement serverStatement = null;

        try
        {
            serverStatement = mDb.compileStatement("insert into album_classify_rule(" +
                    "name,package_name,path_keyword,type,priority,zh_mark,has_picture_rule,skip_path_keyword,group_type,icon_url,cnames_desc)" +
                    " values(?,?,?,?,?,?,?,?,?,?,?)");
            mDb.beginTransaction();

            // Rows are filtered only by package name, so every server rule for a listed package is
            // copied, whatever its type.
            cursor = mDb.query("album_classify_server_rule",
                    TableAlbumClassifyServerRule.DEFAULT_PROJECTION,
                    selection,
                    condition,
                    null,
                    null,
                    null);

            // With no matching rows nothing is inserted, and success is still marked: this runs
            // inside the open helper's onCreate transaction, which a rollback here would undo.
            if(cursor != null && cursor.getCount() > 0)
            {
                // Column indexes are looked up once rather than per row; each copied row keeps the
                // server row's values as they are, including priority, which the seed insert
                // leaves out of its column list.
                int name = cursor.getColumnIndex("name");
                int package_name = cursor.getColumnIndex("package_name");
                int path_keyword = cursor.getColumnIndex("path_keyword");
                int type = cursor.getColumnIndex("type");
                int priority = cursor.getColumnIndex("priority");
                int zh_mark = cursor.getColumnIndex("zh_mark");
                int has_picture_rule = cursor.getColumnIndex("has_picture_rule");
                int skip_path_keyword = cursor.getColumnIndex("skip_path_keyword");
                int group_type = cursor.getColumnIndex("group_type");
                int icon_url = cursor.getColumnIndex("icon_url");
                int cnames_desc = cursor.getColumnIndex("cnames_desc");

                while(cursor.moveToNext())
                {
                    String name_value = cursor.getString(name);
                    String package_name_value = cursor.getString(package_name);
                    String path_keyword_value = cursor.getString(path_keyword);
                    int type_value = cursor.getInt(type);
                    int priority_value = cursor.getInt(priority);
                    String zh_mark_value = cursor.getString(zh_mark);
                    int has_picture_rule_value = cursor.getInt(has_picture_rule);
                    String skip_path_keyword_value = cursor.getString(skip_path_keyword);
                    int group_type_value = cursor.getInt(group_type);
                    String icon_url_value = cursor.getString(icon_url);
                    String cnames_desc_value = cursor.getString(cnames_desc);

                    serverStatement.bindString(1, name_value);
                    serverStatement.bindString(2, package_name_value);
                    serverStatement.bindString(3, path_keyword_value);
                    serverStatement.bindLong(4, type_value);
                    serverStatement.bindLong(5, priority_value);
                    serverStatement.bindString(6, zh_mark_value);
                    serverStatement.bindLong(7, has_picture_rule_value);
                    serverStatement.bindString(8, skip_path_keyword_value);
                    serverStatement.bindLong(9, group_type_value);
                    serverStatement.bindString(10, icon_url_value);
                    serverStatement.bindString(11, cnames_desc_value);

                    serverStatement.executeInsert();
                }
            }
            // Reached also when no row matched, so an empty copy still ends as a successful
            // transaction.
            mDb.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }

            if (serverStatement != null)
            {
                serverStatement.close();
            }

            try
            {
                // The end call runs on every path and any error it raises is ignored, so the
                // method itself never throws from here.
                mDb.endTransaction();
            }
            catch (Exception e)
            {

            }
        }
    }

    //获取已安装的非系统应用包名列表，仅在user4ThirdParty为true时收集
    private List<String> getInstalledPackageNames(boolean user4ThirdParty)
    {
        // The result includes system packages, which the loop below filters out by the system
        // flag.
        List<PackageInfo> installList = mContext.getPackageManager().getInstalledPackages(0);
        List<String> packageName = new ArrayList<String>();

        for (PackageInfo pi : installList)
        {
            boolean isSystemApp = false;
            //flags最低位为1，是系统应用
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
            {
                isSystemApp =  true;
            }

            // With false the method returns an empty list whatever is installed; its only caller,
            // updateCache, passes true.
            if (user4ThirdParty && !isSystemApp)
            {
                packageName.add(pi.packageName);
            }
        }

        return packageName;
    }

    /*
    * 从SQLite中获取 强制安装的的应用包名列表
    */
    private List<String> getForceInstallPackageNames()
    {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;

        try
        {
            String[] projection = new String[] {"package_name"};//查询列名
            String selection = "type=?";//查询条件
            // Rows of type 1 name the packages whose rules are copied even when the package is not
            // among the installed non-system apps.
            String[] selectionArgs = new String[] {"1"};//查询条件值

            cursor = mDb.query("album_classify_server_rule",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);

            if(cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    // Index 0 is package_name, the only column in the projection.
                    String package_name = cursor.getString(0);
                    list.add(package_name);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }

        // The list is empty, never null, when nothing matches or the query fails, so updateCache
        // can add it without a check.
        return list;
    }
}
