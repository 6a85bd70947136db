/*
 * Builds JSON replies to pull requests and to bad or unsupported requests. replyPullFile decides
 * whether a requested path, or failing that a package, can be served. If one can, it queues a pull
 * task and answers with error code 0; otherwise it answers with 2001. Paths inside the app's own
 * data folder are refused even when readable. The token prefix is made once when the class loads,
 * and KmqServerNotifier calls hasTokenPrefix to pick which files get transfer reports.
 */
package com.drarivik.transfer.kmq.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.drarivik.transfer.StoragePaths;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.export_jar.framework.server.http.bean.RequestPullFileBean;
import com.drarivik.export_jar.framework.server.http.bean.ResponseBaseBean;
import com.drarivik.transfer.kmq.command.PullServiceHandler;
import com.drarivik.transfer.transfer.utils.JsonUtil;
import com.drarivik.transfer.transfer.pkginfo.PackageInfoUtils;

import java.io.File;
import java.io.IOException;

public class KmqServerReplies {

	static String tokenPrefix = StoragePaths.generateTokenPrefix(100);

	public static boolean hasTokenPrefix(String value) {
		// True only when the prefix starts at index 0; a null value throws NullPointerException.
		return value.indexOf(tokenPrefix) == 0;
	}

	public static String replyPullFile(Context context, String devIdentify,
			String msg) {
		// Stays null, so no reply is returned, when the JSON does not give a request with data or
		// when fromFile or toFile is empty.
		String reply = null;

		RequestPullFileBean request = JsonUtil.fromJson(msg,
				RequestPullFileBean.class);
		if (request != null && request.getData() != null) {
			String fromFile = request.getData().getFromFile();
			String toFile = request.getData().getToFile();
			if (!TextUtils.isEmpty(fromFile) && !TextUtils.isEmpty(toFile)) {
				boolean fileExists = false;
				File path = new File(fromFile);
				if (path.exists() && path.isFile() && path.canRead()
						&& !isInPrivateDir(context, path)) {
					fileExists = true;
				}

				String packageName = null;
				boolean packageExists = false;

				// The package is looked up only when the path cannot be served, so a readable file
				// wins over a package name.
				if (!fileExists) {
					packageName = request.getData().getPackageName();
					if (!TextUtils.isEmpty(packageName)) {

						PackageInfo packageInfo = PackageInfoUtils.getPackageInfo(context, packageName);
						Logger.error("KMQS",packageName + " => " + (packageInfo != null ? "OK" : "NONE"));
						if (packageInfo != null) {
							packageExists = true;
						}

					} else {
						Logger.error("KMQS", fromFile + ", exists="
								+ path.exists() + ", isFile=" + path.isFile()
								+ ", canRead=" + path.canRead());
					}
				}

				ResponseBaseBean responseBean = new ResponseBaseBean();
				responseBean.setSeq(request.getSeq());
				responseBean.setCmd(request.getCmd());
				responseBean.setAct("response");
				if (fileExists) {
					responseBean.setErr(0);

					PullServiceHandler.getInstance().addFileTask(devIdentify,
							fromFile, toFile);

				} else if (packageExists) {
					responseBean.setErr(0);

					PullServiceHandler.getInstance().addPackTask(devIdentify,
							packageName, toFile);

				} else {
					responseBean.setErr(2001);
				}

				reply = JsonUtil.toJson(responseBean);

			} else {
				Logger.error("KMQS",
						"[replyPullFile] Missing fromFile/toFile");
			}

		} else {
			Logger.error("KMQS", "[replyPullFile] Invalid PULL_FILE");
		}

		return reply;
	}

	private static boolean isInPrivateDir(Context context, File file) {
		try {
			// Canonical paths resolve .. and symbolic links before comparing; with data folder
			// /data/data/x, /data/data/x/files/a counts as private, but /data/data/xy does not
			// because of the separator.
			String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// If either path cannot be resolved, the file is treated as private and refused.
			return true;
		}
	}

	public static String buildInvalidRequestReply(String seq, String cmd) {
		ResponseBaseBean responseBean = new ResponseBaseBean();
		// Null seq or cmd is replaced with a fixed placeholder so the reply always carries both
		// fields; this reply uses error code 1001.
		responseBean.setSeq(seq != null ? seq : "0000000");
		responseBean.setCmd(cmd != null ? cmd : "UNKNOWN_REQUEST");
		responseBean.setAct("response");
		responseBean.setErr(1001);
		return JsonUtil.toJson(responseBean);
	}

	public static String buildUnsupportedReply(String seq, String cmd) {
		ResponseBaseBean responseBean = new ResponseBaseBean();
		// Same placeholders as buildInvalidRequestReply, but with error code 1002.
		responseBean.setSeq(seq != null ? seq : "0000000");
		responseBean.setCmd(cmd != null ? cmd : "UNKNOWN_REQUEST");
		responseBean.setAct("response");
		responseBean.setErr(1002);
		return JsonUtil.toJson(responseBean);
	}

}
