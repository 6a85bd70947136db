/*
 * Hosts a store page in a WebView and connects it to a remote download service. onCreate picks the
 * start URL from the appid argument and registers for network changes. onCreateView builds the
 * views, the download callback and the service connection, binds the service and starts the load.
 * StoreWebViewClient and JsBridge write the package-private fields (url, pageType, errorCode,
 * callbackName, needBack) and call back into refreshTitle, showNoNetwork, buildJsCall and
 * loadUrlSafely. The service is bound again in onShow and unbound in onHide, and onDestroy
 * releases it and destroys the WebView.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ViewIds;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayoutNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentStackManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.push.DownloadCallBackStub;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.push.IDownloadCallBack;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.push.IWebViewFun;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.push.WebViewFunStub;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.push.WebViewService;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.stat.PathTracker;

import org.json.JSONObject;

public class WebViewFragment extends BasicFragment implements
		NetworkChangeListener {

	private View rootView;
	CustomTitileLayoutNew titleLayout;
	WebView webView;
	RetryView retryView;
	View loadingView;

	/**
	 * The current URL. readArguments replaces it for a detail page, onPageStarted overwrites it on
	 * every page start, and retry and network recovery reload it.
	 */
	String url = "http://app.acme.example/android/store/index.html?source=0&app=1";
	String title;
	/**
	 * 0 is home, 1 is detail and 2 is any other page. onPageStarted sets it and refreshTitle reads
	 * it.
	 */
	int pageType = 0;

	/**
	 * Created lazily by initShare. shareText holds the appId that JsBridge last asked to share.
	 */
	ShareManager shareTask;
	String shareText;

	/**
	 * When non-null, supplies the referer and path that JsBridge sends with download requests.
	 */
	protected PathTracker downloader = null;
	Dialog dialog = null;
	/**
	 * Name of the page function that receives download-status JSON and the resume update.
	 * Whichever JsBridge call wrote it last wins.
	 */
	String callbackName = null;

	/**
	 * Non-null only from onServiceConnected until disconnect or releaseServices. JsBridge checks
	 * it before every service call.
	 */
	IWebViewFun downloadService = null;
	ServiceConnection serviceConnection = null;

	/**
	 * Registered with the service on each connect. Its status callback forwards JSON to
	 * callbackName.
	 */
	IDownloadCallBack downloadCallback = null;

	/**
	 * refreshTitle does nothing until this is set. Without it, getTitle falls back to the
	 * detail-title string.
	 */
	public void setTitleLayout(CustomTitileLayoutNew titleLayout) {
		this.titleLayout = titleLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, which loads url.
		readArguments();
		ConnectionChangedReceiver.registerNetworkListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initViews(inflater, container);
		// Created before the connection is built and bound, so onServiceConnected always has a
		// callback to register.
		initDownloadCallback();
		initServiceConnection();
		
		loadPage(url);
		return rootView;
	}

	/**
	 * getInt returns 0 when the key is absent, so a missing or zero appid keeps the home URL. For
	 * example, appid 42 produces the detail page URL with &appid=42 appended to its query.
	 */
	private void readArguments() {
		Bundle b = getArguments();
		if (b != null) {
			int appid = b.getInt("appid");
			if (appid != 0) {
				url = "http://app.acme.example/android/store/detail.html"
						+ "?source=0&app=1" + "&appid=" + appid;
			}

		}
	}

	private void initViews(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(LayoutRes.fragment_webview, container, false);
		loadingView = rootView.findViewById(IdRes.loading_view);
		ViewStub addStub = (ViewStub) rootView.findViewById(IdRes.retry_view_stub);
		retryView = new RetryView(addStub);

		retryView.setRetryListener(new RetryCallback() {

			@Override
			public void onRetry() {
				// Reloads the url field, which onPageStarted keeps pointing at the last page that
				// started.
				loadPage(url);
			}

		});

		webView = (WebView) rootView.findViewById(IdRes.web_view);
		configureWebView(webView);
	}

	/**
	 * Enables DOM storage, databases, app cache and file access. It then installs the chrome
	 * client, the JsBridge and the StoreWebViewClient. JavaScript is switched on before the bridge
	 * is added.
	 */
	private void configureWebView(final WebView webView) {

		final WebSettings settings = webView.getSettings();
		settings.setDomStorageEnabled(true);
		// 启用地理定位
		settings.setGeolocationEnabled(true);
		settings.setDatabaseEnabled(true); // 启用数据库

		// 启用可视缩放功能
		settings.setSupportZoom(true);
		// The pre-HONEYCOMB branch reads the webView field, which initViews assigns just before
		// this method is called.
		applyZoomSettings(settings);
		settings.setBuiltInZoomControls(true);

		settings.setUseWideViewPort(true);
		// 缩放比以适应屏幕
		settings.setLoadWithOverviewMode(true);
		settings.setDatabasePath(getActivity().getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath()); // 设置定位的数据库路径
		settings.setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8388608 bytes, which is 8 MiB.
		settings.setAppCacheMaxSize(1024 * 1024 * 8); // 设置缓冲大小为8M
		String appCachePath = getActivity().getApplicationContext()
				.getCacheDir().getAbsolutePath();
		settings.setAppCachePath(appCachePath);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		// 启动webview在后台的js调用
		webView.resumeTimers();

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Every over-quota request gets a flat 8 MiB quota, whatever estimatedSize asks
				// for.
				quotaUpdater.updateQuota(1024 * 1024 * 8); // 增大数据库的大小配额
			}

			public boolean onJsAlert(WebView view, String url, String message,
					final android.webkit.JsResult result) {
				// Returning false leaves the alert to the WebView's default handling.
				return false;

			}
		});

		try {
			settings.setJavaScriptEnabled(true);
		} catch (NullPointerException e) {
			// ignored
		}
		// Page scripts reach the bridge as window.jsInterface. This fragment serves as both its
		// host and its context source.
		webView.addJavascriptInterface(new JsBridge(this, this), "jsInterface");

		// 下载
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
			}
		});
		webView.setWebViewClient(new StoreWebViewClient(this));
	}

	public void applyZoomSettings(final WebSettings settings) {
		// On HONEYCOMB (API 11) and later, pinch zoom stays on while the on-screen buttons are
		// hidden. Earlier versions take the reflection path instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		} else {
			disableZoomControls(webView);
		}
	}

	/**
	 * Looks up WebView.getZoomButtonsController by reflection. Any failure, such as the method not
	 * existing, is printed and ignored.
	 */
	public void disableZoomControls(final View webview) {
		try {
			// WebView.getZoomButtonsController
			final ZoomButtonsController zoomButtons = (ZoomButtonsController) Class
					.forName("android.webkit.WebView")
					.getMethod("getZoomButtonsController").invoke(webview);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Home shows the home title and hides both buttons. Detail sets up sharing, shows the detail
	 * title and wires the right button to the share dialog. Other pages change the title only when
	 * it passes the filter below. Every non-home page shows a back button that runs the same back
	 * logic as the hardware key.
	 */
	final void refreshTitle() {
		if (titleLayout == null) {
			return;
		}
		if (pageType == 0) {
			// home
			titleLayout.setTitle(StringRes.home_title);
			// title is assigned only here, and the filter for other pages reads it.
			title = DaemonApplication.mContext.getString(StringRes.home_title);
			titleLayout.setBackVisibility(View.GONE);
			titleLayout.setRightVisibility(View.GONE);
		} else {
			if (pageType == 1) {
				// detail page
				initShare();
				titleLayout.setTitle(StringRes.app_detail_title);
				titleLayout.setRightVisibility(View.VISIBLE);
				// 分享按钮
				titleLayout.setRightButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stopShare();
					}
				});
			} else {
				// The title is applied only if it lacks the page-not-found text, does not start
				// with http, and contains no '/', site-name fragment or '.com'. Otherwise the bar
				// keeps its previous text.
				if (!title.contains("找不到网页")
						&& !title.startsWith("http")
						&& !(title.contains("/") || title.contains("acme") || title
								.contains("initech") || title.contains(".com"))) {
					titleLayout.setTitle(title);
				}
				titleLayout.setRightVisibility(View.GONE);
			}
			titleLayout.setBackVisibility(View.VISIBLE);
			titleLayout.setBackListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRightButtonClick();
				}
			});
		}
	}

	/**
	 * Opens the share dialog. Does nothing until initShare has created the manager.
	 */
	final void stopShare() {
		if (shareTask != null) {
			shareTask.showShareDialog();
		}
	}

	@Override
	public String getTitle() {
		return titleLayout == null ? DaemonApplication.mContext
				.getString(StringRes.app_detail_title) : titleLayout.getTitle();
	}

	/**
	 * Creates the ShareManager once per fragment and clears shareText on every call, so callers
	 * that need a value must set it afterwards, as JsBridge does.
	 */
	final void initShare() {
		if (shareTask == null) {
			shareTask = new ShareManager();
			shareTask.init(this.getActivity());
		}
		shareText = "";
	}

	/**
	 * Hides both the spinner and the page so only the retry view shows. Its retry button runs
	 * loadPage(url).
	 */
	final void showNoNetwork() {
		loadingView.setVisibility(View.INVISIBLE);
		if (webView != null)
			webView.setVisibility(View.INVISIBLE);
		retryView.show(RetryView.RetryViewType.NoNetwork);
	}

	/**
	 * Builds a javascript: URL that calls callbackFun with one single-quoted string argument.
	 * Backslashes are doubled first and single quotes escaped second; in the other order, the
	 * backslash added before a quote would itself be doubled. For example, {"a":"it's"} becomes
	 * javascript:cb('{"a":"it\'s"}'). A null value appears as the text null inside the quotes.
	 */
	String buildJsCall(String callbackFun, String jsonString) {
		// escape so the value cannot leave the quoted JS argument
		String quoted = jsonString == null ? null
				: jsonString.replace("\\", "\\\\").replace("'", "\\'");
		StringBuffer buf = new StringBuffer();
		buf.append("javascript:").append(callbackFun).append("('")
				.append(quoted).append("')");
		return buf.toString();
	}

	/**
	 * Strings that StringUtil.isBlank rejects, and calls made after the WebView is destroyed, are
	 * dropped. The method hands a LoadUrlTask to UiInstance.post instead of calling loadUrl
	 * directly; the task holds the view weakly.
	 */
	void loadUrlSafely(final String jsCall) {
		if (!StringUtil.isBlank(jsCall) && webView != null) {
			UiInstance.getInstance().post(
					new LoadUrlTask(webView, jsCall));
		}
	}

	/**
	 * Resets errorCode so onPageFinished judges only this load. Shows the spinner and hides the
	 * page until the load finishes. The argument is loaded unchanged. A one-time &zjbb=1 marker is
	 * then removed from the url field, and AppConfig records needlisttimes = 1, so a later retry
	 * or reload does not repeat it.
	 */
	final void loadPage(String url) {
		errorCode = 0;
		loadingView.setVisibility(View.VISIBLE);
		retryView.hide();
		if (webView != null) {
			webView.setVisibility(View.INVISIBLE);
			webView.loadUrl(url);
			if (this.url.contains("&zjbb=1")) {
				this.url = this.url.replace("&zjbb=1", "");
				AppConfig.setInteger("needlisttimes", 1);
			}
		}
	}

	/**
	 * True between onResume and onPause. Exposed through isPageResumed.
	 */
	private boolean resumed2 = false;

	@Override
	public void onResume() {
		super.onResume();
		this.resumed2 = true;

		try {
			// WebView.onResume is invoked by reflection, and any failure is ignored. onPause
			// mirrors this.
			Class.forName("android.webkit.WebView").getMethod("onResume")
					.invoke(webView);
		} catch (Exception e) {
		}
		sendUpdateToPage();
	}

	/**
	 * Asks the page to refresh by calling callbackName with {"update":"update"}. It loads
	 * directly, with no post, because lifecycle callbacks run on the main thread. Nothing happens
	 * until some JsBridge call has set a callback name.
	 */
	private void sendUpdateToPage() {
		try {
			if (!TextUtils.isEmpty(callbackName)) {
				JSONObject json = new JSONObject();
				json.put("update", "update");
				final String jsonString = json.toString();
				final String jsCall = buildJsCall(callbackName, jsonString);
				if (webView != null)
					webView.loadUrl(jsCall);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On connect, wraps the binder and registers downloadCallback so status changes reach the
	 * page. On disconnect, it attempts prepareUnBind on the old interface and then clears it,
	 * which turns JsBridge service calls into no-ops until the next connect.
	 */
	private void initServiceConnection() {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				if (downloadService != null) {
					try {
						downloadService.prepareUnBind();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				downloadService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				downloadService = WebViewFunStub.asInterface(service);
				try {
					if (downloadService != null)
						downloadService.registerDownloadCallBack(downloadCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
		// Binds at once, so the first connect can arrive while the page is still loading.
		bindWebViewService();
	}

	/**
	 * Built only once per fragment. Status changes can arrive off the main thread, so they go
	 * through loadUrlSafely. Empty JSON becomes a single space rather than a call.
	 */
	final void initDownloadCallback() {
		if (downloadCallback == null) {
			downloadCallback = new DownloadCallBackStub() {

				@Override
				public void onDownLoadStatusChange(String jsonString) throws RemoteException {
					final String jsCall = TextUtils.isEmpty(jsonString) ? " "
							: buildJsCall(callbackName, jsonString);
					loadUrlSafely(jsCall);
				}

				@Override
				public void onDownLoadProgressChange(int id, int total, int current) {
				}

				@Override
				public void onShowContinueDownDialog(boolean isShow, int num, double downloadSize) {
				}

			};
		}
	}

	/**
	 * Builds a confirmation dialog with the background dimmed to 50%, showing appsize through the
	 * download_size_confirm format string. Install asks the service to download appId with empty
	 * referer fields and then dismisses. Cancel only dismisses.
	 */
	private Dialog createConfirmDialog(final int appId, double appsize) {
		View view = View.inflate(getActivity(), LayoutRes.dialog_download_confirm, null);
		TextView tv = (TextView) view.findViewById(IdRes.dialog_message);
		tv.setText(getActivity().getResources().getString(StringRes.download_size_confirm,
				Double.valueOf(appsize)));
		Button cancelBt = (Button) view.findViewById(IdRes.btn_cancel);
		Button installBt = (Button) view.findViewById(IdRes.btn_install);
		TextView title = (TextView) view.findViewById(IdRes.dialog_title);
		title.getPaint().setFakeBoldText(true);
		final Dialog dialog = new Dialog(getActivity(), ViewIds.viewIdB);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(view);
		installBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (downloadService != null) {
					try {
						downloadService.startDownloadTask(String.valueOf(appId), titleLayout.getTitle(), "", "");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				dialog.dismiss();
			}
		});
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Unregisters the network listener, lets the service prepare, unbinds and clears references,
	 * then destroys the WebView. Nulling webView makes later posted tasks, retries and bridge
	 * loads skip it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ConnectionChangedReceiver.unregisterNetworkListener(this);

		if (downloadService != null) {
			try {
				downloadService.prepareUnBind();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		releaseServices();
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * The three fields are cleared only if unbinding does not throw.
	 */
	private void releaseServices() {
		try {
			unbindWebViewService();
			downloadService = null;
			downloadCallback = null;
			serviceConnection = null;
		} catch (Exception e) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			Class.forName("android.webkit.WebView").getMethod("onPause")
					.invoke(webView);
		} catch (Exception e) {
		}
		this.resumed2 = false;
	}

	/**
	 * Rebinds every time the fragment is shown, pairing with the unbind in onHide.
	 */
	@Override
	public void onShow() {
		refreshTitle();
		bindWebViewService();
	}

	/**
	 * Guards unbindService, which throws IllegalArgumentException for a connection that is not
	 * bound.
	 */
	private boolean serviceBound = false;

	private void bindWebViewService() {
		// bind to download service
		if (serviceConnection != null) {
			// 启动服务
			getActivity().bindService(
					new Intent(DaemonApplication.mContext, WebViewService.class),
					serviceConnection, Context.BIND_AUTO_CREATE);
			// Set as soon as bindService is called, whatever it returns.
			serviceBound = true;
		}
	}

	@Override
	public void onHide() {
		unbindWebViewService();
	}

	private void unbindWebViewService() {
		// unbind from download service
		if (serviceConnection != null && serviceBound == true) {
			getActivity().unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	public boolean isPageResumed() {
		return resumed2;
	}

	/**
	 * Set before webView.goBack and cleared by StoreWebViewClient.onPageFinished.
	 */
	boolean needBack = false;

	private FragmentStackManager getBackHandler() {
		return UiInstance.getInstance().getViewControl(
				(Activity) (getActivity()));
	}

	@Override
	public boolean onRightButtonClick() {
		if (webView != null) {
			if (webView.canGoBack()) {
				needBack = true;
				webView.goBack();
			} else if (getBackHandler() != null) {
				getBackHandler().popFragment();
			} else if (!(getActivity() instanceof MainTabActivity)) {
				UiInstance.getInstance().returnToMainTab(getActivity());
			} else {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Last code from onReceivedError, where 0 means no error since loadPage.
	 */
	int errorCode = 0;
	int errorFlag = 0;
	
	@Override
	public void NetworkChangeNotify(int currentNettype) {
		boolean ava = NetworkUtils.isNetworkAvailable(getActivity());
		if(ava == true && ava != networkAvailable)
			loadPage(url);
		networkAvailable = ava;
	}
	private boolean networkAvailable = true;
	
	/**
	 * Acts only when the WebView has back history. The url field is reset so that retries after
	 * this also target the home page.
	 */
	public void resetToHome() {
		if(webView!=null &&webView.canGoBack()) {
			webView.clearHistory();
			url = "http://app.acme.example/android/store/index.html?source=0&app=1";
			loadPage(url);
		}
	}
	
	MessageHandler listener = new MessageHandler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};
	
	@Override
	public boolean handleKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			return onRightButtonClick();
		} else {
			return super.handleKeyEvent(event);
		}
	}
	
}
