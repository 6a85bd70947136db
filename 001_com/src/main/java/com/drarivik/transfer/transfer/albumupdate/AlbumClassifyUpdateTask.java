/*
 * Refreshes the app's picture, scan-directory, video and music classification rules when run as a
 * Runnable. Picture rules come from PictureRuleTransfer in two sets: installed non-system packages
 * that are not cached yet, and package names that are already cached. Both sets are written to
 * album_classify_server_rule and then to album_classify_rule. Each table splits the rules into
 * inserts (no row with that package name yet) and updates (a row exists). Each package rule
 * inserted or updated locally also writes its extended directory rules into scan_directory_rule,
 * keyed by name. Video and music rule files are downloaded only when their size or modification
 * time differs from values cached in private SharedPreferences.
 */
package com.drarivik.transfer.transfer.albumupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.drarivik.transfer.common.utils.AppLog;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.ImageProvider;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.AlbumClassifyDbHelper;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.MusicClassifyHelper;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.VideoClassifyHelper;
import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.ExtDirectoryRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.PackageRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.net.PictureRuleTransfer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AlbumClassifyUpdateTask implements Runnable {
  private static final String TAG = AlbumClassifyUpdateTask.class.getSimpleName();
  /**
   * Used for the database helper singletons, the PackageManager, PictureRuleTransfer and the
   * preferences file.
   */
  private Context context;
  /**
   * Holds the cached size and modification time of each downloaded config file; read and written
   * only through getLongPref and putLongPref.
   */
  private SharedPreferences prefs;

  public AlbumClassifyUpdateTask(Context paramContext) {
    this.context = paramContext;
    this.prefs = this.context.getSharedPreferences("album_classify_update_task", 0);
  }

  /**
   * 获取云端配置 cloudcfg_video.json 以及 cloudcfg_music.json，并解析其中的视频与音乐分类规则
   */
  private void parseCloudConfigs() {
    // fetchCloudConfig returns null both when the file is unchanged since the last download and
    // when the request fails, so parseCloudRule is skipped in either case. The two files are
    // fetched independently, so a failure on video does not stop music.
    String videoConfig = fetchCloudConfig("cloudcfg_video.json");// 获取视频分类规则
    if (videoConfig != null) {
      VideoClassifyHelper.getInstance(this.context).parseCloudRule(videoConfig);
    }
    String musicConfig = fetchCloudConfig("cloudcfg_music.json");// 获取音频分类规则
    if (musicConfig != null) {
      MusicClassifyHelper.getInstance(this.context).parseCloudRule(musicConfig);
    }
  }

  /**
   * Mirrors the given picture rules into album_classify_rule. Each rule is looked up by package
   * name. A found row leaves the rule in the update set. A missing row or a null cursor adds it
   * once to the insert set, with the check done by contains. After the loop the new rules are
   * inserted, removed from the working copy, and the rest are updated by package name. A rule
   * whose lookup throws is not marked new, so it falls through to the update step.
   */
  private void syncLocalRules(List<PackageRule> paramList) {
    AlbumClassifyDbHelper localAlbumClassifyDbHelper = AlbumClassifyDbHelper.getInstance(this.context);
    String[] columns = {"id"};
    String[] selectionArgs = new String[1];
    // The copy lets removeAll below shrink the working list without touching the caller's list.
    // Removal waits until after the loop so the open iterator stays valid.
    List existingRules = new ArrayList(paramList);
    List newRules = new ArrayList();
    Iterator localIterator = existingRules.iterator();

    while (true) {
      if (localIterator.hasNext()) {
        PackageRule localPackageRule = (PackageRule) localIterator.next();
        // Changes the shared PackageRule object itself, so a picture status of 2 is written as
        // has_picture_rule 0 by whichever insert or update later stores it.
        if (localPackageRule.getPictureStatus() == 2) {
          localPackageRule.setHasPictureRule(false);
        }
        selectionArgs[0] = localPackageRule.getPackageName();

        Cursor localCursor = null;
        try {

          localCursor = localAlbumClassifyDbHelper.query(
                          "album_classify_rule", 
                          columns, 
                          "package_name=?", 
                          selectionArgs);
          
          // The continue still runs the finally block, so the cursor is closed for rows that
          // already exist too.
          if ((localCursor != null) && (localCursor.getCount() != 0)){
            continue;
          }
          if (!newRules.contains(localPackageRule)){
            newRules.add(localPackageRule);
          }
        } catch (Exception localException) {
          localException.printStackTrace();
        } finally {
          if (localCursor != null){
            localCursor.close();
          }
        }
      } else {
        break;
      }
    }
    
    insertLocalRules(newRules);
    // removeAll drops every element equal to a new rule, so duplicates of a rule just inserted are
    // not also updated. Example: [A, B] where only B has no row gives insert [B] and update [A].
    existingRules.removeAll(newRules);
    updateLocalRules(existingRules);
  }

  /**
   * Fetches both rule sets, writes them to the server-rule table one list at a time, then writes
   * the combined list to the local-rule table. This order means syncServerRules has already
   * adjusted the has-picture flags on the shared objects before syncLocalRules sees them.
   */
  private void syncPictureRules() {
    PictureRuleTransfer localPictureRuleTransfer = new PictureRuleTransfer(context);

    // The new names are installed packages minus the cached names, and the update names are the
    // cached names themselves. Both are computed here before any table below is written.
    List<PackageRule> newPackageRules  = loadNewPackageRules(localPictureRuleTransfer);
    List<PackageRule> updateRules = loadUpdateRulesForNames(new StringBuilder("0"), localPictureRuleTransfer);

    syncServerRules(newPackageRules);
    syncServerRules(updateRules);
    
    // New-package rules come first, then update rules. syncLocalRules still decides insert or
    // update by its own lookup in album_classify_rule, not by which list a rule came from.
    List<PackageRule> packageRuleList = new ArrayList<PackageRule>();
    packageRuleList.addAll(newPackageRules);
    packageRuleList.addAll(updateRules);
    
    syncLocalRules(packageRuleList);
  }

  /**
   * Returns at once when the rule has no extended directory rules (null or empty). Otherwise it
   * applies the same insert/update split as syncLocalRules against scan_directory_rule. It is
   * called after each row of insertLocalRules and updateLocalRules, while their transaction is
   * still open.
   */
  private void syncScanDirectoryRules(PackageRule paramPackageRule) {

    List<ExtDirectoryRule> extDirectoryRules = paramPackageRule.getExtDirectoryRuleList();
    if ((extDirectoryRules == null) || (extDirectoryRules.size() <= 0)) {
      return;
    }
      
    AlbumClassifyDbHelper localAlbumClassifyDbHelper = AlbumClassifyDbHelper.getInstance(context);
    String[] columns = { "id" };
    String[] selectionArgs = new String[1];
    List<ExtDirectoryRule> existingRules = new ArrayList<ExtDirectoryRule>(extDirectoryRules);
    List<ExtDirectoryRule> newRules = new ArrayList<ExtDirectoryRule>();
    // Iterates the rule's own list. Removal later targets only the copy, so the PackageRule's list
    // is left as it was.
    Iterator<ExtDirectoryRule> localIterator = extDirectoryRules.iterator();
    while (true) {
      if (localIterator.hasNext()) {
        ExtDirectoryRule extDirectoryRule = localIterator.next();

        // Directory rules are keyed by name alone. A rule whose name matches an existing row, even
        // under another package, counts as existing and overwrites that row in
        // updateScanDirectoryRules.
        selectionArgs[0] = extDirectoryRule.getName();

        Cursor localCursor = null;
        try {
          localCursor = localAlbumClassifyDbHelper.query(
                                                        "scan_directory_rule",
                                                        columns, 
                                                        "name=?", 
                                                        selectionArgs);
          
          // continue still reaches the finally block below, so the cursor is closed for matched
          // names too.
          if ((localCursor != null) && (localCursor.getCount() != 0)){
            continue;
          }
          
          if (!newRules.contains(extDirectoryRule)){
            newRules.add(extDirectoryRule);
          }
        } catch (Exception localException) {
          localException.printStackTrace();
        } finally {

          if (localCursor != null){
            localCursor.close();
          }
        }
      } else {
        break;
      }
    }

    insertScanDirectoryRules(newRules);
    existingRules.removeAll(newRules);
    updateScanDirectoryRules(existingRules);
  }

  /**
   * Builds the URL from the system property "album.config.server", or a built-in base when the
   * property is unset, followed directly by the file name, so the base must end with a slash.
   * Returns the body when the remote size or modification time differs from the cached values.
   * Otherwise returns null.
   */
  public String fetchCloudConfig(String paramString) {
    HttpURLConnection localHttpURLConnection = null;
    InputStream localInputStream = null;
    BufferedReader localBufferedReader = null;

    try {
      URL localURL = new URL(System.getProperty("album.config.server", "https://dl.vendor.example/fastpass/config/") + paramString);
      localHttpURLConnection = (HttpURLConnection) localURL.openConnection();
      // getContentLength gives -1 without a length header, and getLastModified gives 0 without a
      // date header. Cached values default to 0, so on a first run a 1200-byte file differs (1200
      // != 0) and is downloaded.
      long remoteLen  = localHttpURLConnection.getContentLength();// 文件长度
      long remoteModified = localHttpURLConnection.getLastModified();// 文件的最后修改时间

      long localLen = getLongPref(paramString + "_length");// 缓存的长度
      long localModifyTime = getLongPref(paramString + "_modified");// 缓存的最后修改时间
      
      // A change in either value triggers a full download. When both match, the body is never read
      // and null is returned below.
      if ((remoteLen != localLen) || (remoteModified != localModifyTime)) {

        localInputStream = localHttpURLConnection.getInputStream();
        // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
        localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream));
        StringBuilder localStringBuilder = new StringBuilder();
        while (true) {
          String line = localBufferedReader.readLine();
          if (null == line) {
            // Size and time are saved only after the whole body has been read, so an interrupted
            // download keeps the old values and is tried again next run.
            String content = localStringBuilder.toString();
            putLongPref(paramString + "_length", remoteLen);
            putLongPref(paramString + "_modified", remoteModified);
            return content;
          }
          // Each line is trimmed and joined with no separator. For example, the lines "  {\"a\":"
          // and "  1}" become "{\"a\":1}".
          localStringBuilder.append(line.trim());
        }
      }
      // Unchanged file: nothing is downloaded and the preferences stay as they are.
      return null;
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The finally block closes the stream and disconnects on every path, including the early
      // return of content above.
      if (localInputStream != null) {
        try {
          localInputStream.close();
        } catch (IOException ioe) {
        }
      }

      if (localHttpURLConnection != null) {
        localHttpURLConnection.disconnect();
      }
    }
    // Reached only after an exception. Callers cannot tell from null whether the file was
    // unchanged or the request failed.
    return null;
  }

  /**
   * 根据已缓存的应用包名，获取对应更新规则
   */
  private List<PackageRule> loadUpdateRulesForNames(StringBuilder names, PictureRuleTransfer pictureRuleTransfer) {
    
    // The cached names combine the album cache and the scan-rule package names. The builder passed
    // in is handed through to getUpdateRuleList unchanged.
    List<String> packageNames = getCachedPackageNames();
    return pictureRuleTransfer.getUpdateRuleList(packageNames , names);
  }

  /**
   * 根据已安装但尚未缓存的应用包名，获取对应规则
   */
  private List<PackageRule> loadNewPackageRules(PictureRuleTransfer packageRuleTransfer) {
    // Uses a fresh, empty builder, unlike loadUpdateRulesForNames, which receives one preset by
    // syncPictureRules.
    List<String> newPackageNames = getNewPackageNames();
    return packageRuleTransfer.getUpdateRuleList(newPackageNames, new StringBuilder());
  }

  private List<String> getCachedPackageNames() {
    // A null result from either query is skipped, so the returned list may be empty but is never
    // null. Duplicates across the two sources are kept.
    List<String> localList = new ArrayList<String>();
    List<String> localAlbumRules = ImageProvider.queryCachePackageNames(this.context);
    List<String> scanRules = ImageProvider.queryScanRulePackageNames(this.context);
    if (localAlbumRules != null){
      localList.addAll(localAlbumRules);
    }
    
    if (scanRules != null){
      localList.addAll(scanRules);
    }
    return localList;
  }

  private List<String> getNewPackageNames() {
    List<String> newNames = new ArrayList<String>();
    // Installed non-system package names, lowercased.
    List<String> packageNameList = getInstalledPackageNames(true);
    List<String> cachedNames = getCachedPackageNames();
    
    Iterator<String> itor = packageNameList.iterator();
    
    while (itor.hasNext()) {
      String name = itor.next();
      // List.contains is an exact, case-sensitive match. Installed names are lowercased, so a
      // cached "com.example.App" would not match an installed "com.example.app", and that package
      // would count as new.
      if (cachedNames.contains(name)) {
        continue;
      }
      newNames.add(name);
    }
    return newNames;
  }

  /**
   * Called here only with true. In that case, system packages are skipped and each remaining
   * package name is lowercased.
   */
  private List<String> getInstalledPackageNames(boolean paramBoolean) {
    List<PackageInfo> packageInfos = new ArrayList<>();
    try {
      // Flags 0 request only basic PackageInfo. If the call throws, the list stays empty, so no
      // package counts as new.
      packageInfos = this.context.getPackageManager().getInstalledPackages(0);
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    
    List<String> packageNames = new ArrayList<>();
    Iterator<PackageInfo> localIterator = packageInfos.iterator();
    while (true) {
      if (localIterator.hasNext()) {
        PackageInfo localPackageInfo = localIterator.next();
        if (paramBoolean) {
          // 跳过系统应用
          if ((0x1 & localPackageInfo.applicationInfo.flags) > 0)
            continue;
          // Locale.US keeps lowercasing free of locale-specific rules such as the Turkish dotless
          // i.
          packageNames.add(localPackageInfo.packageName.toLowerCase(Locale.US));
          continue;
        }
      } else {
        return packageNames;
      }
    }
  }

  private long getLongPref(String key) {
      // A missing key, or missing preferences, yields 0, which the size and time comparison treats
      // as never downloaded.
      return this.prefs != null ? this.prefs.getLong(key, 0L) : 0L;
  }

  /**
   * 写入本地相册分类规则，并同步每条规则的扩展目录规则
   */
  public void insertLocalRules(List<PackageRule> paramList) {
    // Returns without writing when the list is null or empty, when the database cannot be opened,
    // or when beginning the transaction fails.
    if ((paramList == null) || (paramList.isEmpty())) {
      
      return;
    }
    
    int size = paramList.size();
    
    AlbumClassifyDbHelper localAlbumClassifyDbHelper = AlbumClassifyDbHelper.getInstance(context);
    SQLiteDatabase localSQLiteDatabase = null;
    try {
      localSQLiteDatabase = localAlbumClassifyDbHelper.getWritableDatabase();
      if (localSQLiteDatabase == null){
        return;
      }
    } catch (Exception localException) {
      return;
    }
      
    try {
      localSQLiteDatabase.beginTransaction();
    } catch (Exception localException) {
      localException.printStackTrace();
      return;
    }

    SQLiteStatement localSQLiteStatement = null;
    
    try {
      // Bind positions 1 to 10 follow this column list, so a new column needs matching bind
      // indexes. Null strings are replaced with "" because SQLiteStatement.bindString rejects
      // null.
      localSQLiteStatement = localSQLiteDatabase.compileStatement(
                  "insert into album_classify_rule(name,package_name,path_keyword,type,zh_mark,has_picture_rule,skip_path_keyword,group_type,icon_url,cnames_desc) values(?,?,?,?,?,?,?,?,?,?)");
      
      for (int i = 0; i < size; i++) {
        PackageRule packageRule = paramList.get(i);
        
        if (packageRule == null){
          continue;
        }
          
        String item = packageRule.getName();
        String pkgName = packageRule.getPackageName();
        String pathKwds = packageRule.getPathKeyWords();
        int type = packageRule.getAppType();
        String zhMark = packageRule.getZhMark();
        boolean hasPicRule = packageRule.isHasPictureRule();// 是否有图片规则
        String skipKwds = packageRule.getSkipPathKeyWords();
        int groupType = packageRule.getGroupType();
        String iconUrl = packageRule.getIconUrl();
        String cnameDesc = packageRule.getCnamesDesc();
        if (item == null){
          item = "";
        }
        localSQLiteStatement.bindString(1, item);
        if (pkgName == null){
          pkgName = "";
        }
        localSQLiteStatement.bindString(2, pkgName);
        if (pathKwds == null){
          pathKwds = "";
        }
        localSQLiteStatement.bindString(3, pathKwds);
        localSQLiteStatement.bindLong(4, type);
        
        if (zhMark == null){
          zhMark = "";
        }
        localSQLiteStatement.bindString(5, zhMark);
        // The boolean is stored as 1 or 0.
        localSQLiteStatement.bindLong(6, hasPicRule ? 1:0);
        
        if (skipKwds == null){
          skipKwds = "";
        }
        localSQLiteStatement.bindString(7, skipKwds);
        localSQLiteStatement.bindLong(8, groupType);
        
        if (iconUrl == null){
          iconUrl = "";
        }
        localSQLiteStatement.bindString(9, iconUrl);
        if (cnameDesc == null){
          cnameDesc = "";
        }
        localSQLiteStatement.bindString(10, cnameDesc);
        
        localSQLiteStatement.executeInsert();
        // After each row, that rule's directory rules are synced inside this same open
        // transaction.
        syncScanDirectoryRules(packageRule);
      }
    } catch (Exception localException) {
      // An exception ends the loop at the failing rule, and later rules in the list are not
      // inserted.
      localException.printStackTrace();
    } finally {
      if (localSQLiteStatement != null){
        localSQLiteStatement.close();
      }
    }
    
    try {
      // This commit also runs after a caught exception, so rows inserted before the failure are
      // kept.
      localSQLiteDatabase.setTransactionSuccessful();
      localSQLiteDatabase.endTransaction();// 事务提交
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    
  }

  /**
   * Inserts directory rules into scan_directory_rule in one transaction. It uses the same
   * null-to-empty binding as the package-rule inserts, plus rank, the scan-path JSON text and the
   * file-type text.
   */
  public void insertScanDirectoryRules(List<ExtDirectoryRule> paramList) {
    if ((paramList == null) || (paramList.isEmpty())) {
      return;
    }
    
    AlbumClassifyDbHelper localAlbumClassifyDbHelper = AlbumClassifyDbHelper.getInstance(context);
    SQLiteDatabase localSQLiteDatabase = null;
    try {
      localSQLiteDatabase = localAlbumClassifyDbHelper.getWritableDatabase();
      if (localSQLiteDatabase == null){
        return;
      }
    } catch (Exception localException) {
      return;
    }
      
    int size = paramList.size();
    
    try {
      localSQLiteDatabase.beginTransaction();
    } catch (Exception localException) {
      localException.printStackTrace();
      return;
    }

    SQLiteStatement localSQLiteStatement = null;
    
    try {
      localSQLiteStatement = localSQLiteDatabase.compileStatement(
              "insert into scan_directory_rule"
              + "(name,package_name,type,rank,zh_mark,"
              + "scan_paths,scan_file_types,group_type,icon_url,cnames_desc) "
              + "values(?,?,?,?,?,?,?,?,?,?)");
      
      for (int i = 0; i < size; i++){ 
        ExtDirectoryRule localExtDirectoryRule = paramList.get(i);
        if (localExtDirectoryRule == null){
          continue;
        }
        
        String name = localExtDirectoryRule.getName();
        String pkgName = localExtDirectoryRule.getPkgName();
        int appType = localExtDirectoryRule.getAppType();
        int rank = localExtDirectoryRule.getRank();
        String zhMark = localExtDirectoryRule.getZhMark();
        // Stored as the text returned by getScanPathJsonText, not as separate rows.
        String scanPositionStr = localExtDirectoryRule.getScanPathJsonText();
      
        String scanFileType = localExtDirectoryRule.getScanFileTypesText();
        int groupType = localExtDirectoryRule.getGroupType();
        String iconUrl = localExtDirectoryRule.getIconUrl();
        String cnamesDesc = localExtDirectoryRule.getCnamesDesc();
      
        if (name == null){
          name = "";
        }
        localSQLiteStatement.bindString(1, name);
        
        if (pkgName == null){
          pkgName = "";
        }
        localSQLiteStatement.bindString(2, pkgName);
        
        localSQLiteStatement.bindLong(3, appType);
        localSQLiteStatement.bindLong(4, rank);

        if (zhMark == null){
          zhMark = "";
        }
        localSQLiteStatement.bindString(5, zhMark);
        
        if (scanPositionStr == null){
          scanPositionStr = "";
        }
        localSQLiteStatement.bindString(6, scanPositionStr);
        
        if (scanFileType == null){
          scanFileType = "";
        }
        localSQLiteStatement.bindString(7, scanFileType);
        localSQLiteStatement.bindLong(8, groupType);
        
        if (iconUrl == null){
          iconUrl = "";
        }
        localSQLiteStatement.bindString(9, iconUrl);
        
        if (cnamesDesc == null)
          cnamesDesc = "";
        localSQLiteStatement.bindString(10, cnamesDesc);
        localSQLiteStatement.executeInsert();
      }
    } catch (Exception localException) {
      localException.printStackTrace();
    } finally {
      if (localSQLiteStatement != null){
        localSQLiteStatement.close();
      }
    }
    try {
      // This commit also runs after a caught exception, so directory rows inserted before the
      // failure are kept.
      localSQLiteDatabase.setTransactionSuccessful();
      localSQLiteDatabase.endTransaction();// 事务提交
    } catch (Exception localException){
      localException.printStackTrace();
    }
    // Closes only when no transaction is still open. This keeps the database usable when this
    // method runs inside the transaction of insertLocalRules or updateLocalRules.
    if (!localSQLiteDatabase.inTransaction()) {
      localSQLiteDatabase.close();
    }
  }

  /**
   * Writes the same ten fields as insertLocalRules into album_classify_server_rule in one
   * transaction. It does not sync directory rules, and it closes the database afterwards.
   */
  public void insertServerRules(List<PackageRule> paramList) {
    if ((paramList == null) || (paramList.isEmpty())){
      return;
    }
      
    AlbumClassifyDbHelper localAlbumClassifyDbHelper = AlbumClassifyDbHelper.getInstance(this.context);
    
    SQLiteDatabase localSQLiteDatabase = null;
    try {
      localSQLiteDatabase = localAlbumClassifyDbHelper.getWritableDatabase();
      if (localSQLiteDatabase == null){
        return;
      }
    } catch (Exception localException){
      return;
    }
    
    int size = paramList.size();

    try {
      localSQLiteDatabase.beginTransaction();// 开启事务
    } catch (Exception localException) {
      localException.printStackTrace();
      return;
    }

    SQLiteStatement localSQLiteStatement = null;
    
    try {
      localSQLiteStatement = localSQLiteDatabase.compileStatement(
              "insert into album_classify_server_rule"
              + "(name,package_name,path_keyword,type,zh_mark,"
              + "has_picture_rule,skip_path_keyword,group_type,icon_url,cnames_desc) "
              + "values(?,?,?,?,?,?,?,?,?,?)");
      
      for (int i = 0; i < size; i++){
        PackageRule packageRule = paramList.get(i);
        if (packageRule == null){
          continue;
        }
        
        String name = packageRule.getName();
        String packageName = packageRule.getPackageName();
        String pathKeyWords = packageRule.getPathKeyWords();
        int type = packageRule.getAppType();
        String zhMark = packageRule.getZhMark();
        boolean hasPictureRule = packageRule.isHasPictureRule();
        String skipPathKeyWords = packageRule.getSkipPathKeyWords();
        int groupType = packageRule.getGroupType();
        String iconUrl = packageRule.getIconUrl();
        String cnamesDesc = packageRule.getCnamesDesc();

        if (name == null) {
          name = "";
        }
        localSQLiteStatement.bindString(1, name);
        if (packageName == null){
          packageName = "";
        }
        localSQLiteStatement.bindString(2, packageName);
        if (pathKeyWords == null){
          pathKeyWords = "";
        }
        localSQLiteStatement.bindString(3, pathKeyWords);
        
        localSQLiteStatement.bindLong(4, type);
        if (zhMark == null) {
          zhMark = "";
        }
        localSQLiteStatement.bindString(5, zhMark);
        localSQLiteStatement.bindLong(6, hasPictureRule ? 1 : 0);
        
        if (skipPathKeyWords == null) {
          skipPathKeyWords = "";
        }
        localSQLiteStatement.bindString(7, skipPathKeyWords);
        localSQLiteStatement.bindLong(8, groupType);
        if (iconUrl == null) {
          iconUrl = "";
        }
        localSQLiteStatement.bindString(9, iconUrl);
        if (cnamesDesc == null) {
          cnamesDesc = "";
        }
        localSQLiteStatement.bindString(10, cnamesDesc);
        
        localSQLiteStatement.executeInsert();
      }
    } catch (Exception localException) {
      localException.printStackTrace();
    } finally {
      if (localSQLiteStatement != null) {
        localSQLiteStatement.close();
      }
    }
    
    try{
      // This commit also runs after a caught exception, so rows inserted before the failure are
      // kept.
      localSQLiteDatabase.setTransactionSuccessful();
      localSQLiteDatabase.endTransaction();// 事务提交
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    localSQLiteDatabase.close();
  }

  /**
   * commit() writes to storage before returning, unlike apply(). This method does nothing when the
   * preferences are missing.
   */
  private void putLongPref(String paramString, long paramLong) {
    if (this.prefs != null) {
      SharedPreferences.Editor localEditor = this.prefs.edit();
      localEditor.putLong(paramString, paramLong);
      localEditor.commit();
    }
  }

  @Override
  public void run() {
    syncPictureRules();
    parseCloudConfigs();
  }

  /**
   * Applies the same insert/update split as syncLocalRules, but against
   * album_classify_server_rule. Lookup failures are logged through AppLog instead of printed. The
   * write step runs in the loop's else branch, once the iterator is exhausted.
   */
  private void syncServerRules(List<PackageRule> paramList) {
    
    AlbumClassifyDbHelper localAlbumClassifyDbHelper = AlbumClassifyDbHelper.getInstance(this.context);
    String[] columns = { "id" };
    String[] selectionArgs = new String[1];
    List<PackageRule> existingRules = new ArrayList<PackageRule>(paramList);
    List<PackageRule> newRules = new ArrayList<PackageRule>();
    Iterator<PackageRule> localIterator = existingRules.iterator();
    
    while (true) {
      if (localIterator.hasNext()) {
        PackageRule localPackageRule = localIterator.next();
        // Clears the flag on the shared object, so the same rule later passed to syncLocalRules
        // already carries the cleared value.
        if (localPackageRule.getPictureStatus() == 2) {
         localPackageRule.setHasPictureRule(false);
        }
        
        selectionArgs[0] = localPackageRule.getPackageName();
        Cursor localCursor = null;
        try {
          
          try {
            localCursor = localAlbumClassifyDbHelper.query(
                                                          "album_classify_server_rule", 
                                                          columns,
                                                          "package_name=?", 
                                                          selectionArgs);
            
            // continue inside the inner try still runs the outer finally, so the cursor is closed.
            if ((localCursor != null) && (localCursor.getCount() != 0)) {
             continue;
            }
            
            if (!newRules.contains(localPackageRule)) {
             newRules.add(localPackageRule);
            }
          } catch (Exception localException) {
            // A failed lookup leaves the rule out of the insert set, so it is sent to
            // updateServerRules instead.
            AppLog.warnThrowable(TAG, localException.getLocalizedMessage(), localException);
          }

        } finally {
          if (localCursor != null) {
            localCursor.close();
          }
        }
      } else {
        insertServerRules(newRules);
        existingRules.removeAll(newRules);
        updateServerRules(existingRules);
        return;
      }
    }// end while
    
  }

  /**
   * Overwrites album_classify_rule rows matched by package name, one statement per non-null rule,
   * all in one transaction. A rule with no matching row changes nothing. After each statement,
   * that rule's directory rules are synced inside this transaction.
   */
  public void updateLocalRules(List<PackageRule> paramList) {
    if ((paramList == null) || (paramList.isEmpty())) {
      return;
    }
      
    
    AlbumClassifyDbHelper localAlbumClassifyDbHelper = AlbumClassifyDbHelper.getInstance(this.context);
    SQLiteDatabase localSQLiteDatabase = null;
    try {
      localSQLiteDatabase = localAlbumClassifyDbHelper.getWritableDatabase();
      if (localSQLiteDatabase == null){
        return;
      }
    } catch (Exception localException) {
      return;
    }
    
    int size = paramList.size();

    try {
      localSQLiteDatabase.beginTransaction();
    } catch (Exception localException) {
      localException.printStackTrace();
      return;
    }

    SQLiteStatement localSQLiteStatement = null;
    try {
      localSQLiteStatement = localSQLiteDatabase.compileStatement(
              "update album_classify_rule set name=?, package_name=?, path_keyword=?, type=?, zh_mark=?, has_picture_rule=?, skip_path_keyword=?, group_type=?, icon_url=?,cnames_desc=? where package_name=?");
      
      for (int i = 0; i < size; i++) {
        PackageRule localPackageRule = paramList.get(i);
        if (localPackageRule == null) {
          continue;
        }
        
        String name = localPackageRule.getName();
        String packageName = localPackageRule.getPackageName();
        String pathKeyWords = localPackageRule.getPathKeyWords();
        int appType = localPackageRule.getAppType();
        String zhMark = localPackageRule.getZhMark();
        boolean hasPictureRule = localPackageRule.isHasPictureRule();
        String skipPathKeyWords = localPackageRule.getSkipPathKeyWords();
        int groupType = localPackageRule.getGroupType();
        String iconUrl = localPackageRule.getIconUrl();
        String cnamesDesc = localPackageRule.getCnamesDesc();
        if (name == null) {
          name = "";
        }
        localSQLiteStatement.bindString(1, name);
        
        if (packageName == null) {
          packageName = "";
        }
        localSQLiteStatement.bindString(2, packageName);
        if (pathKeyWords == null) {
          pathKeyWords = "";
        }
        localSQLiteStatement.bindString(3, pathKeyWords);
        
        localSQLiteStatement.bindLong(4, appType);
        if (zhMark == null) {
          zhMark = "";
        }
        localSQLiteStatement.bindString(5, zhMark);
        
        localSQLiteStatement.bindLong(6, hasPictureRule ? 1 : 0);
        
        if (skipPathKeyWords == null) {
          skipPathKeyWords = "";
        }
        localSQLiteStatement.bindString(7, skipPathKeyWords);
        localSQLiteStatement.bindLong(8, groupType);
        if (iconUrl == null) {
          iconUrl = "";
        }
        localSQLiteStatement.bindString(9, iconUrl);
        if (cnamesDesc == null) {
          cnamesDesc = "";
        }
        localSQLiteStatement.bindString(10, cnamesDesc);
        if (packageName == null) {
          packageName = "";
        }
        // The eleventh placeholder is the WHERE key. It reuses the already normalized name, so a
        // null package name targets rows with an empty package_name.
        localSQLiteStatement.bindString(11, packageName);
        // execute() does not report how many rows changed, so a rule with no matching row passes
        // silently.
        localSQLiteStatement.execute();

        // Directory rules are synced even when the update above matched no row.
        syncScanDirectoryRules(localPackageRule);
      }
    } catch (Exception localException) {
      localException.printStackTrace();
    }finally {
      if (localSQLiteStatement != null){
        localSQLiteStatement.close();
      }
    }
    try {
      // As with the inserts, this commit runs even after a caught exception, keeping updates made
      // before it.
      localSQLiteDatabase.setTransactionSuccessful();
      localSQLiteDatabase.endTransaction();
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    localSQLiteDatabase.close();
  }

  /**
   * Overwrites scan_directory_rule rows matched by name in one transaction, binding the same
   * fields as insertScanDirectoryRules plus the name again as the key.
   */
  public void updateScanDirectoryRules(List<ExtDirectoryRule> paramList) {
    if ((paramList == null) || (paramList.isEmpty())) {
      return;
    }
    
    AlbumClassifyDbHelper localAlbumClassifyDbHelper = AlbumClassifyDbHelper.getInstance(this.context);
    int size = paramList.size();
    
    SQLiteDatabase localSQLiteDatabase = null;
    try {
      localSQLiteDatabase = localAlbumClassifyDbHelper.getWritableDatabase();
      if (localSQLiteDatabase == null){
        return ;
      }
    } catch (Exception localException){
      return;
    }

    try {
      localSQLiteDatabase.beginTransaction();
    } catch (Exception localException) {
      localException.printStackTrace();
      return;
    }
    
    SQLiteStatement localSQLiteStatement = null;
    try {
      localSQLiteStatement = localSQLiteDatabase.compileStatement(
                                        "update scan_directory_rule set name=?, package_name=?, type=?, rank=?, "
                                      + "zh_mark=?, scan_paths=?, scan_file_types=?, group_type=?, icon_url=?, cnames_desc=? where name=?");
      
      for (int i = 0; i < size; i++) {
        ExtDirectoryRule localExtDirectoryRule = paramList.get(i);
        
        if (localExtDirectoryRule == null){
          continue;
        }
          
        String name = localExtDirectoryRule.getName();
        String pkgName = localExtDirectoryRule.getPkgName();
        int appType = localExtDirectoryRule.getAppType();
        int rank = localExtDirectoryRule.getRank();
        String zhMark = localExtDirectoryRule.getZhMark();
        String scanPositionStr = localExtDirectoryRule.getScanPathJsonText();
        String scanFileType = localExtDirectoryRule.getScanFileTypesText();
        int groupType = localExtDirectoryRule.getGroupType();
        String iconUrl = localExtDirectoryRule.getIconUrl();
        String cnamesDesc = localExtDirectoryRule.getCnamesDesc();
        if (name == null) {
          name = "";
        }
        localSQLiteStatement.bindString(1, name);
        if (pkgName == null) {
          pkgName = "";
        }
        localSQLiteStatement.bindString(2, pkgName);
        localSQLiteStatement.bindLong(3, appType);
        localSQLiteStatement.bindLong(4, rank);
        if (zhMark == null){
          zhMark = "";
        }
        localSQLiteStatement.bindString(5, zhMark);
        if (scanPositionStr == null){
          scanPositionStr = "";
        }
        localSQLiteStatement.bindString(6, scanPositionStr);
        if (scanFileType == null) {
          scanFileType = "";
        }
        localSQLiteStatement.bindString(7, scanFileType);
        localSQLiteStatement.bindLong(8, groupType);
        if (iconUrl == null){
          iconUrl = "";
        }
        localSQLiteStatement.bindString(9, iconUrl);
        if (cnamesDesc == null){
          cnamesDesc = "";
        }
        localSQLiteStatement.bindString(10, cnamesDesc);
        
        if (name == null){
          name = "";
        }
        // The WHERE key is the normalized name, so the row's name is rewritten to its own value.
        localSQLiteStatement.bindString(11, name);
        
        localSQLiteStatement.execute();
      }
    } catch (Exception localException) {
      localException.printStackTrace();
    } finally {
      if (localSQLiteStatement != null){
        localSQLiteStatement.close();
      }
    }
      
    try {
      // This commit also runs after a caught exception, so updates made before the failure are
      // kept.
      localSQLiteDatabase.setTransactionSuccessful();
      localSQLiteDatabase.endTransaction();
    } catch (Exception localException){
      localException.printStackTrace();
    }
      
    // Like insertScanDirectoryRules, closes only when no enclosing transaction from
    // updateLocalRules or insertLocalRules is still open.
    if (!localSQLiteDatabase.inTransaction()) {
      localSQLiteDatabase.close();
    }
  }

  /**
   * Overwrites album_classify_server_rule rows matched by package name, using the same bindings as
   * updateLocalRules. It syncs no directory rules and closes the database when done.
   */
  public void updateServerRules(List<PackageRule> paramList) {
    if ((paramList == null) || (paramList.isEmpty())) {
      return;
    }
    
    AlbumClassifyDbHelper localAlbumClassifyDbHelper = AlbumClassifyDbHelper.getInstance(this.context);
    SQLiteDatabase localSQLiteDatabase = null;
    try{
      localSQLiteDatabase = localAlbumClassifyDbHelper.getWritableDatabase();
      if (localSQLiteDatabase == null){
        return;
      }
    } catch (Exception localException){
      return;
    }
    
    int size = paramList.size();

    try {
      localSQLiteDatabase.beginTransaction();
    } catch (Exception localException) {
      localException.printStackTrace();
      return;
    }

    SQLiteStatement localSQLiteStatement = null;
    try {
      localSQLiteStatement = localSQLiteDatabase.compileStatement("update album_classify_server_rule set name=?, package_name=?, path_keyword=?, type=?, zh_mark=?, has_picture_rule=?, skip_path_keyword=?, group_type=?, icon_url=?, cnames_desc=? where package_name=?");
      
      for (int i = 0; i < size; i++) {
        PackageRule localPackageRule = paramList.get(i);
        
        if (localPackageRule == null){
          continue;
        }
          
        String name = localPackageRule.getName();
        String packageName = localPackageRule.getPackageName();
        String pathKeyWords = localPackageRule.getPathKeyWords();
        int appType = localPackageRule.getAppType();
        String zhMark = localPackageRule.getZhMark();
        boolean hasPictureRule = localPackageRule.isHasPictureRule();
        String skipPathKeyWords = localPackageRule.getSkipPathKeyWords();
        int groupType = localPackageRule.getGroupType();
        String iconUrl = localPackageRule.getIconUrl();
        String cnamesDesc = localPackageRule.getCnamesDesc();
        
        if (name == null) {
          name = "";
        }
        localSQLiteStatement.bindString(1, name);
        if (packageName == null){
          packageName = "";
        }
        localSQLiteStatement.bindString(2, packageName);
        if (pathKeyWords == null){
          pathKeyWords = "";
        }
        localSQLiteStatement.bindString(3, pathKeyWords);
        localSQLiteStatement.bindLong(4, appType);
        if (zhMark == null){
          zhMark = "";
        }
        localSQLiteStatement.bindString(5, zhMark);
        localSQLiteStatement.bindLong(6, hasPictureRule ? 1 : 0);
        if (skipPathKeyWords == null){
          skipPathKeyWords = "";
        }
        localSQLiteStatement.bindString(7, skipPathKeyWords);
        localSQLiteStatement.bindLong(8, groupType);
        if (iconUrl == null){
          iconUrl = "";
        }
        localSQLiteStatement.bindString(9, iconUrl);
        if (cnamesDesc == null){
          cnamesDesc = "";
        }
        localSQLiteStatement.bindString(10, cnamesDesc);
        
        if (packageName == null){
          packageName = "";
        }
        // The WHERE key is the normalized package name; a null name is matched as "".
        localSQLiteStatement.bindString(11, packageName);
        
        localSQLiteStatement.execute();
      }
    } catch (Exception localException) {
      localException.printStackTrace();
    }finally {
      if (localSQLiteStatement != null){
        localSQLiteStatement.close();
      }
    }
      
    try {
      // This commit also runs after a caught exception, so updates made before the failure are
      // kept.
      localSQLiteDatabase.setTransactionSuccessful();
      localSQLiteDatabase.endTransaction();
    } catch(Exception localException) {
      localException.printStackTrace();
    }
      
    localSQLiteDatabase.close();
  }
}
