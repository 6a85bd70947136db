/*
 * Zips crash files into one archive and posts it as a single multipart/form-data part to the URL
 * from buildUploadUrl. uploadDumps returns true only when the reply's first line, trimmed, is "0";
 * any exception is printed and yields false.
 */
package com.drarivik.ShouJiKongService.crash;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashUploader {
	public static boolean uploadDumps(String type, File[] files, Context context) {
		String zipFile = "";
		File file = null;
		String zipFilePath = StorageDirUtil.getAppDirPath(context) + "crash" + ".zip";
		if (zipFilePath != null) {
			file = new File(zipFilePath);
			// Removing an earlier archive first means a failed zip leaves no stale data to send.
			file.delete();
			boolean mark = ZipUtil.zipFiles(files, file);
			if (mark) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
				// The part's filename is the local time as yyyyMMdd_HHmmss in the US locale plus a
				// fixed suffix; it stays "" if zipping fails.
				String strtime = dateFormat.format(new Date());
				zipFile = strtime + "_CMMarketCrash.zip";

			}
		}
		String uploadUrl;
		boolean ret = false;
		try {
			String BOUNDARY = "7d51e5840296";
			String PREFIX = "--", LINE_END = "\r\n";
			String CONTENT_TYPE = "multipart/form-data"; // 内容类型
			int TIMEOUT = 10 * 1000; // 超时时间
			byte[] buffer = new byte[1024];

			uploadUrl = buildUploadUrl("cmmarket", "cn", "dump");
			URL url = new URL(uploadUrl);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
			/* 允许Input、Output，不使用Cache */
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			/* 设定传送的method=POST */
			conn.setRequestMethod("POST");
			/* setRequestProperty */
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary=" + BOUNDARY);
			conn.setRequestProperty(
					"User-Agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322;");
			
			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			
			// Body layout: "--" boundary CRLF, the Content-Disposition header, a blank line, the
			// raw zip bytes, CRLF, then "--" boundary "--" CRLF; the boundary must match the
			// Content-Type header.
			ds.writeBytes(PREFIX + BOUNDARY + LINE_END);
			ds.writeBytes("Content-Disposition: "
					+ "form-data; name=\"filename\"; filename=\"" + zipFile
					+ "\"" + LINE_END);
			ds.writeBytes(LINE_END);
			ds.flush();
			
			FileInputStream fStream = new FileInputStream(file);
			try {
			/* 设置每次写入1024bytes */
			int length = -1;
			/* 从文件读取数据至缓冲区 */
			while ((length = fStream.read(buffer, 0, 1024)) > 0) {
				/* 将资料写入DataOutputStream中 */
				ds.write(buffer, 0, length);
			}
			} finally {
				fStream.close();
			}
			
			ds.writeBytes(LINE_END);
			ds.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
			/* close streams */
			ds.flush();
			ds.close();
			
			String resultStr;

			DataInputStream is = new DataInputStream(conn.getInputStream());
			resultStr = is.readLine();
			// A reply with no line at all also counts as failure.
			if (resultStr != null && resultStr.trim().equals("0")) {
				ret = true;
			} else {
				ret = false;
			}
			is.close();
			
			} finally {
				// disconnect runs even when writing or reading throws; the outer catches then turn
				// the failure into false.
				conn.disconnect();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			/* ret stays false */
		}
		return ret;
	}

	/**
	 * 构造一个Url
	 * 
	 * @param app
	 *            应用名
	 * @param lang
	 *            语言
	 * @param type
	 *            类型
	 * @return url
	 */
	public static String buildUploadUrl(String app, String lang, String type) {
		// Arguments are appended as given, in the order app_name, lang, type: ("a", "en", "dump")
		// yields "?app_name=a&lang=en&type=dump".
		StringBuilder sb = new StringBuilder();
		sb.append("http://cmdump.upload.example/common_dump.php?");

		sb.append("app_name=").append(app);
		sb.append("&lang=").append(lang);
		sb.append("&type=").append(type);
		return sb.toString();
	}
}
