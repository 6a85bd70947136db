/*
 * Keeps one random id per device in two places: the system settings under King_Msg_User_Id and a
 * file named kingdid at the external storage root. getUserId tries settings, then the file,
 * checking each with isValidUserId. A valid id found in one place is copied to the other; if
 * neither holds one, a new UUID-based id is written to both. The result is cached in a static
 * field shared by all instances.
 */
package com.drarivik.did;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DidHelper {
	private String tag;

	private String appId = null;

	/**
	 * Once set, getUserId returns this without reading settings or the file again, for every
	 * DidHelper in the process.
	 */
	private static String lastUid = null;


	public DidHelper(Context context, String appId, String tag) {
		this.context = context;
		this.appId = appId;
		this.tag = tag;
	}

	/**
	 * Returns whether Settings.System accepted the write; getUserId ignores the result and logs
	 * any exception instead.
	 */
	private boolean saveUserId(String uid) {
		boolean rst = false;
		ContentResolver cr = this.context.getContentResolver();
		rst = Settings.System.putString(cr, "King_Msg_User_Id", uid);
		return rst;
	}

	/**
	 * Accepts only 28 to 40 ASCII letters or digits that are not all digits and do not start with
	 * seventeen zeros. For example, a 36-character hyphenated UUID fails the pattern, while the
	 * 32-character form from generateUserId passes.
	 */
	private static boolean isValidUserId(String uid) {
		boolean validLength = !TextUtils.isEmpty(uid)
				&& !TextUtils.isDigitsOnly(uid)
				&& !uid.startsWith("00000000000000000");
		if (!validLength) {
			return false;
		}
		boolean validLength2 = uid.length() >= 28 && uid.length() <= 40;
		String pattern = "^[A-Za-z0-9]+$";
		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(uid);

		return validLength && validLength2 && m.matches();
	}

	private Context context;

	// Looks in the system settings first, then in the file on external
	// storage, and generates a new id if neither holds a valid one.
	public String getUserId() {
		if (TextUtils.isEmpty(lastUid)) {
			if (context != null) {
				lastUid = Settings.System.getString(context.getContentResolver(), "King_Msg_User_Id");
			}
			if ("null".equalsIgnoreCase(lastUid) || !isValidUserId(lastUid)) {
				lastUid = null;
			}
			if (TextUtils.isEmpty(lastUid)) {
				lastUid = readUserIdFromFile();
				// An empty kingdid file comes back from readUserIdFromFile as the text "null", so
				// this check rejects that case too.
				if ("null".equalsIgnoreCase(lastUid) || !isValidUserId(lastUid)) {
					lastUid = null;
				}
				if (TextUtils.isEmpty(lastUid)) {
					String uid = generateUserId();
					try {
						saveUserId(uid);
					} catch (Exception e) {
						Logger.logException("DidHelper", e);
					} finally {
						// Runs even when the settings write fails, so the new id is still cached
						// and saved to the file.
						lastUid = uid;
						writeUserIdToFile(uid);
					}
				} else {
					try {
						saveUserId(lastUid);
					} catch (Exception e) {
						Logger.logException("DidHelper", e);
					}
				}
			} else {
				// Settings already held a valid id; rewriting the file keeps both copies the same.
				writeUserIdToFile(lastUid);
			}
		}
		return lastUid;
	}
	
	public static String generateUserId() {
		UUID uuid = UUID.randomUUID();
		String did = uuid.toString().replace("-", "");
		return did;
	}

	private String readUserIdFromFile() {
		String did = null;

		FileInputStream fis = null;
		BufferedReader bReader = null;
		try {
			String sdcardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "kingdid";
			File sdcardFile = new File(sdcardPath);
			if (sdcardFile.exists()) {
				fis = new FileInputStream(sdcardFile);
				bReader = new BufferedReader(new InputStreamReader(fis));

				StringBuffer sb = new StringBuffer();
				// Only the first line is used. For an empty file readLine returns null, which
				// StringBuffer appends as the four letters null.
				String didLine = bReader.readLine();
				sb.append(didLine);

				did = new String(sb.toString());
			}

		} catch (Exception e) {
			Logger.logException("DidHelper", e);
		} finally {
			try {
				if (bReader != null) {
					bReader.close();
				}
			} catch (Exception e) {
				Logger.logException("DidHelper", e);
			}

			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				Logger.logException("DidHelper", e);
			}
		}
		return did;
	}

	private void writeUserIdToFile(String did) {
		FileWriter fw = null;
		try {
			String sdcardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "kingdid";
			File sdcardFile = new File(sdcardPath);
			// FileWriter replaces any existing contents, so the file holds only this id.
			fw = new FileWriter(sdcardFile);
			fw.write(did);
			fw.close();
		} catch (Exception e) {
			Logger.logException("DidHelper", e);
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (Exception e) {
				Logger.logException("DidHelper", e);
			}
		}
	}
}
