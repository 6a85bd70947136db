/*
 * Exposes methods to page JavaScript through the WebView's jsInterface object and forwards most of
 * them to the fragment's remote download service or the clipboard. Many calls store callbackFun in
 * host.callbackName. The fragment later uses that name to push download-status changes and resume
 * updates back into the page. Some calls also deliver their result to the callback at once,
 * through buildJsCall and loadUrlSafely. Calls that need the service do nothing while it is
 * unbound, and the methods print and swallow their exceptions instead of throwing into the script.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.webview;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsBridge {
	/**
	 * Source of all shared state: the bound service, callback name, title layout, share manager
	 * and current URL.
	 */
	final WebViewFragment host;
	private Context context;

	/**
	 * The fragment passes itself for both arguments. The context is captured from its activity
	 * here, so it is null if the fragment is not yet attached.
	 */
	public JsBridge(WebViewFragment host, WebViewFragment fragment) {
		this.host = host;
		this.context = fragment.getActivity();
	}

	@JavascriptInterface
	public void startDownloadTask(String appId, String callbackFun) {
		// A null appId is ignored entirely, and callbackName is not changed either.
		if (appId != null) {
			if (!TextUtils.isEmpty(callbackFun)) {
				host.callbackName = callbackFun;
			}

			// Both must be set, and downloadService stays null until onServiceConnected runs.
			if (host.serviceConnection != null
					&& host.downloadService != null) {
				try {
					String referer = "";
					String referpath = "";
					// With no path tracker, the referer and path go to the service as empty
					// strings.
					if (host.downloader != null) {
						referer = host.downloader.getReferer();
						referpath = host.downloader.getReferPath();
					}
					// The current title-bar text is sent as the download's title.
					host.downloadService.startDownloadTask(appId, host.titleLayout.getTitle(), referer, referpath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@JavascriptInterface
	public void stopDownloadTask(String taskId, String callbackFun) {
		if (taskId != null) {
			if (!TextUtils.isEmpty(callbackFun)) {
				host.callbackName = callbackFun;
			}
			if (host.serviceConnection != null
					&& host.downloadService != null) {
				try {
					host.downloadService.stopDownloadTask(taskId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@JavascriptInterface
	public void startInstall(String appId, String callbackFun) {
		if (appId != null) {
			if (!TextUtils.isEmpty(callbackFun)) {
				host.callbackName = callbackFun;
			}
			if (host.serviceConnection != null
					&& host.downloadService != null) {
				try {
					host.downloadService.startInstall(appId, host.titleLayout.getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@JavascriptInterface
	public String checkAppStatus(String appId, String callbackFun) {
		String result = null;
		if (!TextUtils.isEmpty(callbackFun)) {
			host.callbackName = callbackFun;
		}
		if (host.serviceConnection != null && host.downloadService != null) {
			try {
				result = host.downloadService.checkAppStatus(appId);
				if (!TextUtils.isEmpty(callbackFun))
					host.loadUrlSafely(host.buildJsCall(callbackFun, result));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@JavascriptInterface
	public void regCallback(String callback, String callbackFun) {
		if (callback != null) {
			if (!TextUtils.isEmpty(callbackFun)) {
				host.callbackName = callbackFun;
			}
			if (host.serviceConnection != null
					&& host.downloadService != null) {
				try {
					host.downloadService.regCallback(callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@JavascriptInterface
	public boolean openApp(String appId, String callbackFun) {
		boolean ret = false;
		try {
			ret = AppInstallHelper.launchApp(appId, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@JavascriptInterface
	public void sendAwardNotification(String jsonString, String callbackFun) {
		if (host.serviceConnection != null && host.downloadService != null) {
			try {
				host.downloadService.sendAwardNotification(jsonString, host.url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@JavascriptInterface
	public String getAppInfo(String pkgName, String callbackFun) {
		String jsonInfo;
		if (host.serviceConnection != null && host.downloadService != null) {
			jsonInfo = null;
			try {
				jsonInfo = host.downloadService.getAppInfo(pkgName);
				if (!TextUtils.isEmpty(callbackFun))
					host.loadUrlSafely(host.buildJsCall(callbackFun, jsonInfo));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			jsonInfo = "";
		}
		return jsonInfo;
	}

	@JavascriptInterface
	public void setTextToClipboard(String jsonString, String callbackFun) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String content = "";
			if (!jsonObject.isNull("data")) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				if (!dataObject.isNull("content")) {
					content = dataObject.getString("content");
				}
			}
			ClipboardManager cmb = (ClipboardManager) host.getActivity()
					.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
			cmb.setText(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public String getTextFromClipboard(String matchRule, String callbackFun) {
		String result = null;
		try {
			ClipboardManager cmb = (ClipboardManager) host.getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			String content = cmb.getText().toString();

			JSONArray arry = new JSONArray();
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("content", content);
			arry.put(jsonobj);

			JSONObject object = new JSONObject();
			object.put("data", arry);
			result = object.toString();
			if (!TextUtils.isEmpty(callbackFun)) {
				final String jsCall = host.buildJsCall(callbackFun, result);
				host.loadUrlSafely(jsCall);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@JavascriptInterface
	public void infoc(String jsonString, String callbackFun) {
		if (jsonString != null && host.downloadService != null) {
			try {
				host.downloadService.infoc(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@JavascriptInterface
	public String getInfoc_Info(String callbackfunc, String jsoninfo) {
		String str = null;
		if (host.downloadService != null) {
			try {
				str = host.downloadService.getInfoc_Info(callbackfunc);
				if (!TextUtils.isEmpty(jsoninfo)) {
					final String jsCall = host.buildJsCall(jsoninfo, str);
					host.loadUrlSafely(jsCall);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			str = "";
		}
		return str;
	}

	@JavascriptInterface
	public void shareInfo(final String appId, String callbackFun) {
		integrateShare(appId);
	}

	/**
	 * initShare runs on the calling thread and resets shareText to "" before it is set to appId.
	 * The new thread reads host.shareText only when it runs, so a second share call made before
	 * then changes which app gets loaded. A null appId does nothing.
	 */
	private void integrateShare(final String appId) {
		if (appId != null) {
			host.initShare();
			host.shareText = appId;
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					if (host.shareTask != null) {
						// 加载信息
						host.shareTask.loadAppInfo(host.shareText);
					}
				}
			});
			t.start();
		}
	}

}
