/*
 * Hosts a WebView page whose URL, title, description and display flags come from a string map in
 * the launch intent, and lets the user share that page to Weixin, QQ or the system chooser.
 * onCreate sets up the share SDKs, reads the intent, inflates the layout, configures the WebView,
 * starts listening for connectivity changes, binds WebViewService and then loads the normalized
 * URL; initView must run before initByIntent because initByIntent writes into the title bar. Page
 * loads swap between a spinner, the WebView and a retry view, and mHandler reveals the WebView
 * when told loading is done. A page can register a JavaScript function name through the
 * "jsInterface" bridge, which is called again on every resume and every new page title. A static
 * counter tracks live instances, and destroying the last one tells the bound service to prepare
 * for unbinding and then kills the whole process.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogDismissListener;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import android.content.DialogInterface;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ViewIds;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayoutNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.ShouJiKongService.share.QQShareListener;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PushWebViewTemplateAct extends FragmentActivity {
    public static final String BASE_CREATE_DATA = "OnCreateData";
    public static final String BASE_PARCEL_PARAM = "ParcelableParam";
    public static final String BASE_SERIAL_PARAM = "SerializableParam";
    private static final int FILE_REQ_CHOOSE = 1;
    private static final int FILE_REQ_CHOOSE_MORE = 2;
    public static final int HAVE_NO_MORE_DATA = 6;
    public static final String MAP_PATH_PARAM = "MapPath";
    private static final int REPORT_SOURCE_BANNER = 1;
    private static final int SHARE_DIALOG_HEIGHT = 110;
    public static final int SHARE_DISMISS_BTN_CIRCLE = 100;
    public static final int SHARE_DISMISS_BTN_MORE = 103;
    public static final int SHARE_DISMISS_BTN_QQ = 102;
    public static final int SHARE_DISMISS_BTN_WEIXIN = 101;
    private static final String SHARE_MARK = "share=";
    public static final int WHAT_DID_LOAD_DATA = 0;
    public static final int WHAT_DID_MORE = 2;
    public static final int WHAT_FAIL_LOAD_DATA = 1;
    public static final int WHAT_HIDE_MORE = 4;
    public static final int WHAT_REFREASH = 3;
    public static final int WHAT_SHOW_MORE = 5;
    /**
     * Incremented in every onCreate and decremented in every onDestroy across all instances in the
     * process; when a destroy drops it to zero or below, onDestroy kills the process instead of
     * unbinding the service.
     */
    private static volatile int push_webview_oncreate_count = 0;
    /**
     * Accepts a dotted path of JavaScript identifiers such as "cb", "$x" or "app.onUpdate_2" and
     * rejects anything with brackets, quotes, spaces or operators, so "alert(1)" fails; this lets
     * a page-supplied name be spliced into a javascript: URL as a bare callee.
     */
    private static final Pattern JS_FUNCTION_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    View mDownloadingView;
    /**
     * Pending result callback from onShowFileChooser; it is answered and cleared in
     * onActivityResult under request code FILE_REQ_CHOOSE_MORE, or answered with null when a newer
     * chooser request replaces it.
     */
    ValueCallback<Uri[]> mFilePathCallback;
    private boolean mIsHideSearchBtn;
    /**
     * Last known connectivity state, seeded by initNetInfo and compared in onNetworkToggle so the
     * WebView is only told about real changes.
     */
    private boolean mIsNetworkUp;
    /**
     * Both installed flags start false and are only ever set to true by the background package
     * scans started in onCreate, so a share tapped before a scan finishes sees false.
     */
    boolean mIsQQAppInstalled;
    boolean mIsWXAppInstalled;
    private QQShareListener mQQShareListener;
    /**
     * When true, the back key leaves the page even if the WebView has history to go back to.
     */
    private boolean mQuitOnBack;
    RetryView mRetryView;
    private String mSourceFrom;
    CustomTitileLayoutNew mTitleView;
    ValueCallback<Uri> mUploadMessage;
    WebView mWebView;
    IWXAPI mWxApi;
    private Tencent mTencent = null;
    private boolean isActive = false;
    /**
     * Taken from the what field of the Message passed under BASE_CREATE_DATA; stays -1 when the
     * intent carries no such message.
     */
    protected int viewId = -1;
    protected Object viewParam = null;
    protected PathTracker mMapPath = null;
    int mErrorCode = 0;
    /**
     * Normalized URL of the page this activity shows; reused by the retry button and as the link
     * in every share action.
     */
    String mLastUrl = "";
    String mTransferTitle = "";
    String mShareTitle = "";
    String mTransferDescription = "";
    int mShareId = 0;
    /**
     * Passed as the source argument of the share report; initByIntent assigns REPORT_SOURCE_BANNER
     * when source_from is "1".
     */
    int mSource = 1;
    /**
     * JavaScript function name registered by the page; null until registerResultNotifier is
     * called, in which case notifyWebviewUpdate does nothing.
     */
    String jsDownloadCallBackFunc = null;
    IWebViewFun mIWebViewFun = null;
    ServiceConnection mServiceConnection = null;
    IDownloadCallBack mIDownloadCallBack = null;
    /**
     * Holds the latest tab-show request made before the service connection existed; only one
     * request is kept, so a later call overwrites an earlier one.
     */
    private String mPendingTabShowKey = null;
    private int mPendingTabShowId = 0;
    private BroadcastReceiver mRegisterReceiver = null;
    Dialog mContnueDialog = null;
    /**
     * Only the load-finished and load-failed codes change views; finished hides the retry view and
     * spinner and shows the WebView, failed only hides the spinner, and every other code is
     * ignored.
     */
    MessageHandler mHandler = new MessageHandler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DID_LOAD_DATA:
                    PushWebViewTemplateAct.this.mRetryView.hide();
                    PushWebViewTemplateAct.this.mWebView.setVisibility(View.VISIBLE);
                    PushWebViewTemplateAct.this.mDownloadingView.setVisibility(View.INVISIBLE);
                    break;
                case WHAT_FAIL_LOAD_DATA:
                    PushWebViewTemplateAct.this.mDownloadingView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Exposed to page scripts under the name "jsInterface"; the stored activity is not used by the
     * bridge method, which writes to the enclosing activity instead.
     */
    public class JavascriptInterface {
        private Activity activity;

        public JavascriptInterface(Activity activity) {
            this.activity = activity;
        }

        /**
         * WebView runs bridge methods on its own background thread, not the UI thread, so this
         * only stores the name; validation against JS_FUNCTION_NAME happens later in
         * notifyWebviewUpdate before the name is used.
         */
        @android.webkit.JavascriptInterface
        public void registerResultNotifier(String function) {
            Logger.e("JavascriptInterface", "function:" + function);
            PushWebViewTemplateAct.this.jsDownloadCallBackFunc = function;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWeiXinShare();
        getWeixinInstalled();
        initQQShare();
        getQQInstalled();
        push_webview_oncreate_count++;
        // On recreation, the path tracker saved under "mapPath" wins; the one in the intent is
        // only read when nothing was restored.
        if (savedInstanceState != null) {
            this.mMapPath = (PathTracker) savedInstanceState.get("mapPath");
        }
        Intent in = getIntent();
        if (in != null) {
            // Extra parameters are read only when a BASE_CREATE_DATA message is present; if both a
            // serializable and a parcelable parameter exist, the parcelable one overwrites the
            // serializable one.
            Message msg = (Message) in.getParcelableExtra(BASE_CREATE_DATA);
            if (msg != null) {
                Serializable serialParam = in.getSerializableExtra(BASE_SERIAL_PARAM);
                if (serialParam != null) {
                    this.viewParam = serialParam;
                }
                Parcelable parcelableParam = in.getParcelableExtra(BASE_PARCEL_PARAM);
                if (parcelableParam != null) {
                    this.viewParam = parcelableParam;
                }
                if (this.mMapPath == null) {
                    // getExtras is non-null here because the intent already produced the
                    // BASE_CREATE_DATA extra.
                    this.mMapPath = (PathTracker) in.getExtras().get(MAP_PATH_PARAM);
                }
                this.viewId = msg.what;
            }
        }
        // The layout must be set before initView looks up its views, and initView must run before
        // initByIntent, which sets the title and right button on mTitleView.
        setContentView(LayoutRes.activity_push_webview);
        initView();
        initNetInfo();
        registerConnectionChangeReceiver();
        // Binding is asynchronous, so a tab-show sent from initByIntent right after this is
        // usually parked in the pending fields until onServiceConnected flushes it.
        connectWebViewService();
        initByIntent();
        // mLastUrl is filled by initByIntent; when the intent has no parameter map it is still the
        // empty string it started with.
        loadPage(this.mLastUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // WebView.onPause is called through reflection and any failure is swallowed, so the
            // pause step is skipped silently where the method cannot be invoked.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(this.mWebView, (Object[]) null);
        } catch (Exception e) {
        }
        this.isActive = false;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initView() {
        this.mDownloadingView = findViewById(IdRes.downloading_view);
        ViewStub vs = (ViewStub) findViewById(IdRes.retry_view_stub);
        this.mRetryView = new RetryView(vs);
        // Retry reloads mLastUrl through loadPage, which shows the spinner again and hides the
        // WebView until loading succeeds.
        this.mRetryView.setRetryListener(new RetryCallback() {
            public void onRetry() {
                PushWebViewTemplateAct.this.loadPage(PushWebViewTemplateAct.this.mLastUrl);
            }
        });
        this.mTitleView = (CustomTitileLayoutNew) findViewById(IdRes.title_view);
        this.mTitleView.setTitle("");
        this.mWebView = (WebView) findViewById(IdRes.web_view);
        WebSettings settings = this.mWebView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);
        // Replaces the whole user agent with a fixed string rather than appending to the default
        // one.
        settings.setUserAgentString("zhushou");
        settings.setSupportZoom(true);
        // Runs before built-in zoom is enabled so pinch zoom stays available while the on-screen
        // zoom buttons are hidden.
        setWebViewDisplayZoomControls(settings);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // 8388608 bytes is 8 × 1024 × 1024, an 8 MiB application cache limit.
        settings.setAppCacheMaxSize(8388608L);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // Mode 0 is Context.MODE_PRIVATE, so the database directory is private to this app.
        settings.setDatabasePath(getApplicationContext().getDir("database", 0).getPath());
        this.mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (callback != null) {
                    callback.invoke(origin, true, false);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                PushWebViewTemplateAct.this.notifyWebviewUpdate();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (PushWebViewTemplateAct.this.mFilePathCallback != null) {
                    PushWebViewTemplateAct.this.mFilePathCallback.onReceiveValue(null);
                }
                PushWebViewTemplateAct.this.mFilePathCallback = filePathCallback;
                try {
                    String[] acceptTypes = fileChooserParams.getAcceptTypes();
                    if (acceptTypes.length > 0 && "image/*".equals(acceptTypes[0])) {
                        PushWebViewTemplateAct.this.startActivityForResult(fileChooserParams.createIntent(), FILE_REQ_CHOOSE_MORE);
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
        try {
            // A null pointer while enabling JavaScript is caught so view setup can continue.
            this.mWebView.getSettings().setJavaScriptEnabled(true);
        } catch (NullPointerException e) {
        }
        // Page scripts reach the bridge as window.jsInterface, for example
        // jsInterface.registerResultNotifier("app.onUpdate").
        this.mWebView.addJavascriptInterface(new JavascriptInterface(this), "jsInterface");
        this.mWebView.setDownloadListener(new DownloadListener() {
            // Download requests from the page are accepted and ignored, so links that trigger a
            // download do nothing.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            }
        });
        this.mWebView.setWebViewClient(new PushWebViewClient(this));
        // The right button acts only when showSearchBtn allows it; it dismisses any open
        // continue-download dialog before opening search, so the dialog is not left over the new
        // screen.
        this.mTitleView.setRightButtonListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (PushWebViewTemplateAct.this.showSearchBtn()) {
                    if (PushWebViewTemplateAct.this.mContnueDialog != null) {
                        PushWebViewTemplateAct.this.mContnueDialog.dismiss();
                        PushWebViewTemplateAct.this.mContnueDialog = null;
                    }
                    PushWebViewTemplateAct.this.gotoSearchActivity(PushWebViewTemplateAct.this.mMapPath, null);
                }
            }
        });
    }

    /**
     * From API 11 (HONEYCOMB) the settings flag hides the zoom buttons; older releases fall back
     * to hiding them through the WebView's zoom controller.
     */
    public void setWebViewDisplayZoomControls(WebSettings settings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        } else {
            setZoomControlHide(this.mWebView);
        }
    }

    public void setZoomControlHide(View webView) {
        try {
            // Obtains the zoom controller by reflection; every failure is printed and ignored,
            // leaving the buttons visible.
            ZoomButtonsController zoomButtonsController = (ZoomButtonsController) Class.forName("android.webkit.WebView").getMethod("getZoomButtonsController", new Class[0]).invoke(webView, new Object[0]);
            if (zoomButtonsController != null) {
                zoomButtonsController.getZoomControls().setVisibility(View.GONE);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
        } catch (IllegalArgumentException e3) {
            e3.printStackTrace();
        } catch (IllegalAccessException e4) {
            e4.printStackTrace();
        } catch (InvocationTargetException e5) {
            e5.printStackTrace();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    private void initWeiXinShare() {
        // The third argument of createWXAPI asks the SDK to check the app signature; registration
        // must happen before sendReq in shareWeixinWebpage, and onDestroy unregisters it.
        this.mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        this.mWxApi.registerApp("YOUR_WEIXIN_APP_ID");
    }

    private void initQQShare() {
        this.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // The same listener is handed to shareToQQ and to Tencent.onActivityResultData so results
        // returned through onActivityResult reach it.
        this.mQQShareListener = new QQShareListener();
    }

    /**
     * Sends the given text, the page URL when called from share(), through the system chooser,
     * with mTransferTitle used both as the subject and inside the chooser title.
     */
    final void shareMore(String content) {
        Intent it = new Intent("android.intent.action.SEND");
        it.setType("text/plain");
        it.putExtra("android.intent.extra.SUBJECT", this.mTransferTitle);
        it.putExtra("android.intent.extra.TEXT", content);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(it, getResources().getString(StringRes.share_chooser_title, new Object[]{this.mTransferTitle})));
    }

    final void share() {
        // Opens a dialog as wide as the display and 110 dp tall (the SHARE_DIALOG_HEIGHT value)
        // with four buttons whose ids come back as which; scene 1 posts to Weixin moments and
        // scene 0 to a chat, and all four routes share mLastUrl, mTransferTitle and
        // mTransferDescription.
        DialogHelper.showManualGroupDialog(this, getWindowManager().getDefaultDisplay().getWidth(), UiUtil.dpToPx(this, 110.0f), SHARE_DISMISS_BTN_CIRCLE, SHARE_DISMISS_BTN_WEIXIN, SHARE_DISMISS_BTN_QQ, SHARE_DISMISS_BTN_MORE, new DialogDismissListener() {
            public void onDialogDismiss(DialogInterface dialog, int which) {
                switch (which) {
                    case SHARE_DISMISS_BTN_CIRCLE:
                        PushWebViewTemplateAct.this.shareWeixinWebpage(1, PushWebViewTemplateAct.this.mLastUrl, PushWebViewTemplateAct.this.mTransferTitle, PushWebViewTemplateAct.this.mTransferDescription);
                        break;
                    case SHARE_DISMISS_BTN_WEIXIN:
                        PushWebViewTemplateAct.this.shareWeixinWebpage(0, PushWebViewTemplateAct.this.mLastUrl, PushWebViewTemplateAct.this.mTransferTitle, PushWebViewTemplateAct.this.mTransferDescription);
                        break;
                    case SHARE_DISMISS_BTN_QQ:
                        PushWebViewTemplateAct.this.shareQQWebpage(PushWebViewTemplateAct.this.mLastUrl, PushWebViewTemplateAct.this.mTransferTitle, PushWebViewTemplateAct.this.mTransferDescription);
                        break;
                    case SHARE_DISMISS_BTN_MORE:
                        PushWebViewTemplateAct.this.shareMore(PushWebViewTemplateAct.this.mLastUrl);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Reads the HashMap stored under BASE_SERIAL_PARAM; pageUrl, title, description and
     * source_from each fall back to "" when missing, so later code never sees null for them.
     */
    private void initByIntent() {
        if (getIntent().getExtras() != null) {
            HashMap<String, String> data = (HashMap) getIntent().getExtras().get(BASE_SERIAL_PARAM);
            if (data != null) {
                String url = data.get("pageUrl");
                if (url == null) {
                    url = "";
                }
                this.mTransferTitle = data.get("title");
                if (this.mTransferTitle == null) {
                    this.mTransferTitle = "";
                }
                this.mTransferDescription = data.get("description");
                if (this.mTransferDescription == null) {
                    this.mTransferDescription = "";
                }
                this.mSourceFrom = data.get("source_from");
                if (this.mSourceFrom == null) {
                    this.mSourceFrom = "";
                }
                // Boolean.parseBoolean gives true only for "true" in any letter case and false for
                // null or anything else.
                this.mIsHideSearchBtn = Boolean.parseBoolean(data.get("hideSearch"));
                this.mQuitOnBack = Boolean.parseBoolean(data.get("quit_on_back"));
                if (this.mSourceFrom.compareTo(String.valueOf(REPORT_SOURCE_BANNER)) == 0) {
                    this.mSource = REPORT_SOURCE_BANNER;
                }
                if (url.indexOf("http://") != 0 && url.indexOf("https://") != 0) {
                    this.mLastUrl = "http://" + url;
                } else {
                    this.mLastUrl = url;
                }
                // URLs carrying "share=" show the title bar's right button, extract the numeric
                // share id and report the share page view with that id, the title and mSource.
                if (this.mLastUrl.contains(SHARE_MARK)) {
                    this.mTitleView.setRightVisibility(0);
                    this.mShareId = getShareId();
                    KInfocHelper.reportMarketShare(this.mShareId, this.mTransferTitle, 1, 0, this.mSource);
                } else if (showSearchBtn()) {
                }
                if (this.mIsHideSearchBtn) {
                }
                if (this.mTransferTitle != null) {
                    if (this.mTitleView != null) {
                        // Html.fromHtml strips markup and decodes entities; the result is shown
                        // only when it contains none of a fixed phrase, "/", "acme", "globex" or
                        // ".com" and does not start with "http", so titles that look like
                        // addresses stay blank.
                        String s = Html.fromHtml(this.mTransferTitle).toString();
                        if (!(s.contains("找不到网页") || s.startsWith("http"))) {
                            if (!(s.contains("/") || s.contains("acme") || s.contains("globex") || s.contains(".com"))) {
                                this.mTitleView.setTitle(s);
                            }
                        }
                        // The title bar's back button finishes this activity directly rather than
                        // going through exit or the WebView history.
                        this.mTitleView.setBackListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                PushWebViewTemplateAct.this.finish();
                            }
                        });
                    }
                    // The tab name is the title, plus the source in parentheses when one is given,
                    // e.g. title "News" with source "1" gives "News(1)"; the path is then reported
                    // as a tab show with tab id 1.
                    if (this.mMapPath != null) {
                        StringBuilder tabName = new StringBuilder(this.mTransferTitle);
                        if (!StringUtil.isBlank(this.mSourceFrom)) {
                            tabName.append("(").append(this.mSourceFrom).append(")");
                        }
                        this.mMapPath.addTab(new TabItem(tabName.toString(), 20, 0));
                        sendTabShow(this.mMapPath.getPath(), 1);
                    }
                }
            }
        }
    }

    private int getShareId() {
        if (this.mLastUrl == null) {
            return 0;
        }
        int index = this.mLastUrl.indexOf(SHARE_MARK);
        if (index == -1) {
            return 0;
        }
        int end = this.mLastUrl.indexOf("&", index + 1);
        if (end == -1) {
            end = this.mLastUrl.length();
        }
        try {
            return Integer.parseInt(this.mLastUrl.substring(SHARE_MARK.length() + index, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isActive = true;
        Logger.e("JavascriptInterface", "onResume");
        try {
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(this.mWebView, (Object[]) null);
        } catch (Exception e) {
        }
        notifyWebviewUpdate();
    }

    @Override
    protected void onDestroy() {
        // Counts this instance out, stops the connectivity receiver and destroys the WebView. When
        // no instance remains, the service is asked to prepare for unbinding and the process is
        // killed; otherwise only this instance's binding is released.
        super.onDestroy();
        push_webview_oncreate_count--;
        unregisterConnectionChangeReceiver();
        if (this.mWebView != null) {
            this.mWebView.removeAllViews();
            this.mWebView.destroy();
            this.mWebView = null;
        }
        if (push_webview_oncreate_count <= 0) {
            if (this.mIWebViewFun != null) {
                try {
                    this.mIWebViewFun.prepareUnBind();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Process.killProcess(Process.myPid());
        } else {
            unConnectWebViewService();
        }
        this.mWxApi.unregisterApp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; other keys get default handling, while back is
        // always consumed by returning true.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        // Back walks the WebView history unless quit_on_back was set; with no history left, the
        // activity exits.
        if (this.mWebView.canGoBack()) {
            if (this.mQuitOnBack) {
                exit();
            } else {
                this.mWebView.goBack();
            }
        } else {
            exit();
        }
        return true;
    }

    final void loadPage(String url) {
        // Clears the error code, shows the spinner and hides both the retry view and the WebView;
        // the WebView becomes visible again only when mHandler receives the load-finished message.
        this.mErrorCode = 0;
        this.mDownloadingView.setVisibility(View.VISIBLE);
        this.mRetryView.hide();
        this.mWebView.setVisibility(View.INVISIBLE);
        this.mWebView.loadUrl(url);
    }

    /**
     * Shows the no-network retry view with both the spinner and WebView hidden; its retry button
     * reloads mLastUrl.
     */
    final void showRetryView() {
        this.mDownloadingView.setVisibility(View.INVISIBLE);
        this.mWebView.setVisibility(View.INVISIBLE);
        this.mRetryView.show(RetryView.RetryViewType.NoNetwork);
    }

    /**
     * Invokes the page's registered callback with a small JSON argument. For the name
     * "app.onUpdate" the loaded URL is javascript:app.onUpdate('{"update":"update"}'). Names
     * failing the identifier check are skipped, and any exception is printed and ignored.
     */
    private void notifyWebviewUpdate() {
        try {
            if (!TextUtils.isEmpty(this.jsDownloadCallBackFunc) && isJsFunctionName(this.jsDownloadCallBackFunc)) {
                JSONObject OBJ = new JSONObject();
                OBJ.put("update", "update");
                String url = createUrl(this.jsDownloadCallBackFunc, OBJ.toString());
                Logger.e("JavascriptInterface", "notifyWebviewUpdate");
                this.mWebView.loadUrl(url);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static boolean isJsFunctionName(String name) {
        return name != null && JS_FUNCTION_NAME.matcher(name).matches();
    }

    /**
     * Wraps the argument in single quotes, so the callee receives the JSON as a string and must
     * parse it itself; the only caller passes JSONObject output.
     */
    final String createUrl(String jsDownloadCallBackFunc, String json) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("javascript:");
        stringBuffer.append(jsDownloadCallBackFunc);
        stringBuffer.append("('");
        stringBuffer.append(json);
        stringBuffer.append("')");
        return stringBuffer.toString();
    }

    /**
     * Returns whatever the title bar currently shows, which is empty when initByIntent filtered
     * the title out.
     */
    public String getContent1() {
        return this.mTitleView.getTitle();
    }

    /**
     * Sends immediately when the service is bound; otherwise the key and tab id are parked for
     * onServiceConnected, and a RemoteException during sending drops the request.
     */
    private void sendTabShow(String key, int tabId) {
        if (this.mServiceConnection != null && this.mIWebViewFun != null) {
            try {
                this.mIWebViewFun.sendTabShow(key, getContent1(), tabId);
            } catch (RemoteException e) {
            }
        } else {
            this.mPendingTabShowKey = key;
            this.mPendingTabShowId = tabId;
        }
    }

    /**
     * Skips blank URLs and a destroyed WebView; the load is posted through UiInstance, hiding the
     * retry view first, without showing the spinner as loadPage does.
     */
    final void loadUrlOnMainThread(final String url) {
        if (!StringUtil.isBlank(url) && this.mWebView != null) {
            UiInstance.getInstance().post(new Runnable() {
                public void run() {
                    PushWebViewTemplateAct.this.mRetryView.hide();
                    PushWebViewTemplateAct.this.mWebView.loadUrl(url);
                }
            });
        }
    }

    /**
     * Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not running. On
     * connection the pending key is cleared before resending, and because the binder is now set
     * the resend goes straight to the service instead of being parked again.
     */
    private void connectWebViewService() {
        this.mServiceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                PushWebViewTemplateAct.this.mIWebViewFun = WebViewFunStub.asInterface(service);
                if (PushWebViewTemplateAct.this.mPendingTabShowKey != null) {
                    String key = PushWebViewTemplateAct.this.mPendingTabShowKey;
                    PushWebViewTemplateAct.this.mPendingTabShowKey = null;
                    PushWebViewTemplateAct.this.sendTabShow(key, PushWebViewTemplateAct.this.mPendingTabShowId);
                }
            }

            public void onServiceDisconnected(ComponentName name) {
                PushWebViewTemplateAct.this.mIWebViewFun = null;
            }
        };
        bindService(new Intent(DaemonApplication.mContext, WebViewService.class), this.mServiceConnection, 1);
    }

    /**
     * Any exception from unbinding is swallowed; the binder and connection are cleared only when
     * unbinding does not throw.
     */
    private void unConnectWebViewService() {
        try {
            if (this.mServiceConnection != null) {
                unbindService(this.mServiceConnection);
            }
            this.mIWebViewFun = null;
            this.mServiceConnection = null;
        } catch (Exception e) {
        }
    }

    /**
     * Builds the download callback once; only network-type changes are forwarded, to
     * sendNetworkType, and the other callbacks do nothing.
     */
    final void initDownloadCallBack() {
        if (this.mIDownloadCallBack == null) {
            this.mIDownloadCallBack = new DownloadCallBackStub() {
                public void sendNetworkType(String type, String newInfo) {
                    PushWebViewTemplateAct.this.sendNetworkType(type, newInfo);
                }

                // This page takes download state from its JS bridge, not from this callback.
                public void onDownLoadStatusChange(String json) {
                }

                public void onDownLoadProgressChange(int id, int total, int current) {
                }

                public void onShowContinueDownDialog(boolean isShow, int num, double downloadSize) {
                }
            };
        }
    }

    /**
     * Marks the tracker's source type as 3 before opening search; with no parent given, this
     * activity's own getParent result is passed instead.
     */
    protected void gotoSearchActivity(PathTracker pathTracker, Activity parent) {
        if (pathTracker != null) {
            pathTracker.setSourceType(3);
        }
        if (parent == null) {
            UiInstance.getInstance().startActivity(2, -1, null, pathTracker, getParent());
        } else {
            UiInstance.getInstance().startActivity(2, -1, null, pathTracker, parent);
        }
    }

    public boolean isActive() {
        return this.isActive;
    }

    final void exit() {
        UiInstance.getInstance().finishActivity(1, this);
    }

    /**
     * Registers one receiver for connectivity broadcasts; each broadcast reports
     * connected-or-connecting, or false when there is no active network or no ConnectivityManager.
     */
    private void registerConnectionChangeReceiver() {
        if (this.mRegisterReceiver == null) {
            this.mRegisterReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                    NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
                    PushWebViewTemplateAct.this.onNetworkToggle(networkInfo != null && networkInfo.isConnectedOrConnecting());
                }
            };
            registerReceiver(this.mRegisterReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    private void unregisterConnectionChangeReceiver() {
        if (this.mRegisterReceiver != null) {
            unregisterReceiver(this.mRegisterReceiver);
            this.mRegisterReceiver = null;
        }
    }

    /**
     * Looks up setNetworkType(String, String) declared directly on the WebView's runtime class and
     * invokes it; when no such method exists or the call fails, nothing happens.
     */
    final void sendNetworkType(String type, String newInfo) {
        if (this.mWebView != null) {
            try {
                this.mWebView.getClass().getDeclaredMethod("setNetworkType", new Class[]{String.class, String.class}).invoke(this.mWebView, new Object[]{type, newInfo});
            } catch (IllegalArgumentException e) {
            } catch (NoSuchMethodException noSuchMethodEx) {
            } catch (IllegalAccessException illegalAccessEx) {
            } catch (InvocationTargetException invocationTargetEx) {
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Acts only on a real change of state; setNetworkAvailable updates the page's navigator.onLine
     * value and fires its online or offline event, and any error from it is swallowed.
     */
    public void onNetworkToggle(boolean toggle) {
        if (toggle != this.mIsNetworkUp) {
            if (toggle) {
                this.mIsNetworkUp = true;
            } else {
                this.mIsNetworkUp = false;
            }
            if (this.mWebView != null) {
                try {
                    this.mWebView.setNetworkAvailable(toggle);
                } catch (Error e) {
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Uses isAvailable rather than isConnectedOrConnecting, and leaves mIsNetworkUp false when
     * there is no active network.
     */
    private void initNetInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                this.mIsNetworkUp = networkInfo.isAvailable();
            }
        }
    }

    /**
     * Builds, without showing, a dimmed dialog whose message is formatted with rate; both the
     * cancel and continue buttons only dismiss it.
     */
    final Dialog getResumeDownloadDialog(final int from, double rate) {
        View view = View.inflate(this, LayoutRes.dialog_resume_download, null);
        ((TextView) view.findViewById(IdRes.dialog_message)).setText(getString(StringRes.resume_download_message, new Object[]{Double.valueOf(rate)}));
        Button btn = (Button) view.findViewById(IdRes.btn_cancel);
        Button btn2 = (Button) view.findViewById(IdRes.btn_continue);
        ((TextView) view.findViewById(IdRes.dialog_title)).getPaint().setFakeBoldText(true);
        final Dialog dlg = new Dialog(this, ViewIds.dialog_theme);
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        dlg.getWindow().setAttributes(lp);
        dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dlg.setContentView(view);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        return dlg;
    }

    /**
     * Reads search_btn_hide from the launch map as a base-10 integer: "0" means the search button
     * acts, any other integer means it does not, and a missing map or empty value means it acts.
     */
    private boolean showSearchBtn() {
        if (getIntent().getExtras() != null) {
            HashMap<String, String> data = (HashMap) getIntent().getExtras().get(BASE_SERIAL_PARAM);
            if (!(data == null || TextUtils.isEmpty((CharSequence) data.get("search_btn_hide")))) {
                return Integer.parseInt(data.get("search_btn_hide"), 10) == 0;
            }
        }
        return true;
    }

    /**
     * Scans all installed packages on a new thread and sets the flag when the Weixin package is
     * found; the flag is never reset, even if the app is removed later.
     */
    private void getWeixinInstalled() {
        new Thread(new Runnable() {
            public void run() {
                List<PackageInfo> packs = PushWebViewTemplateAct.this.getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < packs.size(); i++) {
                    if (packs.get(i).packageName.equals("com.tencent.mm")) {
                        PushWebViewTemplateAct.this.mIsWXAppInstalled = true;
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Same scan as getWeixinInstalled, looking for the QQ package and setting mIsQQAppInstalled.
     */
    private void getQQInstalled() {
        new Thread(new Runnable() {
            public void run() {
                List<PackageInfo> packs = PushWebViewTemplateAct.this.getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < packs.size(); i++) {
                    if (packs.get(i).packageName.equals("com.tencent.mobileqq")) {
                        PushWebViewTemplateAct.this.mIsQQAppInstalled = true;
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the page as a Weixin webpage message with a PNG thumbnail from a drawable; the bitmap
     * is recycled only after its bytes were copied into thumbData and the request sent. Without
     * Weixin installed it shows a toast and reports share result (1, 3).
     */
    final void shareWeixinWebpage(int scene, String webpageUrl, String title, String description) {
        if (this.mIsWXAppInstalled) {
            WXWebpageObject localWXWebpageObject = new WXWebpageObject();
            localWXWebpageObject.webpageUrl = webpageUrl;
            WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
            localWXMediaMessage.title = title;
            localWXMediaMessage.description = description;
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), DrawableRes.share_thumb);
            localWXMediaMessage.thumbData = bmpToByteArray(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = localWXMediaMessage;
            req.scene = scene;
            this.mWxApi.sendReq(req);
            if (thumb != null) {
                thumb.recycle();
            }
        } else {
            Toast.makeText(this, getResources().getString(StringRes.weixin_not_installed), Toast.LENGTH_SHORT).show();
            KInfocHelper.reportShareResult(1, 3);
        }
    }

    /**
     * Packs title, summary, target URL, a fixed image URL and the app name into the bundle for
     * Tencent.shareToQQ, with results going to mQQShareListener; without QQ installed it shows a
     * toast and reports share result (2, 3).
     */
    public void shareQQWebpage(String url, String title, String description) {
        if (this.mIsQQAppInstalled) {
            Bundle bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);
            bundle.putString("summary", description);
            bundle.putString("targetUrl", url);
            bundle.putString("imageUrl", "http://img.example/market/share_icon.png");
            bundle.putString("appName", getResources().getString(StringRes.app_name));
            bundle.putInt("cflag", 0);
            this.mTencent.shareToQQ(this, bundle, this.mQQShareListener);
            return;
        }
        Toast.makeText(this, getResources().getString(StringRes.qq_not_installed), Toast.LENGTH_SHORT).show();
        KInfocHelper.reportShareResult(2, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this.mQQShareListener);
        if (requestCode == FILE_REQ_CHOOSE) {
            if (this.mUploadMessage != null) {
                if (data != null) {
                    Uri result = data.getData();
                    this.mUploadMessage.onReceiveValue(result);
                    this.mUploadMessage = null;
                } else {
                    this.mUploadMessage.onReceiveValue(null);
                    this.mUploadMessage = null;
                }
            }
        } else if (requestCode == FILE_REQ_CHOOSE_MORE) {
            if (data != null) {
                String dataString = data.getDataString();
                Uri[] results = null;
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
                this.mFilePathCallback.onReceiveValue(results);
                this.mFilePathCallback = null;
                return;
            }
            this.mFilePathCallback.onReceiveValue(null);
            this.mFilePathCallback = null;
        }
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect, and closing a ByteArrayOutputStream
     * has no effect either; the bytes are taken before closing.
     */
    private byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends the current time in milliseconds to the type so each request gets a distinct
     * transaction id, e.g. "webpage" at 12345 ms becomes "webpage12345"; a null type yields just
     * the digits.
     */
    private String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : new StringBuilder(String.valueOf(type)).append(System.currentTimeMillis()).toString();
    }
}
