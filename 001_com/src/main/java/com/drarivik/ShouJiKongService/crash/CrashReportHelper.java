/*
 * Turns a Throwable into a stable crash key and reports crash dumps. computeCrashHash finds the
 * first listed exception name in the throwable's text. It normalizes either that text or the top
 * stack frame with normalizeStackLine, and returns the sum of two CRC32 values as a decimal
 * string. reportDumpToServer builds a query, and sendReport signs it with a CRC32 checksum and
 * passes it to CrashReportService.start_Report. If UploadPolicy.isUploadAllowed agrees, a
 * background thread then uploads CrashHandler's crash files through CrashUploader and cleans old
 * files.
 */
package com.drarivik.ShouJiKongService.crash;

import android.content.Context;

import java.io.File;
import java.util.zip.CRC32;

/**
 * Only the first "{" and the first "}" after it are used. replace() then swaps every occurrence of that
 * span.
 */
public final class CrashReportHelper {

	/**
	 * 标准化：把 "{...}" 和 "@" 后面的地址替换为 " -ADDR- "，
	 * 含有 "(" 时去掉最后一个 ":" 之后的部分（行号）
	 */
	private static String normalizeStackLine(String line) {
		// The three passes run in order, each on the result of the one before. For "at
		// a.b.C.run(C.java:42)" there is no brace or "@", but "(" is present, so the text is cut
		// at its last ":" to "at a.b.C.run(C.java".
		String res = line;
		int b = res.indexOf("{");
		int e = res.indexOf("}", b);

		if (b != -1 && e != -1) {
			e += 1;
			if (e > res.length())
				e = res.length();
			String t = res.substring(b, e);
			res = res.replace(t, " -ADDR- ").trim();
		}

		int pos = res.indexOf("@");
		if (pos != -1) {
			// Takes "@" and up to eight following characters, clipped at the string end, so
			// "Foo@1a2b3c4d" becomes "Foo -ADDR-"; every copy of that span is replaced.
			int npos = pos + 9;
			if (npos > res.length())
				npos = res.length();
			String t = res.substring(pos, npos);
			res = res.replace(t, " -ADDR- ").trim();
		}

		int pos2 = res.indexOf("(");
		if (pos2 != -1) {
			// This is the last ":" anywhere in the line, so "java.lang.IllegalStateException: bad
			// (x)" shrinks to the bare class name.
			int npos = res.lastIndexOf(":");
			if (npos != -1)
				res = res.substring(0, npos).trim();
		}

		return res;
	}

	/**
	 * 根据异常类型计算崩溃的哈希
	 * 
	 * @param t
	 *            Throwable
	 * @param stacks
	 *            堆栈
	 * @return 哈希字符串，无法归类时返回""
	 */
	public static String computeCrashHash(Throwable t, StackTraceElement[] stacks) {
		if (t == null || stacks == null || stacks.length == 0)
			return "";

		final String EXCEPTION = t.toString();
		// 按异常信息本身计算
		final String[] needReportException = new String[] {
				"java.lang.RuntimeException",
				"java.lang.UnsatisfiedLinkError",
				"java.lang.IllegalArgumentException",
				"java.lang.AssertionError",
				"java.lang.SecurityException",
				"java.lang.UnsupportedOperationException",
				"android.database.sqlite.SQLiteException",
				"java.lang.NoClassDefFoundError",
				"android.content.ActivityNotFoundException",
				"android.app.RemoteServiceException",
				"java.lang.IllegalStateException",
				"java.lang.IncompatibleClassChangeError",
				"android.view.WindowManager$BadTokenException",
				"android.database.CursorWindowAllocationException",
				"android.database.sqlite.SQLiteDiskIOException",
				"android.database.sqlite.SQLiteDatabaseLockedException",
				"android.content.res.Resources$NotFoundException",
				"android.database.sqlite.SQLiteDatabaseCorruptException",
				"android.database.sqlite.SQLiteCantOpenDatabaseException",
				"android.view.ViewRootImpl$CalledFromWrongThreadException" };
		// 取第0条相对固定的堆栈
		final String[] needReportCrash = new String[] {
				"java.lang.OutOfMemoryError",
				"java.lang.NullPointerException",
				"java.lang.IllegalArgumentException",
				"java.util.NoSuchElementException",
				"java.util.ConcurrentModificationException",
				"java.lang.IndexOutOfBoundsException",
				"java.lang.ArrayIndexOutOfBoundsException",
				"java.util.NoSuchElementException",
				"java.lang.StackOverflowError",
				"java.lang.ExceptionInInitializerError",
				"android.database.CursorIndexOutOfBoundsException",
				"java.lang.NoSuchMethodError",
				"java.lang.NumberFormatException" };

		// Names match as substrings of t.toString(), message included; the first list is scanned
		// before the second, and the first hit wins.
		for (String exception : needReportException) {
			if (EXCEPTION.indexOf(exception) != -1) {
				long crc = 0;
				String lines = EXCEPTION;
				lines = normalizeStackLine(lines);
				CRC32 crc32 = new CRC32();
				crc32.update(lines.getBytes());
				// Each CRC32 value is below 2^32, so the long sum cannot overflow; it mixes the
				// normalized text with the matched name.
				crc += crc32.getValue();
				CRC32 crc32b = new CRC32();
				crc32b.update(exception.getBytes());
				crc += crc32b.getValue();
				return Long.toString(crc);
			}
		}

		for (String exception : needReportCrash) {
			if (EXCEPTION.indexOf(exception) != -1) {
				long crc = 0;
				// Only the top frame is hashed, with its line number stripped, so edits that
				// merely shift line numbers keep the same key.
				String lines = stacks[0].toString();
				lines = normalizeStackLine(lines);
				CRC32 crc32 = new CRC32();
				crc32.update(lines.getBytes());
				crc += crc32.getValue();
				CRC32 crc32b = new CRC32();
				crc32b.update(exception.getBytes());
				crc += crc32b.getValue();
				return Long.toString(crc);
			}
		}
		return "";
	}

	public static void reportDumpToServer(String dumpKey, boolean bIsFile, String moduleFileName, String moduleVersion, String pName, String pVersion, String uuid, String productVersion,
			Context context) {
		int vProd = 9;
		String dumpParam = "upflag=0&dumpkey=" + dumpKey;

		String url = "http://st.dp.example/Api/index";
		String v = "1.6";
		String param = "?ver=" + v + "&" + dumpParam + "&mdl_file_name=" + moduleFileName + "&mdl_ver=" + moduleVersion + "&proc_name=" + pName + "&proc_ver=" + pVersion + "&uuid=" + uuid + "&product_ver="
				+ productVersion;

		sendReport(url, param, Integer.toString(vProd), context);
	}

	/**
	 * @param baseUrl
	 *            上报地址
	 * @param params
	 *            以 "?" 开头的查询参数
	 * @param prodId
	 *            产品ID
	 */
	private static void sendReport(String baseUrl, final String params, final String prodId, final Context context) {
		StringBuilder sb = new StringBuilder(params);
		sb.append("&prod_id=").append(prodId);
		// calc is the CRC32 of the final query with the fixed token "acme" in place of the
		// checksum; the sent URL carries the real decimal value instead.
		String tmp = sb.toString() + "&calc=acme";
		CRC32 crc32 = new CRC32();
		crc32.update(tmp.getBytes());
		String calc = Long.toString(crc32.getValue());
		String url = baseUrl + sb.append("&calc=").append(calc).toString();
		CrashReportService.start_Report(url);
		if (UploadPolicy.isUploadAllowed(context)) {
			new Thread() {
				@Override
				public void run() {
					// Exits early when there are no crash files; the list is fetched again for the
					// upload, and cleanOldFiles(true) runs whatever uploadDumps returns.
					File[] files = CrashHandler.listCrashFiles();
					if (files == null || files.length == 0) {
						return;
					}
					CrashUploader.uploadDumps("dump", CrashHandler.listCrashFiles(), context);
					CrashHandler.cleanOldFiles(true);
				}
			}.start();
		}
	}
}
