/*
 * Lazily created singleton that decides whether an installed package counts as a game by checking
 * it against a text library. On first use the library is copied from the app's assets into the
 * storage directory, unless the stored copy carries a higher version number. The file is then
 * parsed into entries. Each line is either a single number, the version, or a
 * "packagePrefix,labelFragment" pair. matchesFuzzyGame reloads the entries when the list is empty,
 * then looks for a pair whose prefix starts the package name and whose fragment appears in the
 * app's label.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.gamebox;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ItemRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 模糊游戏库
 *
 */
public class FuzzyGameUtil {
	private static final String FILE_NAME = "fuzzy_game_lib.txt";
	
	/**
	 * Starts at 1 and is overwritten by each single-number line that loadEntries parses.
	 */
	private int version = 1;//模糊维护库的起始版本 
	private ArrayList<ItemRecord> entries = new ArrayList<ItemRecord>();
	private File libFile;
	private Context context = DaemonApplication.mContext;
	/**
	 * Volatile, so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile FuzzyGameUtil instance = null;
	
	public static FuzzyGameUtil getInstance() {
		if (instance == null) {
			synchronized (FuzzyGameUtil.class) {
				if (instance == null) {
					instance = new FuzzyGameUtil();
				}
			}
		}
		return instance;
	}
	
	private FuzzyGameUtil() {
		File file = MemorySizeProvider.getStorageDir(context);
		// With no storage directory the library is neither copied nor loaded, and entries stays
		// empty.
		if (file != null) {
			libFile = copyAssetToFile(file, FILE_NAME, FILE_NAME);
			loadEntries();
		}
	}
	
	private void loadEntries() {
		// Reads from the storage directory path, not from libFile.
		File com = new File(MemorySizeProvider.getStorageDir(context), FILE_NAME);
		BufferedReader reader = null;
		FileInputStream in = null;
		
		try { 
			in = new FileInputStream(com);
			reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
			String line = null;
			
			// Clears old entries so a reload does not add every line a second time.
			if (entries != null && entries.size() > 0) {
				entries.clear();
			}
			
			while ((line = reader.readLine()) != null) {
				Logger.debug("FuzzyGameUtil", " line = " + line);
				ItemRecord item = new ItemRecord();
				
				// Blank lines are skipped before any item is added.
				if (StringUtil.isBlank(line)) {
					continue;
				}
				
				// "3" becomes an item with index 3 and sets version to 3. "com.foo,Hero" becomes
				// description "com.foo" with name "Hero". Any other field count, such as "a,b,c",
				// still adds an item with nothing set.
				String s[] = line.trim().split(",");
				if (s.length == 1)
				{
					int i = Integer.parseInt(s[0]);
					item.setIndex(i);
					setVersion(i);
				}
				if (s.length == 2) {
					item.setDescription(s[0]);
					item.setName(s[1]);
				}
				entries.add(item);
			}
		} catch (IOException e) {
			Logger.error("FuzzyGameUtil", e);
		} catch (NumberFormatException e) { 
			Logger.error("FuzzyGameUtil", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Logger.error("FuzzyGameUtil", e);
				}
			}
		}
	}
	
	/**
	 * Function Description: check if the pkname matches a game
	 * @param pkname 应判断的应用的包名
	 * @return true, if the app matches a fuzzy game 应用是模糊游戏
	 */
	public boolean matchesFuzzyGame(String pkname) {
		boolean ret = false;

		if (pkname == null || TextUtils.isEmpty(pkname)) {
			return ret;
		}
		//列表为空时重新加载本地文件
		if (entries != null && entries.size() == 0) {
			loadEntries();
		}
		
		// Starts at 1 and skips entry 0, which is the version item when the file opens with its
		// version line.
		for (int i = 1; i < entries.size(); ++i) {
			ItemRecord item = entries.get(i);
			
			if (!StringUtil.isBlank(item.getDescription()) 
				&& pkname.startsWith(item.getDescription().trim())) { 				
				if (!StringUtil.isBlank(item.getName())
					&& GameBoxHelper.getInstance().getAppLabel(pkname, context).contains(item.getName().trim())) {
					ret = true;
				}
			} 
		}
		
		return ret;
	}
	
	/**
	 * Returns the target file, or null if there is no context or copying fails. The existing file
	 * is kept only if it is a regular file and needsUpdate reports its version as higher than the
	 * asset's. Otherwise the asset overwrites it.
	 */
	private File copyAssetToFile(File file, String targetFileName, String sourceFileName){
        if(context ==null || context.getResources() == null){
            return null;
        }
        File currentVersion = null;
        final int BUFF_SIZE = 4 * 1024;
        byte[] buff = new byte[BUFF_SIZE];
        FileOutputStream os = null;
        InputStream is = null;
        int readLen;
        AssetManager assets = context.getAssets();
        try{
            currentVersion = new File(file, targetFileName);
            if (currentVersion.exists() && currentVersion.isFile() && needsUpdate()) {
                // 本地文件版本较新，保留
            } else {
                is = assets.open(sourceFileName);
                os = new FileOutputStream(currentVersion);
                while(true){
                    readLen = is.read(buff);
                    // read returns -1 at the end of the stream, which ends the copy loop.
                    if (readLen <= 0) {
                        break;
                    }
                    os.write(buff, 0, readLen);
                }
            }
        } catch (IOException e) {
            currentVersion = null;
        } finally{
            if (os != null){
                try{
                    os.close();
                }catch (IOException e1){

                }
            }
            if (is != null){
                try{
                    is.close();
                }catch (IOException e2){

                }
            }
        }
        return currentVersion;
    }

	public void setVersion(int version) {
		this.version = version;
	}
	
	/*
	 * 读取本地文件中的版本号
	 * */
	private int getLocalVersion() {
		int fuzzylibVer = 0;
		File com = new File(MemorySizeProvider.getStorageDir(context), FILE_NAME);

		if (com != null && com.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(com), "utf-8"));
				String line = null;

				while ((line = reader.readLine()) != null) {
					if (StringUtil.isBlank(line)) {
						continue;
					}

					String s[] = line.trim().split(",");
					if (s.length == 1) {
						fuzzylibVer = Integer.parseInt(s[0]);
						return fuzzylibVer;
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
		}

		Logger.debug("FuzzyGameUtil", " getFuzzylibVer = " + fuzzylibVer);
		return fuzzylibVer;
	}


	/**
	 * Same version search as getLocalVersion, but run on the bundled asset and read with the
	 * default charset. Gives 0 without a context.
	 */
	private int getAssetVersion() {
		int assetVersion = 0;
		InputStream in = null;

		if (context == null || context.getResources() == null) {
			return assetVersion;
		}
		
		try {
			AssetManager assets = context.getAssets();
			in = assets.open(FILE_NAME);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			
			while (line != null) {
				String s[] = line.trim().split(",");
				if (s.length == 1) {
					assetVersion = Integer.parseInt(s[0]);
					Logger.debug("FuzzyGameUtil", " version = " + assetVersion);
					break;
				}
				line = reader.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					
				}
			}
		}
		return assetVersion;
	}
	
	private boolean needsUpdate () {
		int version = getLocalVersion();
		// True only when the local version is strictly greater. Example: local 5 and asset 4 keeps
		// the local file. Equal versions, or local 0 for a missing file, lead to a fresh copy.
		return (version > getAssetVersion());
	}
}
