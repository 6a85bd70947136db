/*
 * Static logging facade. Each level has two switches: print sends messages to android.util.Log,
 * and write appends them to a file on external storage. Every switch starts off, so nothing is
 * logged until loadConfig parses an XML file with LogConfigHandler and sets the switches from the
 * rules by level name. The *Format helpers build the message and pass it to the matching level
 * method.
 */
package com.drarivik.common.utils.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public abstract class Logger {

	private static final String TAG = Logger.class.getSimpleName();

	/**
	 * SimpleDateFormat is not thread-safe, so formatTime synchronizes on this shared instance.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			java.util.Locale.ENGLISH);
	private static boolean printVerbose;
	private static boolean writeVerbose;
	private static boolean printInfo;
	private static boolean writeInfo;
	private static boolean printWarn;
	private static boolean writeWarn;
	private static boolean printError;
	private static boolean writeError;
	private static boolean printDebug;
	private static boolean writeDebug;
	static {
		printVerbose = false;
		writeVerbose = false;
		printInfo = false;
		writeInfo = false;
		printWarn = false;
		writeWarn = false;
		printError = false;
		writeError = false;
		printDebug = false;
		writeDebug = false;
	}

	public static void debug(String tag, String msg) {
		if (printDebug)
			Log.d(tag, (new StringBuilder(" ")).append(msg).toString());
		if (writeDebug)
			writeLog("d", tag, msg);
	}

	/** Logs msg followed by detail (e.g. a response body or an exception) at debug level. */
	public static void debug(String tag, String msg, Object detail) {
		// String concatenation turns a null detail into the text "null".
		debug(tag, msg + detail);
	}

	public static void v(String tag, String msg) {
		verbose(tag, msg);
	}

	public static void infoFormat(String tag, String format, Object... args) {
		// String.format runs only when arguments are given, so a format with a literal percent
		// sign and no arguments, such as "100%", is logged unchanged.
		info(tag, args.length > 0 ? String.format(format, args) : format);
	}

	public static void info(String tag, String msg) {
		if (printInfo)
			Log.i(tag, (new StringBuilder(" ")).append(msg).toString());
		if (writeInfo)
			writeLog("i", tag, msg);
	}

	public static void errorFormat(String tag, String format, Object... args) {
		error(tag, args.length > 0 ? String.format(format, args) : format);
	}

	public static void warn(String tag, String msg) {
		if (printWarn)
			Log.w(tag, (new StringBuilder(" ")).append(msg).toString());
		if (writeWarn)
			writeLog("w", tag, msg);
	}

	/**
	 * The throwable reaches the console only; the file receives just the message.
	 */
	public static void warnWithThrowable(String tag, String msg, Throwable tr) {
		if (printWarn)
			Log.w(tag, (new StringBuilder(" ")).append(msg).toString(), tr);
		if (writeWarn)
			writeLog("w", tag, msg);
	}

	public static void error(String tag, String msg) {
		if (printError)
			Log.e(tag, (new StringBuilder(" ")).append(msg).toString());
		if (writeError)
			writeLog("e", tag, msg);
	}

	public static void errorWithThrowable(String tag, String msg, Throwable tr) {
		if (printError)
			Log.e(tag, (new StringBuilder(" ")).append(msg).toString(), tr);
		if (writeError)
			writeLog("e", tag, msg);

	}

	/**
	 * The console shows only tr.toString(), meaning the class and message, while the file receives
	 * the full stack trace. Both are gated by the error switches.
	 */
	public static void logException(String tag, Throwable tr) {
		if (printError)
			Log.i(tag, (new StringBuilder(" ")).append(tr).toString());
		if (writeError) {
			StringWriter sw = new StringWriter();
			tr.printStackTrace(new PrintWriter(sw));
			writeLog("e", tag, sw.toString());
		}
	}

	/**
	 * Appends one line to android.log under a directory on external storage, creating the
	 * directory if needed. If storage is not mounted or the directory cannot be created, the
	 * message is dropped. The file is opened and closed on every call, and exceptions are printed
	 * rather than thrown.
	 */
	private static void writeLog(String type, String tag, String msg) {
		FileOutputStream osw = null;
		PrintWriter pw = null;
		String configName = "android.log";
		try {
			String dirName = "";
			File logFile = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				dirName = Environment.getExternalStorageDirectory() + "/ShouJiKong/Log";
				File dir = new File(dirName);
				boolean dirReady = true;
				if (!dir.exists()) {
					Log.i("Log", "logDir does not exists! create it");
					if (!dir.mkdirs())
						dirReady = false;
				}
				if (dirReady)
					logFile = new File(dirName, configName);
			}
			if (logFile != null) {
				osw = new FileOutputStream(logFile, true);
				// An epoch of 0 makes formatTime use the current time.
				String date = formatTime(0L);
				pw = new PrintWriter(osw);
				// Each line has the form "date X tag:::msg\r", with X the level letter, followed
				// by println's line separator. The warn form adds a space after the colons. A type
				// matching none of the six letters writes nothing.
				if (type.equals("e")) {
					pw.println((new StringBuilder(String.valueOf(date))).append(" E ").append(tag).append(":::")
							.append(msg).append("\r").toString());
				} else if (type.equals("d")) {
					pw.println((new StringBuilder(String.valueOf(date))).append(" D ").append(tag).append(":::")
							.append(msg).append("\r").toString());
				} else if (type.equals("i")) {
					pw.println((new StringBuilder(String.valueOf(date))).append(" I ").append(tag).append(":::")
							.append(msg).append("\r").toString());
				} else if (type.equals("w")) {
					pw.println((new StringBuilder(String.valueOf(date))).append(" W ").append(tag).append("::: ")
							.append(msg).append("\r").toString());
				} else if (type.equals("v")) {
					pw.println((new StringBuilder(String.valueOf(date))).append(" V ").append(tag).append(":::")
							.append(msg).append("\r").toString());
				} else if (type.equals("f")) {
					pw.println((new StringBuilder(String.valueOf(date))).append(" F ").append(tag).append(":::")
							.append(msg).append("\r").toString());
				}
				pw.flush();

			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (osw != null)
					osw.close();
				if (pw != null)
					pw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public static void verbose(String tag, String msg) {
		if (printVerbose)
			Log.v(tag, (new StringBuilder(" ")).append(msg).toString());
		if (writeVerbose)
			writeLog("v", tag, msg);
	}

	public static void debugFormat(String tag, String format, Object... args) {
		debug(tag, args.length > 0 ? String.format(format, args) : format);
	}

	public static String formatTime(long epoch) {
		synchronized (dateFormat) {
			// Any epoch of zero or less means "now"; a positive value is taken as milliseconds
			// since the epoch.
			return epoch <= 0L ? dateFormat.format(new Date()) : dateFormat.format(new Date(epoch));
		}
	}

	/**
	 * 读取配置文件并更新配置 path :配置文件存储路径
	 */
	public static void loadConfig(String path) {
		// path is appended directly to the storage root's path, so it needs a leading separator;
		// for example, "/cfg/log.xml" resolves to the root followed by "/cfg/log.xml".
		String configPath = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			configPath = Environment.getExternalStorageDirectory() + path;

		if (configPath == null) {
			Log.e(TAG, (new StringBuilder("[logSwitcher] Cannot find '")).append(path).append("'").toString());
		} else {
			try {
				File fl = new File(configPath);
				// A missing file is reported to the console, and every switch keeps its current
				// value.
				if (!fl.exists()) {
					Log.e(TAG, (new StringBuilder("[logSwitcher] Failed to open => ")).append(configPath).toString());
				} else {
					LogConfigHandler handler = new LogConfigHandler();
					FileInputStream fis = new FileInputStream(configPath);
					try {
						// The default factory is not namespace-aware, which is why the handler
						// falls back to qName for element names.
						SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
						parser.parse(fis, handler);
					} finally {
						fis.close();
					}
					// Rules are applied in document order, so a later rule with the same name
					// overwrites an earlier one. Unknown names are ignored, and levels with no
					// rule keep their current switches.
					for (LogRule rule : handler.getRules()) {
						if (rule.getName().equals("debug")) {
							printDebug = rule.isPrint();
							writeDebug = rule.isWrite();
						} else if (rule.getName().equals("info")) {
							printInfo = rule.isPrint();
							writeInfo = rule.isWrite();
						} else if (rule.getName().equals("warn")) {
							printWarn = rule.isPrint();
							writeWarn = rule.isWrite();
						} else if (rule.getName().equals("error")) {
							printError = rule.isPrint();
							writeError = rule.isWrite();
						} else if (rule.getName().equals("verbose")) {
							printVerbose = rule.isPrint();
							writeVerbose = rule.isWrite();
						}
					}

				}
			} catch (FileNotFoundException ex) {
				Log.e(TAG, "[logSwitcher] error=" + ex.getMessage());
				ex.printStackTrace();
			} catch (ParserConfigurationException ex) {
				Log.e(TAG, "[logSwitcher] error=" + ex.getMessage());
				ex.printStackTrace();
			} catch (SAXException ex) {
				Log.e(TAG, "[logSwitcher] error=" + ex.getMessage());
				ex.printStackTrace();
			} catch (IOException ex) {
				Log.e(TAG, "[logSwitcher] error=" + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
}
