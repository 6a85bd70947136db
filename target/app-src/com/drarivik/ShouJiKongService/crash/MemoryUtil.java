package com.drarivik.ShouJiKongService.crash;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Returns the Memory info of a device. Available and Total RAM.
 */
public class MemoryUtil {
	
	public static long getAvailableMemory(Context context) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memInfo);
		// availMem is in bytes, so this returns KB, e.g. 2097152 gives 2048.
		return memInfo.availMem / 1024;
	}
	
	@SuppressWarnings("null")
	public static long getTotalMemory() {
		String str1 = "/proc/meminfo";
		String str2 = null;
		BufferedReader localBufferedReader = null;
		try {
			localBufferedReader = new BufferedReader(new FileReader(str1), 8);
			/*MemTotal:         514524 kB
			  MemFree:          100488 kB
			  SwapTotal:        769532 kB
			*/
			str2 = localBufferedReader.readLine();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  finally {
			try {
				if (localBufferedReader != null) {
					localBufferedReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(str2!=null) {
			// Parses the first meminfo line between ":" and "k", e.g. "MemTotal: 514524 kB" gives
			// 514524 (kB). An unreadable file gives 0.
			return Integer.parseInt(str2.substring(str2.indexOf(':') + 1, str2.indexOf('k')).trim());
		}
		return 0;
	}
}
