/*
 * On application start, runs setup only in the main process. It reads the process name from
 * /proc/self/cmdline, falling back to the manifest name. When that name has no colon, it stores
 * the context for getInstance, initializes PcServicePrefs, then has JarLoader load.
 */
package com.drarivik.pcservice;

import com.drarivik.ShouJiKongService.selfupgrade.SelfUpgradeApplication;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.pcservice.jar.PcServicePrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class PcServiceApplication extends SelfUpgradeApplication {
	private static Context mInstance;

    @Override
    public void onCreate()
    {
        super.onCreate();

	    // Android names extra processes package:suffix, so a colon marks a secondary process, and
	    // a null name also skips setup.
	    String curProcessName = getCurrentProcessName();
		if (curProcessName != null && !curProcessName.contains(":")) {
		    Log.d("PCService", "PcServiceApplication->onCreate");
            mInstance = this;
            PcServicePrefs.init(this);
            JarLoader.getInstance().load();
	    }
    }
    
    private String getCurrentProcessName() {
        // The manifest process name stands in whenever this file is absent or unreadable.
        File cmdFile = new File("/proc/self/cmdline");
        if (cmdFile.exists() == false || cmdFile.isDirectory() == true) {
            return getApplicationInfo().processName;
        }

        String line = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdFile)));
            line = reader.readLine();
            if(TextUtils.isEmpty(line)) {
                line = getApplicationInfo().processName;
            }
            else
            {
                // trim also drops the trailing NUL separator, since NUL sorts below space, so
                // "com.x:svc\0" becomes "com.x:svc".
                line = line.trim();
            }
            return line;
        } catch (Exception e) {
            e.printStackTrace();
            // After a read failure this fallback name is returned once the finally block has
            // closed the reader.
            line = getApplicationInfo().processName;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

	/**
	 * Null outside the main process and before onCreate, which makes JarLoader.load do
	 * nothing.
	 */
	public static Context getInstance() {
		return mInstance;
	}
}
