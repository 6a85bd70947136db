/*
 * A static logger that gates each level's console output and file output behind boolean switches.
 * All switches start off until loadSettings reads them from an XML settings file through
 * ConfigParser. Each level method checks its console flag before calling android.util.Log and its
 * file flag before writeToFile. writeToFile appends a timestamped line to android.log under
 * ShouJiKong/Log on external storage. The format variants apply String.format only when arguments
 * are passed.
 */
package com.drarivik.transfer.common.utils.log;

import android.os.Environment;
import android.util.Log;

import com.drarivik.transfer.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public abstract class Logger {

	private static final String TAG = Logger.class.getSimpleName();
	/**
	 * SimpleDateFormat keeps mutable state between calls, which is why formatTime is synchronized
	 * and every use goes through that one lock.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private static boolean verboseEnabled = false;
	private static boolean verboseFileEnabled = false;
	private static boolean infoEnabled = false;
	private static boolean infoFileEnabled = false;
	private static boolean infocEnabled = false;
	private static boolean infocFileEnabled = false;
	/**
	 * Set from the issend value of the infoc entry. It is the only switch readable outside this
	 * class.
	 */
	public static boolean infocPrintEnabled = false;
	private static boolean warnEnabled = false;
	private static boolean warnFileEnabled = false;
	private static boolean errorEnabled = false;
	private static boolean errorFileEnabled = false;
	private static boolean debugEnabled = false;
	private static boolean debugFileEnabled = false;
	
	public static void debug(String tag, String msg) {
		if (debugEnabled)
			Log.d(tag, " " + msg);
		if (debugFileEnabled)
			writeToFile("d", tag, msg);
	}

	/**
	 * The first parameter is used as the tag. With no args the text is logged as is, so
	 * debugFormat(tag, "50%") logs "50%" without passing through String.format.
	 */
	public static void debugFormat(String format, String string, Object... args) {
		if (args.length > 0) {
			debug(format, String.format(string, args));
		} else {
			debug(format, string);
		}
	}

	/** Formats only when args are given. */
	public static void debug(String tag, String format, Object... args) {
		debugFormat(tag, format, args);
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void log(String tag, String format, Object... args) {
		debugFormat(tag, format, args);
	}

	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	public static void info(String tag, String format, Object... args) {
		infoFormat(tag, format, args);
	}

	public static void infoSimplify(String tag, String format, Object... args) {
		infoFormat(tag, format, args);
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}

	/**
	 * By Java's overload rules, a call with exactly two strings resolves to this method rather
	 * than the varargs info.
	 */
	public static void info(String tag, String msg) {
		if (infoEnabled)
			Log.i(tag, " " + msg);
		if (infoFileEnabled)
			writeToFile("i", tag, msg);
	}

	public static void infoFormat(String format, String string, Object... args) {
		if (args.length > 0) {
			info(format, String.format(string, args));
		} else {
			info(format, string);
		}
	}

	public static void warn(String tag, String msg) {
		if (warnEnabled)
			Log.w(tag, " " + msg);
		if (warnFileEnabled)
			writeToFile("w", tag, msg);
	}

	/**
	 * The throwable reaches only the console. The file line gets just msg.
	 */
	public static void warnThrowable(String tag, String msg, Throwable tr) {
		if (warnEnabled)
			Log.w(tag, " " + msg, tr);
		if (warnFileEnabled)
			writeToFile("w", tag, msg);
	}
	
	public static void error(String tag, String msg) {
		if (errorEnabled)
			Log.e(tag, " " + msg);
		if (errorFileEnabled)
			writeToFile("e", tag, msg);
	}

	public static void errorThrowable(String tag, String msg, Throwable tr) {
		if (errorEnabled)
			Log.e(tag, " " + msg, tr);
		if (errorFileEnabled)
			writeToFile("e", tag, msg);
	}

	/**
	 * The console line holds only the exception's string form. The file receives the full stack
	 * trace captured through a StringWriter.
	 */
	public static void logException(String tag, Throwable exception) {
		if (errorEnabled)
			Log.i(tag, " " + exception);
		if (errorFileEnabled) {
			StringWriter str = new StringWriter();
			exception.printStackTrace(new PrintWriter(str));
			writeToFile("e", tag, str.toString());
		}
	}

	/**
	 * Opens the file in append mode for each message and closes it in finally. It returns silently
	 * when external storage is not mounted or the folder cannot be created. A line reads
	 * "<yyyy-MM-dd HH:mm:ss> E tag:::msg" followed by "\r", and warn lines have an extra space
	 * after ":::". Unknown flags write nothing.
	 */
	private static void writeToFile(String mvFlag, String tag, String msg) {
		FileOutputStream fos = null;
		PrintWriter pw = null;
		try {
			File file = getLogFile("android.log");
			if (file == null)
				return;
			fos = new FileOutputStream(file, true);
			if (fos == null) {
				return;
			}
			final String date = formatTime(0);
			pw = new PrintWriter(fos);
			if (mvFlag.equals("e")) {
				pw.println(date + " E " + tag + ":::" + msg + "\r");
			}
			else if (mvFlag.equals("d")) {
				pw.println(date + " D " + tag + ":::" + msg + "\r");
			}

			else if (mvFlag.equals("i")) {
				pw.println(date + " I " + tag + ":::" + msg + "\r");
			}
			else if (mvFlag.equals("w")) {
				pw.println(date + " W " + tag + "::: " + msg + "\r");
			}
			else if (mvFlag.equals("v")) {
				pw.println(date + " V " + tag + ":::" + msg + "\r");
			}
			else if (mvFlag.equals("f")) {
				pw.println(date + " F " + tag + ":::" + msg + "\r");
			}
			pw.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (pw != null)
					pw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Any time of zero or below means the current time.
	 */
	public static synchronized String formatTime(long time) {
		if (time > 0)
			return dateFormat.format(new Date(time));
		return dateFormat.format(new Date());
	}
	
	/**
	 * Returns null when storage is not mounted or mkdirs fails. An existing folder is reused as
	 * is.
	 */
	private static File getLogFile(String fileName) {
		File file = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			String logDirPath = Environment.getExternalStorageDirectory()
					+ "/ShouJiKong/Log";
			File logDir = new File(logDirPath);
			if (logDir != null && !logDir.exists()) {
				Log.i("Log", "logDir does not exists! create it");
				if (logDir != null && logDir.mkdirs() != true) {
					return null;
				}
			}
			file = new File(logDirPath, fileName);
		}
		return file;
	}
	
	/**
	 * Builds the fallback path from the root that StoragePaths returns for 101.
	 */
	public static String getBackupSettingsPath() {
		return StoragePaths.getStorageRoot(101) + "/ShouJiKong/setting.xml";
	}
	
	public static String getSettingsPath() {
		return Environment.getExternalStorageDirectory()
				+ "/ShouJiKong/setting.xml";
	}
	
	/**
	 * Prefers the settings file on external storage and falls back to the backup path. If neither
	 * exists it logs and returns, leaving every switch unchanged. The switches are assigned only
	 * after a full parse, so a parse error also leaves them untouched.
	 */
	public static void loadSettings() {
		String settingsPath = getSettingsPath();
		if (!(new File(settingsPath)).exists()) // u盘的配置文件不存在
			settingsPath = getBackupSettingsPath(); // 读备份设置文件

		FileInputStream fis = null;
		try {
			if (!(new File(settingsPath)).exists()) {
				Log.e(TAG, "[logSwitcher] Failed to open => " + settingsPath);
				return;
			}
			fis = new FileInputStream(settingsPath);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			ConfigParser configparser = new ConfigParser();
			parser.parse(fis, configparser);
			List<LogSwitch> entries = configparser.getEntries();
			// Unknown names are ignored. A later entry with the same name overwrites an earlier
			// one.
			for (LogSwitch entry : entries) {
				if (entry.getName().equals("debug")) {
					debugEnabled = entry.isPrint();
					debugFileEnabled = entry.isWrite();
				} else if (entry.getName().equals("info")) {
					infoEnabled = entry.isPrint();
					infoFileEnabled = entry.isWrite();
				} else if (entry.getName().equals("warn")) {
					warnEnabled = entry.isPrint();
					warnFileEnabled = entry.isWrite();
				} else if (entry.getName().equals("error")) {
					errorEnabled = entry.isPrint();
					errorFileEnabled = entry.isWrite();
				} else if (entry.getName().equals("verbose")) {
					verboseEnabled = entry.isPrint();
					verboseFileEnabled = entry.isWrite();
				} else if (entry.getName().equals("infoc")) {
					infocEnabled = entry.isPrint();
					infocFileEnabled = entry.isWrite();
					infocPrintEnabled = entry.isSend();
				}
			}

		} catch (FileNotFoundException e) {
			Log.e(TAG, "[logSwitcher] error=" + e.getMessage());
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			Log.e(TAG, "[logSwitcher] error=" + e.getMessage());
			e.printStackTrace();
		} catch (SAXException e) {
			Log.e(TAG, "[logSwitcher] error=" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "[logSwitcher] error=" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
