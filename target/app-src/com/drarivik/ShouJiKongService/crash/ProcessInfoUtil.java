package com.drarivik.ShouJiKongService.crash;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class ProcessInfoUtil {
	
	public static String readCmdline(int pid) {
		String cmdline = null;
		FileInputStream mStream = null;
		try {
			mStream = new FileInputStream("/proc/" + String.valueOf(pid) + "/cmdline");
			byte[] rawBuffer = new byte[2048];
			// One read of at most 2048 bytes. Arguments in cmdline are NUL-separated, and trim()
			// strips the trailing NULs. An unreadable or empty file gives null.
			int byteCount = mStream.read(rawBuffer);
			if (byteCount > 0) {
				cmdline = new String(rawBuffer, 0, byteCount);
				final String trimTag = cmdline.trim();
				cmdline = trimTag;
			}
		} catch (IOException e) {
		} finally {
			try {
				if (mStream != null) {
					mStream.close();
				}
			} catch (IOException e) {
			}
		}
		return cmdline;
	}

	public static String getProcDirListing(int pid) {
		String info = null;
		String cmd = "ls -ld /proc/" + pid;
		try {
			Process p = Runtime.getRuntime().exec(cmd);
			// Returns the first output line of ls, or null on failure.
			p.waitFor();

			BufferedReader br = null;
			br = new BufferedReader(new InputStreamReader(p.getInputStream(), Charset.defaultCharset()));
			info = br.readLine();
			br.close();
			br = null;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return info;
	}
}
