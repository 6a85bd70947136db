package com.drarivik.ShouJiKongService.localmedia.image.albumclassify;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.common.utils.json.JsonToken;
import com.drarivik.common.utils.json.c;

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
	 * Rule streams are decoded as UTF-8 whatever the platform default charset is.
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
		// Never returns null. If getLocalPackageRuleList throws, the empty list created here is
		// returned.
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
		// The caller's stream is closed here whether parsing succeeds or not.
		List<PackageRule> list = new ArrayList<PackageRule>();
		try {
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
		c reader = null;
		List<PackageRule> ruleList = new ArrayList<PackageRule>();
		try {
			reader = new c(new InputStreamReader(
					inputStream, CHARACTER_FORMATER));
			reader.c();
			while (reader.e()) {
				String name = reader.g();
				if (reader.f() == JsonToken.NULL) {
					// 处理 字符串为null情况
					reader.l();
				} else if (RuleKeys.VERSION.equals(name)) {
					 reader.k();
				} else if (RuleKeys.CONTENT.equals(name)) {
					readPackageRuleArray(reader,ruleList);
				} else {
					reader.l();
				}
			}
			reader.d();
		}  catch (IOException e) {
			// Only IOException is caught here, and the rules read before it are returned. Other
			// exceptions reach getAssetPackageRuleList, which then returns its empty list.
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
		c reader = null;
        try {
            reader = new c(new InputStreamReader(
                    inputStream, CHARACTER_FORMATER));
            reader.c();
            while (reader.e()) {
                String name = reader.g();
                if (reader.f() == JsonToken.NULL) {
                    reader.l();
                } else if (RuleKeys.ERROR.equals(name)) {
                    int error = reader.k();
                    // A non-zero error discards any rules already read and stops reading, so keys
                    // after it are ignored.
                    if (error != 0) {
                        ruleList.clear();
                        break;
                    }
                } else if (RuleKeys.LAST_CHECK.equals(name)) {
                    long checktime = reader.i();
                    // lastTime is an out parameter and is replaced, not appended to. The cast
                    // keeps only the low 32 bits of the value.
                    lastTime.setLength(0);
                    lastTime.append((int) checktime);
                } else if (RuleKeys.DATA.equals(name)) {
                    readPackageRuleArray(reader, ruleList);
                } else {
                    reader.l();
                }
            }
            reader.d();
        } catch (Exception e) {
            // Any exception returns the rules collected up to that point.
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
	private static void readPackageRuleArray(c reader, List<PackageRule> mMatchRuleList) throws IOException{
		reader.a();
		while(reader.e()){
			PackageRule mPackageRule = readPackageRule(reader);
			mMatchRuleList.add(mPackageRule);
		}
		reader.b();
	}
	
	/**
	 * read a package rule object info 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	private static PackageRule readPackageRule(c reader) throws IOException{
		PackageRule mPackageRule =  new PackageRule();
		// All four path maps start empty, so a rule without a "rules" entry never has null maps.
		mPackageRule.setPictureBackupPaths(new HashMap<String, Integer>());
		mPackageRule.setMusicBackupPaths(new HashMap<String, Integer>());
		mPackageRule.setPicturePaths(new HashMap<String, Integer>());
        mPackageRule.setMusicPaths(new HashMap<String, Integer>());
		reader.c();
		while(reader.e()){
			String name = reader.g();
            if (reader.f() == JsonToken.NULL) {
                reader.l();
            } else if (RuleKeys.PACKAGE_NAME.equals(name)) {
            	String object = reader.h();
        		if (!TextUtils.isEmpty(object)) {
        			// Locale.US keeps the lowercasing independent of the device locale, for
        			// example for a dotted capital I.
        			object = object.toLowerCase(Locale.US);
        		}
        		mPackageRule.setPackageName(object);
			} else if (RuleKeys.APP_TYPE.equals(name)) {
				mPackageRule.setAppType(reader.k());
			} else if (RuleKeys.VERSION.equals(name)) {
				mPackageRule.setVersion(reader.k());
			} else if (RuleKeys.NAMES.equals(name)) {								
				mPackageRule.setName(reader.h());
			} else if (RuleKeys.CNAMES.equals(name)) {								
				mPackageRule.setZhMark(reader.h());
			} else if (RuleKeys.ICON_URL.equals(name)) {								
				mPackageRule.setIconUrl(reader.h());
			} else if (RuleKeys.STATUS.equals(name)) {		
				// This is the package-level status. A "status" inside "rules" goes to
				// setPictureStatus instead.
				mPackageRule.setStatus(reader.k());
			} else if (RuleKeys.RULES.equals(name)) {
				// Only the picture reader is used for "rules".
				readPictureRuleInfo(reader,mPackageRule);
			} else {
				reader.l();
			}
		}
		reader.d();
		return mPackageRule;
	}
	/**
	 * get picture rule object
	 * @param reader
	 * @param mPackageRule
	 * @throws IOException 
	 */
	private static void readPictureRuleInfo(c reader, PackageRule mPackageRule) throws IOException {	
		reader.c();
		while(reader.e()){
			String name = reader.g();
			if(RuleKeys.BACKUP_PATHS.equals(name)){
				HashMap<String,Integer> backupPaths = new HashMap<String,Integer>();
				reader.a();
				while(reader.e()){						
					String path = reader.h();
					// Paths are map keys with value 1, so duplicate paths collapse into one entry.
					// This map replaces the empty one set in readPackageRule.
					backupPaths.put(path, 1);												
				}
				mPackageRule.setPictureBackupPaths(backupPaths);
				reader.b();						
			}else if(RuleKeys.RESTORE_PATH.equals(name)){
				mPackageRule.setPictureRestorePath(reader.h());
			}else if(RuleKeys.AUTO_CHECK.equals(name)){
				// Only exactly 1 turns auto-check on.
				mPackageRule.setPictureAutoCheck(reader.k() == 1);			
			}else if(RuleKeys.STATUS.equals(name)){
				mPackageRule.setPictureStatus(reader.k());
			}else {
				reader.l();					
			}
		}
		// Set for any "rules" object, even one with no recognised keys.
		mPackageRule.setHasPictureRule(true);
		reader.d();
	}

	
	@SuppressWarnings("unused")
	private static void readMusicRuleInfo(c reader, PackageRule mPackageRule) throws IOException {	
		reader.c();
		while(reader.e()){
			String name = reader.g();
			if(RuleKeys.BACKUP_PATHS.equals(name)){
				HashMap<String,Integer> backupPaths = new HashMap<String,Integer>();
				reader.a();
				while(reader.e()){						
					String path = reader.h();
					backupPaths.put(path, 1);												
				}
				mPackageRule.setMusicBackupPaths(backupPaths);
				reader.b();						
			}else if(RuleKeys.RESTORE_PATH.equals(name)){
				mPackageRule.setMusicRestorePath(reader.h());
			}else if(RuleKeys.AUTO_CHECK.equals(name)){
				mPackageRule.setMusicAutoCheck(reader.k() == 1);			
			}else if(RuleKeys.STATUS.equals(name)){
				mPackageRule.setMusicStatus(reader.k());
			}else if(RuleKeys.MIN_SIZE.equals(name)){
				mPackageRule.setMusicMinSize(reader.j());
			}else if(RuleKeys.MIN_DURATION.equals(name)){
				mPackageRule.setMusicMinDuration(reader.j());
			}else if(RuleKeys.SQL_TYPE.equals(name)){
				mPackageRule.setMusicSqlType(reader.k());
			}else if(RuleKeys.TYPE.equals(name)){
				mPackageRule.setMusicType(reader.k());
			}else {
				reader.l();					
			}
		}
		mPackageRule.setHasMusicRule(true);
		reader.d();		
	}

	/**
	 * JSON field names. STATUS, VERSION, BACKUP_PATHS and AUTO_CHECK are shared by more than one
	 * nesting level.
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
