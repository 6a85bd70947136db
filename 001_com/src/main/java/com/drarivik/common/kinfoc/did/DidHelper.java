/*
 * Supplies a device ID kept in two stores, a system settings key and a file at the external
 * storage root, and held in a static field once found. getDid prefers the settings value, then the
 * file, then a fresh 32-character ID from a random UUID with dashes removed. Whichever store
 * lacked the chosen value is rewritten from it. Because the cache is static, every instance shares
 * it, and after the first success no store is read again.
 */
package com.drarivik.common.kinfoc.did;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.drarivik.common.utils.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 *
 *
 * DID的获取相关实现类
 * DID获取逻辑为：
 * 1.从系统设置(Settings.System)中读取DID，若合法则写入外置存储文件后返回
 * 2.否则从外置存储文件中读取DID，若合法则写回系统设置后返回
 * 3.都读取不到合法DID时，新生成DID(UUID去'-'处理)，并写入系统设置以及外置存储文件。
 *
 */
public final class DidHelper {

	/**
	 * May be null; getDid then skips the settings read, and a later settings write throws and is
	 * logged.
	 */
	private Context context;

	private String appId = null;

	private String appKey;

	/**
	 * Shared by all instances; once non-empty, getDid returns it without touching either store.
	 */
	private static String cachedDid = null;

	public DidHelper(Context context, String appId, String appKey) {
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
	}

	/**
	 * DID保存到系统设置
	 */
	private boolean saveDidToSettings(final String did) {
		boolean ok = false;
		ok = Settings.System.putString(context.getContentResolver(),
				"King_Msg_User_Id", did);
		return ok;
	}

	/**
	 * 判断DID是否合法，不合法情况有①为空，②为全数字，
	 * ③以00000000000000000开头，④长度不在28-40之间，⑤包含字母和数字以外的字符。
	 */
	private static boolean isValidDid(final String did) {
		// Example: a 32-character hex string passes if it contains at least one letter and does
		// not start with seventeen zeros, while "abc123" fails on length alone.
		return !(TextUtils.isEmpty(did)
				|| TextUtils.isDigitsOnly(did)
				|| did.startsWith("00000000000000000")
				|| did.length() < 28 || did.length() > 40 || !Pattern
					.compile("^[A-Za-z0-9]+$").matcher(did).matches());
	}

	public final String getDid() {
		if (TextUtils.isEmpty(cachedDid)) {
			if (context != null) {
				cachedDid = Settings.System.getString(
						context.getContentResolver(), "King_Msg_User_Id");
			}

			// The literal text "null", in any case, counts as absent, so the file is tried next.
			if ("null".equalsIgnoreCase(cachedDid) || !isValidDid(cachedDid)) {
				cachedDid = null;
			}
			// When settings held a valid ID this block is skipped and the value is only mirrored
			// into the file.
			if (TextUtils.isEmpty(cachedDid)) {
				// 从文件中读取
				cachedDid = readDidFromFile();
				if ("null".equalsIgnoreCase(cachedDid)
						|| !isValidDid(cachedDid)) {
					cachedDid = null;
				}
				// The new ID is cached and written to the file in finally, so both happen even if
				// the settings write throws.
				if (TextUtils.isEmpty(cachedDid)) {
					// 生成新的did
					final String new_did = UUID.randomUUID().toString()
							.replace("-", "");
					// 系统设置记录
					try {
						saveDidToSettings(new_did);
					} catch (Exception e) {
						Logger.logException("DidHelper", e);
					} finally {
						// 内存缓存
						cachedDid = new_did;
						// 外置存储文件记录
						writeDidToFile(new_did);
					}
				} else {
					// 尝试将符合规则的写入到系统设置中
					try {
						// A valid file value is copied back into settings; a failed write is
						// logged and the value is still returned.
						saveDidToSettings(cachedDid);
					} catch (Exception e) {
						Logger.logException("DidHelper", e);
					}
				}
			} else {
				// 写入到外置存储文件中
				writeDidToFile(cachedDid);
			}
		}
		return cachedDid;
	}

	private static String readDidFromFile() {
		String did = null;
		File file;
		// 读取
		FileInputStream input = null;
		BufferedReader reader = null;
		try {
			// The same path is built in writeDidToFile, and it is opened as a single file.
			final String foldername = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + "kingdid";
			file = new File(foldername);

			if (file.exists()) {
				input = new FileInputStream(file);
				reader = new BufferedReader(new InputStreamReader(input));

				final StringBuffer buffer = new StringBuffer();
				String line = "";
				// Only the first line is read; an empty file makes readLine return null, which
				// StringBuffer appends as the text "null", and getDid then rejects that.
				line = reader.readLine();
				buffer.append(line);

				final String result = buffer.toString();
				did = new String(result);

			}
		} catch (Exception e) {
			Logger.logException("DidHelper", e);
		} finally {

			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					Logger.logException("DidHelper", e);
				}
			}


			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					Logger.logException("DidHelper", e);
				}
			}
		}
		return did;
	}

	private static void writeDidToFile(final String new_did) {
		try {
			final String foldername = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + "kingdid";
			final File file = new File(foldername);

			// FileWriter replaces any earlier contents; any failure here is logged and swallowed.
			final FileWriter writer = new FileWriter(file);
			try {
				writer.write(new_did);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			Logger.logException("DidHelper", e);
		}
	}
}
