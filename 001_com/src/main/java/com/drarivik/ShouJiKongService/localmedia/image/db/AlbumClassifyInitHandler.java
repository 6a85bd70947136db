/*
 * Fills the album classification tables through a database handle it is given rather than one it
 * opens. initAlbumClassifyServerDbData loads the bundled rule list from rule.json and inserts
 * every non-null entry into the server-rule table in one transaction. updateCache then builds a
 * package list from installed non-system apps plus server rows of type 1, and copies the server
 * rows whose package name is in that list into the rule table. The server table has to be filled
 * first, since updateCache reads only from it.
 */
package com.drarivik.ShouJiKongService.localmedia.image.db;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.drarivik.ShouJiKongService.localmedia.image.albumclassify.PackageRule;
import com.drarivik.ShouJiKongService.localmedia.image.albumclassify.PictureMatchRuleAnalysiser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 
 *  初始化数据库
 */
public class AlbumClassifyInitHandler {
	
	/**
	 * Asset name passed to PictureMatchRuleAnalysiser to load the bundled package rules.
	 */
	private static final String RULE_FILE_NAME = "rule.json";
	private Context mContext;
	/**
	 * Supplied by the open helper from inside onCreate or onUpgrade; the handler never closes it.
	 */
	private SQLiteDatabase mDb;
	
	public AlbumClassifyInitHandler(Context context,SQLiteDatabase db){
		mContext = context;
		mDb = db;
	}
	
	/**
	 * 作用：将服务器规则 插入到 server表
	 * 调用场景：Init 初始化
	 */
	public void initAlbumClassifyServerDbData(){
		List<PackageRule> list = PictureMatchRuleAnalysiser.getAssetPackageRuleList(mContext,RULE_FILE_NAME);
		// A missing or empty asset list leaves the server table empty and starts no transaction.
		if(list == null || list.isEmpty()){
			return;
		}
		SQLiteDatabase db = mDb;
		String sql = "insert into " + TableAlbumClassifyServerRule.TABLE_NAME 
          		+ "(" + TableAlbumClassifyServerRule.COLUMN_NAME + ","
          		+ TableAlbumClassifyServerRule.COLUMN_PACKAGE_NAME + ","
          		+ TableAlbumClassifyServerRule.COLUMN_PATH_KEYWORD + ","
          		+ TableAlbumClassifyServerRule.COLUMN_TYPE + ","
          		+ TableAlbumClassifyServerRule.COLUMN_ZH_MARK + ","
          		+ TableAlbumClassifyServerRule.COLUMN_HAS_PICTURE_RULE + ")"
          		+ " values(?,?,?,?,?,?)";
		int listSize = list.size();
		db.beginTransaction();
		// One compiled statement is reused for every row; each bind replaces the previous row's
		// value at that index.
		SQLiteStatement st = db.compileStatement(sql);
		
		for(int  i=0;i<listSize;i++){
		   PackageRule packageRule = list.get(i);
		   if(packageRule==null){
			   continue;
		   }
		   // Android's bindString rejects null, so the name, package name, path keywords and zh
		   // mark must all be non-null for every rule.
		   st.bindString(1, packageRule.getName());
           st.bindString(2, packageRule.getPackageName());
           st.bindString(3, packageRule.getPathKeyWords());
           st.bindLong(4, packageRule.getAppType());
           st.bindString(5, packageRule.getZhMark());
           // The priority column is not bound, so server rows get its declared default of 0; the
           // boolean is stored as 1 or 0.
           st.bindLong(6, packageRule.isHasPictureRule() ? 1 : 0);
           st.executeInsert();
		}
		st.close();
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * 作用：规则表里面缓存与相片库相关的规则
	 * 调用场景：update分类缓存、数据库升级
	 */
	public void updateCache() {
	    List<String> packageList = getInstalledPackageNames(true);
	    // Both sources are merged without removing duplicates. A package found in both lists only
	    // repeats a value inside the IN clause and still matches each server row once.
	    packageList.addAll(getForceInstallPackageNames());
	    addPackageRuleDBCaches(packageList);
	}
	/**
     * 添加到数据库缓存中
     */
    private void addPackageRuleDBCaches(List<String> packageList) {
        if(packageList==null || packageList.isEmpty()){
            return;
        }
        int size = packageList.size();
        // For three packages the loop yields package_name in (?,?,?), with one bind argument per
        // placeholder.
        String selection = "";
        selection += TableAlbumClassifyServerRule.COLUMN_PACKAGE_NAME + " in (";
        String[] selectionArgs = new String[size];
        for(int i=0;i<size;i++){
            String name = "?";
            if(i<size-1){
                name +=",";
            }else{
                name +=")";
            }
            selection += name;
            // Matching uses SQLite's default case-sensitive comparison, so installed names, which
            // are lowercased below, only match server rows stored in lowercase.
            selectionArgs[i] = packageList.get(i);
        }
        
        SQLiteDatabase db = mDb;
        String sql = "insert into " + TableAlbumClassifyRule.TABLE_NAME 
        		+ "("+TableAlbumClassifyRule.COLUMN_NAME+","
        		+ TableAlbumClassifyRule.COLUMN_PACKAGE_NAME+","
        		+ TableAlbumClassifyRule.COLUMN_PATH_KEYWORD+","
        		+ TableAlbumClassifyRule.COLUMN_TYPE+","
        		+ TableAlbumClassifyRule.COLUMN_PRIORITY+","
        		+ TableAlbumClassifyRule.COLUMN_ZH_MARK+","
        		+ TableAlbumClassifyRule.COLUMN_HAS_PICTURE_RULE + ")"
        		+ " values(?,?,?,?,?,?,?)";

        Cursor peerCursor = null;
        SQLiteStatement st = null;
        try {
            st = db.compileStatement(sql);
            db.beginTransaction();
            // Reads each matching server row in full, including priority, so the rule table
            // receives the server's values unchanged.
            peerCursor = db.query(TableAlbumClassifyServerRule.TABLE_NAME,
                    TableAlbumClassifyServerRule.DEFAULT_PROJECTION, selection, selectionArgs, null, null, null);
            // The transaction is marked successful also when no server row matched: this runs
            // inside the open helper's onCreate transaction, which a rollback here would undo.
            if (peerCursor != null) {
                if (peerCursor.getCount() > 0) {
                    // Column positions are looked up once by name, so the projection order does
                    // not matter to the loop.
                    int columnNamePos = peerCursor
                            .getColumnIndex(TableAlbumClassifyServerRule.COLUMN_NAME);
                    int columnPackageNamePos = peerCursor
                            .getColumnIndex(TableAlbumClassifyServerRule.COLUMN_PACKAGE_NAME);
                    int columnPathKeyWordPos  = peerCursor
                            .getColumnIndex(TableAlbumClassifyServerRule.COLUMN_PATH_KEYWORD);
                    int columnTypePos  = peerCursor
                            .getColumnIndex(TableAlbumClassifyServerRule.COLUMN_TYPE);
                    int columnPriorityPos  = peerCursor
                            .getColumnIndex(TableAlbumClassifyServerRule.COLUMN_PRIORITY);
                    int columnZHMarkPos  = peerCursor
                            .getColumnIndex(TableAlbumClassifyServerRule.COLUMN_ZH_MARK);
                    int columnHasPicPos  = peerCursor
                            .getColumnIndex(TableAlbumClassifyServerRule.COLUMN_HAS_PICTURE_RULE);
                    while (peerCursor.moveToNext()) {
                        String name = peerCursor.getString(columnNamePos);
                        String packageName =  peerCursor.getString(columnPackageNamePos);
                        String pathKeyWords = peerCursor.getString(columnPathKeyWordPos);
                        int type =  peerCursor.getInt(columnTypePos);
                        int priority =  peerCursor.getInt(columnPriorityPos);
                        String zhMark =  peerCursor.getString(columnZHMarkPos);
                        int hasPic =  peerCursor.getInt(columnHasPicPos);
                        st.bindString(1, name);
                        st.bindString(2, packageName);
                        st.bindString(3, pathKeyWords);
                        st.bindLong(4, type);
                        st.bindLong(5, priority);
                        st.bindString(6, zhMark);
                        st.bindLong(7, hasPic);
                        st.executeInsert();
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (peerCursor != null) {
                peerCursor.close();
            }
            if (st != null) {
                st.close();
            }
            // Ends the transaction even after an exception; without setTransactionSuccessful, the
            // rows inserted so far are rolled back.
            db.endTransaction();
        }
    }
    /**
     * 获取所有已安装应用Package
     */
    private List<String> getInstalledPackageNames(boolean onlyNonSystemApp) {
        List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        List<String> packageList = new ArrayList<String>();
        for (PackageInfo p : packages) {
            if (onlyNonSystemApp) {
                // Packages are added only when onlyNonSystemApp is true and FLAG_SYSTEM is clear;
                // with false the list comes back empty. Names are lowercased with Locale.US so the
                // result does not depend on the device language.
                if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    packageList.add(p.packageName.toLowerCase(Locale.US));
                }
            }
        }
        return packageList;
    }
    
    private List<String> getForceInstallPackageNames() {
        List<String> packageList = new ArrayList<String>();
        String columns[] = {
                TableAlbumClassifyServerRule.COLUMN_PACKAGE_NAME
        };
        String where = TableAlbumClassifyServerRule.COLUMN_TYPE
                + "=?";
        // Type 1 marks server rules whose packages are added whether or not the app is installed.
        String[] selectionArgs = {
                "1"
        };
        Cursor c = null;
        try {
            c = mDb
                    .query(TableAlbumClassifyServerRule.TABLE_NAME, columns, where,
                            selectionArgs, null, null,
                            null);
            if(c!=null){
                if(c.getCount()>0){
                    while(c.moveToNext()){
                        // Index 0 is the single projected column, package_name; names are added as
                        // stored, without lowercasing.
                        String name = c.getString(0);
                        packageList.add(name);
                    }
                }
            }
        } catch (Exception e) {
            // A failed query is only logged, so the method returns whatever names were read before
            // the failure, possibly none.
            e.printStackTrace();
        } finally{
            if(c!=null){
                c.close();
            }
        }
        return packageList;
    }

}
