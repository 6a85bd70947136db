/*
 * Parses JSON rule lists into PackageRule objects, either from an app asset file or from an update
 * stream. The asset path reads a top-level object whose "content" array holds the rules. The
 * update path reads "error", "last_check" and a "data" array, and writes the check time into a
 * StringBuilder the caller passes in. Both public entry points close their stream and, instead of
 * throwing, return a list that may be partial or empty. Each array element goes through
 * readPackageRule, which passes its "rules" object to readPictureRuleInfo; all key names come from
 * RuleKeys.
 */
package com.drarivik.ShouJiKongService.localmedia.image.albumclassify;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import android.util.JsonToken;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 图片相册匹配规则解析类
 *
 */
public class PictureMatchRuleAnalysiser {

	/**
	 * Charset name given to InputStreamReader, so the JSON is decoded as UTF-8.
	 */
	private final static String CHARACTER_FORMATER = "UTF-8";
	
	/**
	 * 获取本地默认匹配规则列表
	 * 
	 * @param mContext
	 * @param filename
	 * @return
	 */
	public static List<PackageRule> getAssetPackageRuleList(Context mContext,
			String filename) {
		// Stays this empty list when the asset can't be opened or when parsing throws something
		// other than IOException.
		List<PackageRule> list = new ArrayList<PackageRule>();
		InputStream inputStream = null;
		try {
			inputStream = mContext.getResources().getAssets().open(filename);
			list = PictureMatchRuleAnalysiser.getLocalPackageRuleList(inputStream);
		} catch (Exception e) {
			Log.e("exception", "PictureMatchRuleAnalysiser:getAssetPackageRuleList() error."
					+ e.getMessage(), e);
		} finally {
			try {
				if (inputStream != null) {
					// Closed here as well, which covers a failure that happens before
					// getLocalPackageRuleList has built its reader.
					inputStream.close();
				}
			} catch (Exception e) {
				Log.e("exception", "PictureMatchRuleAnalysiser:getAssetPackageRuleList() inputStream.close error."
						+ e.getMessage());
			}
		}

		return list;
	}
	
	/**
	 * 获取更新的规则列表
	 * 
	 * @param inputStream
	 * @param lastTime
	 * @return
	 */
	public static List<PackageRule> getUpdatePackageRuleList(InputStream inputStream, StringBuilder lastTime) {
		List<PackageRule> list = new ArrayList<PackageRule>();
		try {
			// lastTime is an output argument that is filled while parsing; on failure it keeps
			// whatever it held or was last set to.
			list = getNetPackageRuleList(inputStream, lastTime);
		} catch (Exception e) {
			Log.e("exception", "PictureMatchRuleAnalysiser:getUpdatePackageRuleList() error."
					+ e.getMessage());
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				Log.e("exception", "PictureMatchRuleAnalysiser:getUpdatePackageRuleList() inputStream.close error."
						+ e.getMessage());
			}

		}

		return list;
	}

	/**
	 * 获取记录包名信息的json
	 * 
	 * @param inputStream
	 * @return
	 */
	private static List<PackageRule> getLocalPackageRuleList(
			InputStream inputStream) {
		JsonReader reader = null;
		List<PackageRule> ruleList = new ArrayList<PackageRule>();
		try {
			reader = new JsonReader(new InputStreamReader(
					inputStream, CHARACTER_FORMATER));
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				// A null value is skipped before the key is looked at, so "content": null yields
				// no rules.
				if (reader.peek() == JsonToken.NULL) {
					// 处理 字符串为null情况
					reader.skipValue();
				} else if (RuleKeys.VERSION.equals(name)) {
					 // The version is read and dropped only to move the reader past it.
					 reader.nextInt();
				} else if (RuleKeys.CONTENT.equals(name)) {
					// Rules are appended as they are read, so an IOException partway through
					// returns the rules parsed up to that point.
					readPackageRuleArray(reader,ruleList);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		}  catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ruleList;
	}

	
	/**
	 * 获取云库数据
	 *
	 * @param inputStream
	 * @param lastTime
	 * @return
	 */
	private static List<PackageRule> getNetPackageRuleList( InputStream inputStream, StringBuilder lastTime) {
		List<PackageRule> ruleList = new ArrayList<PackageRule>();
		JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(
                    inputStream, CHARACTER_FORMATER));
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if (RuleKeys.ERROR.equals(name)) {
                    int error = reader.nextInt();
                    // A non-zero error drops any rules already read and stops parsing, so an empty
                    // list is returned even if "data" came earlier in the stream.
                    if (error != 0) {
                        ruleList.clear();
                        break;
                    }
                } else if (RuleKeys.LAST_CHECK.equals(name)) {
                    long checktime = reader.nextLong();
                    // The builder's old content is replaced, and the value is narrowed to int
                    // before it is appended.
                    lastTime.setLength(0);
                    lastTime.append((int) checktime);
                } else if (RuleKeys.DATA.equals(name)) {
                    readPackageRuleArray(reader, ruleList);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
		return ruleList;
	}
	/**
	 * read package rules list array object
	 * 
	 * @param reader
	 * @param mMatchRuleList
	 * @throws IOException
	 */
	private static void readPackageRuleArray(JsonReader reader, List<PackageRule> mMatchRuleList) throws IOException{
		// Expects a JSON array whose elements are rule objects; each one is parsed and appended in
		// order.
		reader.beginArray();
		while(reader.hasNext()){
			PackageRule mPackageRule = readPackageRule(reader);
			mMatchRuleList.add(mPackageRule);
		}
		reader.endArray();
	}
	
	/**
	 * read a package rule object info 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	private static PackageRule readPackageRule(JsonReader reader) throws IOException{
		PackageRule mPackageRule =  new PackageRule();
		// Empty maps are set first, so a rule with no "rules" or "backup_paths" still has non-null
		// path maps.
		mPackageRule.setPictureBackupPaths(new HashMap<String, Integer>());
		mPackageRule.setMusicBackupPaths(new HashMap<String, Integer>());
		mPackageRule.setPicturePaths(new HashMap<String, Integer>());
        mPackageRule.setMusicPaths(new HashMap<String, Integer>());
		reader.beginObject();
		while(reader.hasNext()){
			String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (RuleKeys.PACKAGE_NAME.equals(name)) {
            	String object = reader.nextString();
        		if (!TextUtils.isEmpty(object)) {
        			// Lower-cased with the US locale so the result doesn't depend on the device
        			// language; "Com.Foo" becomes "com.foo".
        			object = object.toLowerCase(Locale.US);
        		}
        		mPackageRule.setPackageName(object);
			} else if (RuleKeys.APP_TYPE.equals(name)) {
				mPackageRule.setAppType(reader.nextInt());
			} else if (RuleKeys.VERSION.equals(name)) {
				mPackageRule.setVersion(reader.nextInt());
			} else if (RuleKeys.NAMES.equals(name)) {								
				mPackageRule.setName(reader.nextString());
			} else if (RuleKeys.CNAMES.equals(name)) {								
				mPackageRule.setZhMark(reader.nextString());
			} else if (RuleKeys.ICON_URL.equals(name)) {								
				mPackageRule.setIconUrl(reader.nextString());
			} else if (RuleKeys.STATUS.equals(name)) {		
				mPackageRule.setStatus(reader.nextInt());
			} else if (RuleKeys.RULES.equals(name)) {
				// The "rules" value is parsed as picture rules for this package.
				readPictureRuleInfo(reader,mPackageRule);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return mPackageRule;
	}
	/**
	 * get picture rule object
	 * @param reader
	 * @param mPackageRule
	 * @throws IOException 
	 */
	private static void readPictureRuleInfo(JsonReader reader, PackageRule mPackageRule) throws IOException {	
		reader.beginObject();
		while(reader.hasNext()){
			String name = reader.nextName();
			if(RuleKeys.BACKUP_PATHS.equals(name)){
				HashMap<String,Integer> backupPaths = new HashMap<String,Integer>();
				reader.beginArray();
				while(reader.hasNext()){						
					String path = reader.nextString();
					// Paths are stored as map keys with the value 1, so a duplicate path appears
					// only once.
					backupPaths.put(path, 1);												
				}
				mPackageRule.setPictureBackupPaths(backupPaths);
				reader.endArray();						
			}else if(RuleKeys.RESTORE_PATH.equals(name)){
				mPackageRule.setPictureRestorePath(reader.nextString());
			}else if(RuleKeys.AUTO_CHECK.equals(name)){
				// Only the number 1 turns auto check on; any other number turns it off.
				mPackageRule.setPictureAutoCheck(reader.nextInt() == 1);			
			}else if(RuleKeys.STATUS.equals(name)){
				mPackageRule.setPictureStatus(reader.nextInt());
			}else {
				reader.skipValue();					
			}
		}
		// Set after the loop, so any "rules" object, even an empty {}, marks the package as having
		// a picture rule.
		mPackageRule.setHasPictureRule(true);
		reader.endObject();
	}

	
	@SuppressWarnings("unused")
	private static void readMusicRuleInfo(JsonReader reader, PackageRule mPackageRule) throws IOException {	
		reader.beginObject();
		while(reader.hasNext()){
			String name = reader.nextName();
			if(RuleKeys.BACKUP_PATHS.equals(name)){
				HashMap<String,Integer> backupPaths = new HashMap<String,Integer>();
				reader.beginArray();
				while(reader.hasNext()){						
					String path = reader.nextString();
					backupPaths.put(path, 1);												
				}
				mPackageRule.setMusicBackupPaths(backupPaths);
				reader.endArray();						
			}else if(RuleKeys.RESTORE_PATH.equals(name)){
				mPackageRule.setMusicRestorePath(reader.nextString());
			}else if(RuleKeys.AUTO_CHECK.equals(name)){
				mPackageRule.setMusicAutoCheck(reader.nextInt() == 1);			
			}else if(RuleKeys.STATUS.equals(name)){
				mPackageRule.setMusicStatus(reader.nextInt());
			}else if(RuleKeys.MIN_SIZE.equals(name)){
				mPackageRule.setMusicMinSize(reader.nextLong());
			}else if(RuleKeys.MIN_DURATION.equals(name)){
				mPackageRule.setMusicMinDuration(reader.nextLong());
			}else if(RuleKeys.SQL_TYPE.equals(name)){
				mPackageRule.setMusicSqlType(reader.nextInt());
			}else if(RuleKeys.TYPE.equals(name)){
				mPackageRule.setMusicType(reader.nextInt());
			}else {
				reader.skipValue();					
			}
		}
		// Set after the loop, so any object read here marks the package as having a music rule.
		mPackageRule.setHasMusicRule(true);
		reader.endObject();		
	}

	/**
	 * JSON key names shared by the parsing methods; "status" and "version" are read at more than
	 * one level, and each level calls its own setter.
	 */
	interface RuleKeys {
		String CONTENT = "content";
		String VERSION = "version";
		String PACKAGE_NAME = "package_name";
		String APP_TYPE = "app_type";
		String NAMES = "names";
		String CNAMES = "cnames";
		String ICON_URL = "icon_url";
		String BACKUP_PATHS = "backup_paths";
		String RESTORE_PATH = "restore_path";
		String AUTO_CHECK = "autocheck";
		String STATUS = "status";
		String RULES = "rules";
		String MUSIC = "audio";
		String MIN_SIZE = "size_min";
		String MIN_DURATION = "duration_min";
		String SQL_TYPE = "sql_type";
		String TYPE = "type";
		String LAST_CHECK = "last_check";
		String ERROR = "error";
		String DATA = "data";
	}
}
