package com.drarivik.ShouJiKong.AndroidDaemon.logic.gamebox;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Exact game library of the game box: lines "packageName,memorySize" in game_memory_lib.txt in
 * the game box storage dir (else the asset of that name). getMemorySize gives a listed game's
 * memory size, or -1 for a package that is not a known game.
 */
public class MemorySizeProvider {
	private static final String FILE_NAME = "game_memory_lib.txt";
	private static MemorySizeProvider instance;
	private Map<String, Integer> sizes;

	public static synchronized MemorySizeProvider getInstance() {
		if (instance == null) {
			instance = new MemorySizeProvider();
		}
		return instance;
	}

	/** The private files dir, where the game box keeps its library files; null without a context. */
	public static File getStorageDir(Context context) {
		return context == null ? null : context.getFilesDir();
	}

	public synchronized int getMemorySize(String pkgName) {
		if (sizes == null) {
			sizes = load(DaemonApplication.mContext);
		}
		Integer size = pkgName == null ? null : sizes.get(pkgName);
		return size == null ? -1 : size.intValue();
	}

	private static Map<String, Integer> load(Context context) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		if (context == null) {
			return map;
		}
		BufferedReader reader = null;
		try {
			File file = new File(getStorageDir(context), FILE_NAME);
			InputStream in = file.isFile() ? new FileInputStream(file) : context.getAssets().open(FILE_NAME);
			reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] s = line.trim().split(",");
				if (s.length == 2) {
					try {
						map.put(s[0].trim(), Integer.valueOf(s[1].trim()));
					} catch (NumberFormatException e) {
						Logger.error("MemorySizeProvider", e);
					}
				}
			}
		} catch (IOException e) {
			Logger.error("MemorySizeProvider", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return map;
	}
}
