/*
 * Turns an app description in JSON into share content and sends it to WeChat, QQ, QZone or the
 * system share chooser. init stores the context, registers the WeChat and QQ SDK objects and
 * starts two background threads that set the installed flags. loadAppInfo then parses the JSON
 * into appInfo, builds the link, title and description, and downloads a thumbnail on the caller's
 * thread. showShareDialog opens a five-button dialog, and the button pressed decides which share
 * method runs and what is reported. Calls must come in that order, because each step reads state
 * the earlier one stores.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ShareAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.RunningAppsUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogDismissListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogHelper;
import com.drarivik.ShouJiKongService.share.QQShareListener;
import com.drarivik.stat.KInfocHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager {
	private Context context;
	
	/**
	 * Null until a parse succeeds, and set back to null by a failed one; the dialog is shown only
	 * while this is non-null.
	 */
	ShareAppBean appInfo;
	
	String shareUrl;
	String shareTitle;
	String shareDesc;
	/**
	 * Stays null until a download with a 200 response decodes; while it is null the WeChat share
	 * sends nothing.
	 */
	private Bitmap thumbnail;
	
	IWXAPI wxApi;
	/**
	 * Written by the thread started in checkWeChatInstalled, so it reads false until that thread
	 * has finished.
	 */
	boolean wxInstalled;
	private Tencent tencent = null;
	private QQShareListener qqShareListener;
	boolean qqInstalled;
	

	
	/**
	 * Passed as the last argument of every reportMarketShare call; it is 0 unless code in this
	 * package changes it.
	 */
	int reportFrom = 0;
	
	/**
	 * The app id fills %d, so an id of 42 gives a link ending in appid=42.
	 */
	private final String shareUrlFormat = "http://app.example/android/share/share.html?source=4&app=1&appid=%d";
	
	/**
	 * The context must be stored first because both SDK setups read it; the install flags may
	 * still be false when this returns.
	 */
	public void init(Context context) {
		this.context = context;
		initWeChat();
		checkWeChatInstalled();
		initTencent();
		checkQQInstalled();
	}
	
	/**
	 * Blocks until the thumbnail download finishes or fails, because loadThumbnail does network
	 * I/O on this same thread.
	 */
	public void loadAppInfo(String str) {
		parseAppInfo(str);
		if (appInfo != null) {
			fillShareFields();
			loadThumbnail();
		}
	}

	private void fillShareFields() {
		shareUrl = String.format(shareUrlFormat, appInfo.getAppId());
		// The app name is the format argument of the title resource.
		shareTitle = context.getResources().getString(StringRes.shareTitleFormat, appInfo.getName());
		shareDesc = appInfo.getShortDesc();
        // A missing or empty description falls back to the default description resource.
        if (shareDesc == null || shareDesc.isEmpty()) {
        	shareDesc = context.getResources().getString(StringRes.shareDefaultDesc);
        }
	}

    
    private void parseAppInfo(String jsonString){
    	// Cleared first, so a failed parse leaves no bean from an earlier call.
    	appInfo = null;
        JSONObject jsonObject = null;
        try {
        	// The bean is created before parsing, so a key that is absent or JSON null just leaves
        	// that field unset; for example {"name":"X"} sets only the name.
        	appInfo = new ShareAppBean();
        	
        	jsonObject = new JSONObject(jsonString);
        	
            if (!jsonObject.isNull("name")) {
                appInfo.setName(jsonObject.getString("name"));
            }

            if (!jsonObject.isNull("desc")) {
            	appInfo.setShortDesc(jsonObject.getString("desc"));
            }
            if (!jsonObject.isNull("id")) {
            	// getInt also accepts a numeric string; a value that is not a number throws
            	// JSONException, which drops the whole bean.
            	appInfo.setAppId(jsonObject.getInt("id"));
            }
            if (!jsonObject.isNull("pkname")) {
            	appInfo.setPkname(jsonObject.getString("pkname"));
            }
            if (!jsonObject.isNull("logourl")) {
            	appInfo.setLogoUrl(jsonObject.getString("logourl"));
            }
            if (!jsonObject.isNull("LogoThUrls")) {
            	appInfo.setLogoThUrls(jsonObject.getString("LogoThUrls"));
            }
        } catch (JSONException e) {
        	// Any parse error discards the bean, including fields already copied into it.
        	appInfo = null;
        }
    }
    
	public void showShareDialog() {
		// The impression is reported only when appInfo exists and showFiveButtonDialog returns
		// true; ids 100 to 104 come back as which in the callback.
		if (appInfo != null &&
				DialogHelper.showFiveButtonDialog(context, 100, 101, 102, 103, 104, new DialogDismissListener() {
					
					@Override
					public void onDialogDismiss(DialogInterface dialog, int which) {
						// 100 is Moments, 101 a WeChat chat, 102 QQ, 103 QZone and 104 the
						// chooser; their report codes are 1, 2, 3, 6 and 4, and any other value
						// reports 0.
						if (which == 100) {
							//微信朋友圈
							shareWebpageToWeChat(SendMessageToWX.Req.WXSceneTimeline, shareUrl, shareTitle+shareDesc, shareDesc);
							KInfocHelper.reportMarketShare(101, appInfo != null ? appInfo.getPkname() : "", 2, 1, reportFrom);
						} else if (which == 101) {
							//微信好友
							shareWebpageToWeChat(SendMessageToWX.Req.WXSceneSession, shareUrl, shareTitle, shareDesc);
							KInfocHelper.reportMarketShare(101, appInfo != null ? appInfo.getPkname() : "", 2, 2, reportFrom);
						} else if (which == 102) {
							//QQ
							shareToQQ(shareUrl, shareTitle, shareDesc);
							KInfocHelper.reportMarketShare(101, appInfo != null ? appInfo.getPkname() : "", 2, 3, reportFrom);
						} else if (which == 103) {
							shareToQZone(shareUrl, shareTitle, shareDesc);
							KInfocHelper.reportMarketShare(101, appInfo != null ? appInfo.getPkname() : "", 2, 6, reportFrom);
						} else if (which == 104) {
							shareByIntent(shareUrl);
							KInfocHelper.reportMarketShare(101, appInfo != null ? appInfo.getPkname() : "", 2, 4, reportFrom);
						} else {
							KInfocHelper.reportMarketShare(101, appInfo != null ? appInfo.getPkname() : "", 2, 0, reportFrom);
						}
					}
				})) {
			KInfocHelper.reportMarketShare(101, appInfo.getPkname(), 1, 0, reportFrom);
            KInfocHelper.reportAppPage(appInfo != null ? appInfo.getName() : "");
		}
	}
	
	private void initWeChat() {
        // The same id is used to create the API and to register it; sendReq uses this object
        // later.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
    private void initTencent() {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		qqShareListener = new QQShareListener();
	}
    
	private void checkWeChatInstalled() {
        // Runs off the calling thread, and the result reaches the share methods only through the
        // field.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				wxInstalled = wxApi != null ? wxApi.isWXAppInstalled() : false;
			}
		}).start();
	}
	private void checkQQInstalled() {
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Uses the application's static context rather than the stored one to look up the
				// QQ package.
				qqInstalled = RunningAppsUtil.isPackageInstalled(DaemonApplication.mContext, "com.tencent.mobileqq");
			}
		}).start();
	}
	
	

    final void shareWebpageToWeChat(int scene, String url, String title, String desc) {
		if (!wxInstalled) {
			Toast.makeText(context, context.getResources().getString(StringRes.wechatNotInstalled), Toast.LENGTH_SHORT).show();
			// Reports (1, 3) for a missing WeChat; the QQ paths report (2, 3).
			KInfocHelper.reportShareResult(1, 3);
		} else if (thumbnail != null) {
			WXWebpageObject webpage = new WXWebpageObject();
	        webpage.webpageUrl = url;
	        WXMediaMessage msg = new WXMediaMessage(webpage);
	        msg.title = title;
	        msg.description = desc;
	        msg.setThumbImage(thumbnail);
	        
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        // A type plus the current time in milliseconds, for example "webpage12345"; a null
	        // type gives only the milliseconds.
	        req.transaction = buildTransaction("webpage");
	        req.message = msg;
	        req.scene = scene;
	        wxApi.sendReq(req);
		}
    }
    
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    final void shareByIntent(final String text) {
    	final Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	// Subject and chooser title both use the app name, so appInfo must be non-null here.
    	intent.putExtra(Intent.EXTRA_SUBJECT, appInfo.getName());
    	intent.putExtra(Intent.EXTRA_TEXT, text);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(Intent.createChooser(intent, context.getResources().getString(StringRes.shareChooserTitle, appInfo.getName())));
    }
    
    public void shareToQQ(String targetUrl, String title, String summary) {
    	if (!qqInstalled) {
			Toast.makeText(context, context.getResources().getString(StringRes.qqNotInstalled), Toast.LENGTH_SHORT).show();
			KInfocHelper.reportShareResult(2, 3);
    	} else {
	    	// Builds the image URL the same way as the thumbnail download, but QQ is given the URL
	    	// rather than the bitmap.
	    	String imageUrl = BitmapUtils.buildThumbnailUrl(appInfo.getLogoUrl(), appInfo.getLogoThUrls());
	    	Bundle bundle = new Bundle();
	    	bundle.putInt("req_type", 1);
	    	bundle.putString("title", title);
	    	bundle.putString("summary", summary);
	    	bundle.putString("targetUrl", targetUrl);
	    	bundle.putString("imageUrl", imageUrl);
	    	bundle.putString("appName", context.getResources().getString(StringRes.appName));
	    	bundle.putInt("cflag", 0);
	    	// The stored context is cast to Activity, so init must have been given an Activity or
	    	// this throws ClassCastException.
	    	tencent.shareToQQ((Activity)context, bundle, qqShareListener);
    	}
    }
    
    final void shareToQZone(String targetUrl, String title, String summary) {
    	if (!qqInstalled) {
			Toast.makeText(context, context.getResources().getString(StringRes.qqNotInstalled), Toast.LENGTH_SHORT).show();
			KInfocHelper.reportShareResult(2, 3);
    	} else {
	    	String imageUrl = BitmapUtils.buildThumbnailUrl(appInfo.getLogoUrl(), appInfo.getLogoThUrls());
	    	Bundle bundle = new Bundle();
	    	bundle.putInt("req_type", 1);
	    	bundle.putString("title", title);
	    	bundle.putString("summary", summary);
	    	bundle.putString("targetUrl", targetUrl);
	    	ArrayList<String> imageUrls = new ArrayList<String>();
	    	imageUrls.add(imageUrl);
	    	// QZone takes the image as a one-element list under the same key, with cflag 1 where
	    	// QQ uses 0.
	    	bundle.putStringArrayList("imageUrl", imageUrls);
	    	bundle.putInt("cflag", 1);
	    	tencent.shareToQzone((Activity)context, bundle, qqShareListener);
    	}
    }
 

	 private void loadThumbnail() {
		String imageUrl = BitmapUtils.buildThumbnailUrl(appInfo.getLogoUrl(), appInfo.getLogoThUrls());
		InputStream is = null;
		HttpURLConnection conn = null;
		// Cleared first, so a failed download leaves no image from an earlier app.
		thumbnail = null;
		try {
			URL url = new URL(imageUrl);
			conn = (HttpURLConnection) url.openConnection();
			// Only the connect time is limited to 5000 ms.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			// Only a 200 response is decoded; for any other code thumbnail stays null, and
			// decodeStream also returns null for bytes it cannot decode.
			if (code == 200) {
				is = conn.getInputStream();
				thumbnail = BitmapFactory.decodeStream(is);
			}
		} catch (RuntimeException e) {
			thumbnail = null;
			e.printStackTrace();
		} catch (IOException e) {
			thumbnail = null;
			e.printStackTrace();
		} finally {
			// Cleanup runs on every path, and errors while closing are only logged.
			try {
				if (conn != null)
					conn.disconnect();
				if (is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
