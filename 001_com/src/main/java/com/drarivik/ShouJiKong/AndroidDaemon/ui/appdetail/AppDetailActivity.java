/*
 * Shows the detail page for one app, starting from an AppDetailData passed in (or restored from
 * saved state) and filling the header at once from list-level fields. If the parameters already
 * carry an AppBean2, onResume binds it; otherwise sendHttpData requests command 1 and onResult
 * routes a success to bindData. bindData builds currentListBean, the download record, reconciles
 * it with the upgrade manager and the downloading table, renders the views, requests related apps
 * (command 28) and posts WHAT_AUTODOWNLOAD. Download callbacks, upgrade callbacks and onResume all
 * change currentListBean and then call CheckStatues, which redraws the action area from its
 * download type. Share fields built by loadShareData feed the five-button share dialog, which
 * sends to WeChat, QQ, Qzone or the system chooser.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.AnimRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CountFormatter;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.FlyAnimator;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ExtraItemBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.ResourceCache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTextView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayoutNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.MyAppendView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.TabPopupMenu;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogDismissListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialogHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.view.DownloadProgressView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.DownloadTextView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用详情界面
 */
public class AppDetailActivity extends BasicActivity implements View.OnClickListener,
        com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener, UpgradeCallback, ResultCallback, DetailCallback, PopupWindowHost,
        MessageHandler, OnScrollChangedListener {

    private final String TAG = "AppDetailActivity";

    // 获取数据是否成功的判断条件
    private final boolean GET_DATA_SECCEED = true;

    private final boolean GET_DATA_FAIL = false;

    /**
     * Starts as fail; it becomes succeed once a bean is bound from the parameters or a command-1
     * response succeeds. onResume fetches only while it is still fail, so a failed request is
     * retried on the next resume, and it posts the auto-download message only once it is succeed.
     */
    private boolean getDataStatus = GET_DATA_FAIL;

    /**
     * Written back into the static mFromPath after the push-entry check, so a later resume or a
     * later detail screen does not repeat the silent download.
     */
    public static final int DETAIL_DEFAULT = 0;

    /* 详情页面来源:推送弹框 */
    public static final int DETAIL_PUSH_NOTIFICATION = 0x01;

    /**
     * Ids of the five share-dialog buttons, matched in its dismiss listener: 100 sends to the
     * WeChat timeline scene, 101 to a WeChat chat session, 102 to QQ, 103 to Qzone and 104 opens
     * the system share chooser.
     */
    public static final int SHARE_DISMISS_BTN_CIRCLE = 100;

    public static final int SHARE_DISMISS_BTN_WEIXIN = 101;

    public static final int SHARE_DISMISS_BTN_QQ = 102;

    public static final int SHARE_DISMISS_BTN_QZONE = 103;

    public static final int SHARE_DISMISS_BTN_MORE = 104;

    /**
     * Sent as the "rows" parameter of the command-28 related-app request.
     */
    private static final int GET_RCMD_APP_COUNT = 20;

    /**
     * The only message code handleMessage(Message) handles specially; it routes to autoDownload,
     * and any other message is read as a related-app list.
     */
    private static final int WHAT_AUTODOWNLOAD = 10000;

    /**
     * Values of appBean.getmAppKindId() as parsed in setAppKindImg: 0 hides the badge, while 1 and
     * 2 each show their own badge.
     */
    private static final int APP_KIND_DEF = 0;

    // 汉化
    private static final int APP_KIND_CHINESE_LOCALIZATION = 1;

    // 破解
    private static final int APP_KIND_CRACK = 2;

    // 增量更新
    private static final int APP_INCREMENTAL_UPGTADE = 4;

    /**
     * Indexes into the tag list: 0–2 fill the head row and 3–5 fill the second row in setTag.
     */
    private static final int APP_TAG_HEAD_ONE = 0;

    private static final int APP_TAG_HEAD_TWO = 1;

    private static final int APP_TAG_HEAD_THREE = 2;

    private static final int APP_TAG_SECOND_ONE = 3;

    private static final int APP_TAG_SECOND_TWO = 4;

    private static final int APP_TAG_SECOND_THREE = 5;

    /**
     * Display mode taken from the supplied bean, or from the catalog parameter when no bean is
     * passed. bindData writes it into the bound bean and sendRcmdAppRequest sends it as "catalog".
     */
    private int mAppCatalog = 1;

    public static final int SITE_BIG_IMG_INDEX = 2;

    // 扩展点击坐标,从10000开始
    private static final int SITE_DOWNLOAD_INDEX = 10000;

    private static final int SITE_UNFOLD_DESC_INDEX = 11;

    private static final int SITE_FOLD_DESC_INDEX = 12;

    private static final int SITE_UNFOLD_VERSION_INDEX = 13;

    private static final int SITE_FOLD_VERSION_INDEX = 14;

    /**
     * For incremental upgrades, the share of the full package already covered, in percent: (size -
     * patchSize2) / size * 100, truncated. A size of 20 with a patch of 5.0 gives 75. The progress
     * bar starts from this baseline.
     */
    private int firstPercent = 0;

    /**
     * When true, onResume re-applies the description text.
     */
    boolean isAppDescribeSuperLinkClicked = false;

    /**
     * Built in setViewContent only when the bean has screenshot URLs, so it stays null for apps
     * without screenshots; refreshImage reloads its thumbnails on resume.
     */
    ScreenshotGallery imagePreviewScrollView;

    boolean isUpdateInfoSuperLinkClicked = false;

    // 加载图片状态旗标
    private boolean isLoadingPic = false;

    /**
     * Entry source from the parameters. A value of 1 is appended to the path tab name as "(1)",
     * and the value is passed to the share report.
     */
    int mSource;

    /**
     * The three share fields are filled by loadShareData at the end of bindData and read by the
     * share dialog's dismiss listener.
     */
    String mShareTitle;

    String mShareDescription;

    String mShareUrl;

    /**
     * 当前app的bean类
     */
    AppBean2 appBean = new AppBean2();

    /**
     * 界面参数
     */
    private AppDetailData viewParam;

    // 最大限度字符长度
    private final int MAX_NAME_LENGTH = 10;

    /**
     * 自定义下载进度条
     */
    private DownloadProgressView customProgressBarByNum = null;

    /**
     * 当前要下载的bean
     */
    public AppInfo currentListBean = new AppInfo();

    /**
     * APP相关推荐
     */
    private ArrayList<AppInfo> mRcmListAppBeans = new ArrayList<AppInfo>();

    /**
     * Stays -1 unless the parameters carried no bean; bindData copies it into currentListBean only
     * when it is 0 or more.
     */
    private int catalog = -1;

    /**
     * 安装区域
     */
    RelativeLayout layout_Button = null;

    /**
     * 下载区域
     */
    private RelativeLayout layout_Install = null;

    /**
     * 相关推荐区域
     */
    RelativeLayout layout_rcm = null;

    /**
     * Cancel area; a click calls removeDownload for currentListBean.
     */
    RelativeLayout layout_cancel;

    /**
     * Progress text, either "cur/total" sizes or a percent; init sets its two-decimal size format.
     */
    DownloadTextView TV_installed = null;

    /**
     * Shows the download speed while downloading, or the paused hint. CheckStatues makes it
     * INVISIBLE at the start of every call so it only shows in those two states.
     */
    private TextView TV_installed_per = null;

    private TextView TV_install_statue = null;

    /**
     * Holds the rcm_show animation. It is started when the related-apps panel appears and is
     * attached to the description, update-info and tag sections on each toggle.
     */
    private Animation fold;

    // 相关推荐展开/折叠动画
    Animation unfold;

    private ImageView IV_install = null;

    /**
     * The running download record for appId found by doBandUI. Its task is pointed at
     * mDownloadListener so per-download progress reaches this screen, and onDestroy clears the
     * task only if it still points at that listener.
     */
    private DownloadInfo mDownloadInfo = null;

    /**
     * One 500 ms debounce shared by the three fold toggles, the install button and the in-progress
     * button, so a tap on one blocks a tap on any other within half a second.
     */
    long lastClickTime = 0;

    /**
     * Hidden on no-network or no-data errors and shown once data is bound; also the anchor view
     * for the popup menu in startPopupwindow.
     */
    private View detail_body;

    private View install_btn_bkd;

    private View downloading_view;

    // 相关推荐最底部的view控制高度
    private View mRcmdBottomStupView = null;

    // 1440以上物理分辨率机型，底部安装区域高度
    private final int mInstallAreaHIn1440 = 200;

    /**
     * Found by the same id as downloading_view, so both fields name one view. It is shown when a
     * request starts and hidden as soon as onResult runs.
     */
    private View mLoadingView;

    /**
     * Re-read from the header layout on each scroll event, because the header's height is only
     * known after layout.
     */
    private int mHeadViewHeight = 0;

    /**
     * Wraps the retry view stub; a retry calls sendHttpData(true), which delays the no-network
     * view by 500 ms.
     */
    RetryView mRetryView = null;

    /**
     * One-shot guard: autoDownload clears it on its first qualifying run, so the two
     * WHAT_AUTODOWNLOAD messages (from onResume and from bindData) start at most one auto
     * download.
     */
    private boolean mTryAutoDownLoad = true;

    /**
     * Passed to the QQ and Qzone share calls and to the result forwarding in onActivityResult.
     */
    private QQShareListener mQQShareListener;

    // 微信分享接口
    IWXAPI mWxApi;

    /**
     * Written by the background thread started in getWeixinInstalled. It reads false until that
     * thread finishes, so an early share tap shows the not-installed toast.
     */
    boolean mIsWXAppInstalled;

    /**
     * Written by the background thread started in getQQInstalled; it reads false until that thread
     * finishes.
     */
    boolean mIsQQAppInstalled;

    /**
     * QQ SDK instance created in initQQShare and used by the QQ and Qzone share methods.
     */
    private Tencent mTencent = null;

    private final String SHARE_URL = "http://share.example/detail.html?source=0&app=1&appid=%d";

    // 入口来源
    private static int mFromPath = 0;

    /**
     * Image that FlyAnimator moves in startPopupwindow.
     */
    private ImageView mAnimationImage;

    /**
     * Title bar; onScrollChanged switches its text between the screen title and the app name.
     */
    private CustomTitileLayoutNew mDetailTitleView;

    ImageView mPointer1, mPointer2, mPointer3;

    /**
     * Description text; tapping it toggles the unfolded description through mDescribeClick.
     */
    CustomTextView mAppDescribe;

    /**
     * Main action button. Its click handler dispatches on the download type, and both
     * auto-download paths trigger it with performClick.
     */
    private View mInstallView;

    /**
     * Created once by initDownloadRcmList. progressListener and thirdAppupgrade later rebind it
     * whenever related-app state changes.
     */
    private MyAppendView mAppendView;

    /**
     * App id from the supplied bean or the parameters. It is used to find the running download, to
     * build the related-app request and to overwrite the id in the bound bean.
     */
    private int appId;

    private AppIconImageView mAppLogo;

    private TextView mAppName;

    private TextView mAppVersion;

    private TextView mAppDownRank;

    private TextView mAppUpdateTime;

    private ImageView mAppOfficialLogo;

    private TextView mOfficialTitle;

    private ImageView mAdTypeLogo;

    private TextView mAdTypeTitle;

    private TextView mSecurityTitle;

    private LinearLayout mAppDetailHeadLayout;

    private FrameLayout mTagFrameLayout;

    /**
     * Head-row tag views, filled for tag indexes 0–2.
     */
    private TextView mHeadTagOneTextView, mHeadTagTwoTextView, mHeadTagThreeTextView;

    /**
     * Second-row tag views, filled for tag indexes 3–5 and shown when the tag section is unfolded.
     */
    private TextView mSecondTagOneTextView, mSecondTagTwoTextView, mSecondTagThreeTextView;

    private LinearLayout mHeadTagLayout;

    LinearLayout mSecondTagLayout;

    private TextView mRecommendTipsTextView;

    /**
     * Reports scrolling to onScrollChanged, which fades the header and changes the title.
     */
    private AppDetailScrollView scrollview;

    /**
     * Holder for the screenshot thumbnails; it is cleared before each rebuild so bound data does
     * not add duplicates.
     */
    private LinearLayout linearLayout;

    // 版本更新说明的下方"更多"
    RelativeLayout mAppVersionUnfoldDescriptionText;

    // 描述的下方"更多"
    RelativeLayout mUnfoldDescriptionText;

    // tag信息下方"更多"
    private RelativeLayout mUnfoldTagInfoText;

    // 更新说明
    TextView mUpdateInfo;

    /**
     * Extra description section shown and hidden by mDescribeClick.
     */
    private View unfoldDescription;

    /**
     * Extra update-info section shown and hidden by mUpdateInfoClick.
     */
    private View unfoldUpdateInfo;

    TextView mUnfold1;

    TextView mUnfold2;

    TextView mUnfold3;

    private LinearLayout mRecommendTipsLayout;

    /**
     * Read from the update_info_padding_bottom dimension in setViewContent.
     */
    private int updateInfoPaddingBottom;

    /**
     * Main label of the action button. mInstallStr2 and mInstallStr3 carry the full and patch
     * sizes, which show only for incremental upgrades when a patch size is known.
     */
    private TextView mInstallStr1;

    private TextView mInstallStr2;

    private TextView mInstallStr3;

    /**
     * Size container; CheckStatues hides it first on each call and shows it only for the
     * incremental-upgrade label with a patch size.
     */
    private View mAppSize;

    // app大小
    private TextView mAppSizeTextView;

    // 原始大小
    private TextView mAppOriginalSizeTextView;

    // 增量大小
    private TextView mAppIncrementalSizeTextView;

    // 增量布局
    private LinearLayout mIncrementalLayout;

    /**
     * Size text first taken from the list parameters, then replaced in bindData by the detail
     * size. A blank value makes the button label omit the size suffix.
     */
    private String size;

    /**
     * Patch size text, replaced the same way. A blank value gives the plain incremental-upgrade
     * label without sizes.
     */
    private String patchSize;

    /**
     * The downloading string read in init; showAppDownloadRate compares the status text with it.
     */
    private String mStopStr;

    /**
     * Warning icon, shown only for upgrades with signature type 1 or 2 that are not started (-2)
     * or already downloaded (2).
     */
    private ImageView notifyIcon;

    /**
     * Kind badge next to the name; when it is visible the name is shortened to ten characters.
     */
    private ImageView mAppKindImg;

    private TextView mCancelText;

    // 关闭推荐
    private ImageView mCloseRcmList;

    // 应用推荐标题
    private TextView mRcmTitleTextView;

    // 横向分隔线
    private View mRcmdAppDivider;

    // 相关推荐网格视图
    private GridView mRcmdAppGridView;

    // 相关推荐适配器
    private AppDetailListAdapter mRmdAdpter;

    // 相关推荐布局
    private LinearLayout rootView;

    /**
     * Scanner started for each non-empty related-app response; each new response replaces the
     * reference.
     */
    private InstalledAppScanner mHandleRecmdAppThread;

    /**
     * Reused for every tab-show report, with all of its keys overwritten on each call.
     */
    private Bundle mCurrentTabShowBundle;

    /**
     * Toggles the unfolded description and flips its arrow between 90 and 270 degrees.
     */
    View.OnClickListener mDescribeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared debounce: a tap within 500 ms of any click tracked by lastClickTime is
            // dropped.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            int visibility = (unfoldDescription.getVisibility() == View.GONE) ? View.VISIBLE
                    : View.GONE;

            // The arrow's rotation follows the fold state: 90 becomes 270, and any other value,
            // including the initial one, becomes 90.
            if (mUnfoldDescriptionText.getRotation() == 90) {
                mUnfoldDescriptionText.setRotation(270);
            } else {
                mUnfoldDescriptionText.setRotation(90);
            }

            unfoldDescription.setVisibility(visibility);
            // setAnimation only attaches the animation, which then plays on the view's next draw.
            unfoldDescription.setAnimation(fold);
        }
    };

    // tag"更多"的点击事件
    View.OnClickListener mAppTagClick = new View.OnClickListener() {
        // Toggles the second tag row. It only acts when the bean has extra items, and it uses the
        // same debounce and arrow-rotation rule as the description toggle.
        @Override
        public void onClick(View v) {
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();

            if ((appBean.getExtraItems() != null) && (appBean.getExtraItems().size() != 0)) {

                // The next state is derived from the second row: if that row is visible, the tags
                // collapse.
                int visibility = (View.VISIBLE == mSecondTagLayout.getVisibility()) ? View.GONE
                        : View.VISIBLE;

                if (mUnfoldTagInfoText.getRotation() == 90) {
                    mUnfoldTagInfoText.setRotation(270);
                } else {
                    mUnfoldTagInfoText.setRotation(90);
                }
                // Expanding brings the arrow to the front so the second row does not cover it
                // inside the frame. Collapsing with more than three tags re-shows the head row;
                // with at most three it hides the whole frame.
                if (visibility == View.VISIBLE) {
                    mUnfoldTagInfoText.bringToFront();
                    mSecondTagLayout.setVisibility(View.VISIBLE);
                    mTagFrameLayout.setVisibility(visibility);
                } else {
                    mSecondTagLayout.setVisibility(View.GONE);
                    if (appBean.getExtraItems().size() > 3) {
                        mHeadTagLayout.setVisibility(View.VISIBLE);
                    } else {
                        mTagFrameLayout.setVisibility(visibility);
                    }
                }

                mTagFrameLayout.setAnimation(fold);
            }
        }
    };

    /**
     * 版本更新"更多"的点击事件,与描述"更多"的点击事件一样
     */
    View.OnClickListener mUpdateInfoClick = new View.OnClickListener() {
        // Same fold logic as the description, but it does nothing when the update info is null or
        // empty.
        @Override
        public void onClick(View v) {
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();

            if (appBean.getUpdateInfo() != null && !appBean.getUpdateInfo().equals("")) {

                int visibility = (unfoldUpdateInfo.getVisibility() == View.GONE) ? View.VISIBLE
                        : View.GONE;

                if (mAppVersionUnfoldDescriptionText.getRotation() == 90) {
                    mAppVersionUnfoldDescriptionText.setRotation(270);
                } else {
                    mAppVersionUnfoldDescriptionText.setRotation(90);
                }

                unfoldUpdateInfo.setVisibility(visibility);
                unfoldUpdateInfo.setAnimation(fold);
            }
        }
    };

    /**
     * Attached to every tag view by setTag; its body is empty, so tag taps have no effect.
     */
    View.OnClickListener mDetailTagClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Set as the download task on the record found by doBandUI. Progress is stored as
     * tempprogressdata and redrawn only while the UI is in the foreground.
     */
    DownloadProgressListener mDownloadListener = new DownloadProgressListener() {
        @Override
        public void onProgress(int id, int lastProgress, int curProgress) {
            if (UiInstance.getInstance().isForeground()) {
                currentListBean.setTempprogressdata(curProgress);
                CheckStatues();
            }
        }

        public void onInstallProgressChanged(int lastProgress, int curProgress) {
            if (UiInstance.getInstance().isForeground()) {
                currentListBean.setTempprogressdata(curProgress);
                CheckStatues();
            }
        }

        public void onDownloadStateChanged() {
        }

        public void onInstallStateChanged() {
        }
    };

    /**
     * Forwards messages to this activity's handleMessage(Message).
     */
    MessageHandler mHandler = new MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            AppDetailActivity.this.handleMessage(msg);
        }
    };

    /**
     * Separate 500 ms debounce for related-app item clicks. It starts at construction time, so an
     * item tap within the first 500 ms after the activity is built is ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();

    /**
     * Sets the target on the bar's 0–1000 scale; callers pass percent * 10, so 37% becomes 370.
     */
    final void setCurProgressSize(int size) {
        customProgressBarByNum.setTargetProgress(size);
    }

    final void setCurProgressStop() {
        customProgressBarByNum.reset();
    }

    /**
     * Restores parameters, records the path tab, inflates the layout, takes the app id and
     * catalog, then wires views, the download listener, upgrade callbacks, the page report and
     * sharing, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After process recreation super.viewParam can be null; it is then read back from the key
        // written in onSaveInstanceState.
        if (super.viewParam == null && savedInstanceState != null) {
            super.viewParam = savedInstanceState.getSerializable("viewParam");
        }
        viewParam = (AppDetailData) super.viewParam;

        // 注册下载广播
        DownloadAppReceiver.regObserver(this);

        // Adds a path tab for reporting. With source 1 the tab title gets "(1)" appended; bindData
        // later appends the app name to the same tab.
        if (viewParam != null) {
            if (mMapPath != null) {
                String tab1 = getString(StringRes.app_detail_title);
                mSource = viewParam.getSource();
                if (mSource == 1) {
                    tab1 += "(" + mSource + ")";
                }
                mMapPath.addTab(new TabItem(tab1, 1, 0));
            }
        }

        setContentView(LayoutRes.activity_app_detail);

        // A supplied bean provides the id and display mode. Without one, the id comes from the
        // parameters and the catalog serves as both catalog and display mode.
        if (viewParam != null) {
            AppBean2 bean = viewParam.getAppBean();
            if (bean != null) {
                this.appId = bean.getAppId();
                this.mAppCatalog = (bean).getDisplayMode();
            } else {
                this.appId = viewParam.getAppId();
                this.catalog = viewParam.getCatalog();
                this.mAppCatalog = viewParam.getCatalog();
            }
        }
        // init must follow setContentView because it looks up views. doBandUI then attaches
        // mDownloadListener to any download already running for appId.
        init();
        doBandUI();
        AppUpgradeManager2.getInstance().addListener(this);
        Logger.debug(TAG, "on Create!");
        sendPvTabShow();

        // The bar starts full on a 1000-step limit; CheckStatues later replaces this with real
        // values scaled by 10.
        customProgressBarByNum.setHeld(true);
        customProgressBarByNum.setProgress(1000);
        customProgressBarByNum.setLimit(1000);

        // initWeiXinShare must run before getWeixinInstalled, whose thread reads mWxApi; the QQ
        // setup is independent of it.
        initWeiXinShare();
        getWeixinInstalled();
        initQQShare();
        getQQInstalled();
    }

    /**
     * Looks up the views, wires the click listeners, seeds the header from list-level parameters
     * and hides the related-app grid until data arrives.
     */
    private void init() {
        Logger.debug("appId", "" + this.appId);
        mDetailTitleView = (CustomTitileLayoutNew) findViewById(IdRes.detail_title);
        // The title's back button behaves the same as the system back key.
        mDetailTitleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDetailActivity.this.onBackPressed();
            }
        });
        mDetailTitleView.setRightVisibility(View.VISIBLE);
        // The title's right button opens the five-button share dialog.
        mDetailTitleView.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppDetailShareDialog();
            }
        });
        mAppLogo = (AppIconImageView) findViewById(IdRes.app_logo);
        mAppName = (TextView) findViewById(IdRes.app_name);
        mAppOfficialLogo = (ImageView) findViewById(IdRes.official_logo);
        mOfficialTitle = (TextView) findViewById(IdRes.official_title);
        mAdTypeLogo = (ImageView) findViewById(IdRes.ad_type_logo);
        mAdTypeTitle = (TextView) findViewById(IdRes.ad_type_title);
        mSecurityTitle = (TextView) findViewById(IdRes.security_title);
        scrollview = (AppDetailScrollView) findViewById(IdRes.detail_scrollview);
        linearLayout = (LinearLayout) findViewById(IdRes.screenshot_layout);
        mAppVersion = (TextView) findViewById(IdRes.app_version);
        mAppDownRank = (TextView) findViewById(IdRes.app_down_rank);
        mAppUpdateTime = (TextView) findViewById(IdRes.app_update_time);
        mAppDescribe = (CustomTextView) findViewById(IdRes.app_describe);
        mUnfoldDescriptionText = (RelativeLayout) findViewById(IdRes.unfold_description_text);
        mAppVersionUnfoldDescriptionText = (RelativeLayout) findViewById(IdRes.version_unfold_description_text);
        mUnfoldTagInfoText = (RelativeLayout) findViewById(IdRes.unfold_tag_info_text);
        mRecommendTipsLayout = (LinearLayout) findViewById(IdRes.recommend_tips_layout);

        mHeadTagOneTextView = (TextView) findViewById(IdRes.head_tag_one);
        mHeadTagTwoTextView = (TextView) findViewById(IdRes.head_tag_two);
        mHeadTagThreeTextView = (TextView) findViewById(IdRes.head_tag_three);

        mSecondTagOneTextView = (TextView) findViewById(IdRes.second_tag_one);
        mSecondTagTwoTextView = (TextView) findViewById(IdRes.second_tag_two);
        mSecondTagThreeTextView = (TextView) findViewById(IdRes.second_tag_three);

        mHeadTagLayout = (LinearLayout) findViewById(IdRes.head_tag_layout);
        mSecondTagLayout = (LinearLayout) findViewById(IdRes.second_tag_layout);

        mAppDetailHeadLayout = (LinearLayout) findViewById(IdRes.detail_head_layout);
        mTagFrameLayout = (FrameLayout) findViewById(IdRes.tag_frame_layout);

        // 推荐词显示控件
        mRecommendTipsTextView = (TextView) findViewById(IdRes.recommend_tips_text);

        customProgressBarByNum = (DownloadProgressView) findViewById(IdRes.download_progress);

        mInstallView = findViewById(IdRes.install_view);
        mInstallStr1 = (TextView) findViewById(IdRes.install_str1);
        mInstallStr2 = (TextView) findViewById(IdRes.install_str2);
        mInstallStr3 = (TextView) findViewById(IdRes.install_str3);
        mAppSize = findViewById(IdRes.app_size_layout);

        // 下载区域
        layout_Install = (RelativeLayout) findViewById(IdRes.install_layout);

        // 下载中按钮
        layout_Button = (RelativeLayout) findViewById(IdRes.install_button_layout);

        // 相关推荐
        layout_rcm = (RelativeLayout) findViewById(IdRes.rcm_layout);

        // 动画
        fold = AnimationUtils.loadAnimation(this, AnimRes.rcm_show);
        // fold holds rcm_show and unfold holds rcm_hide; the panel uses the first when it shows
        // and the second when it hides.
        unfold = AnimationUtils.loadAnimation(this, AnimRes.rcm_hide);

        TV_installed = (DownloadTextView) findViewById(IdRes.installed_text);
        TV_installed_per = (TextView) findViewById(IdRes.installed_percent_text);
        TV_install_statue = (TextView) findViewById(IdRes.install_status_text);

        // 小图标
        IV_install = (ImageView) findViewById(IdRes.install_icon);

        // 取消
        layout_cancel = (RelativeLayout) findViewById(IdRes.cancel_layout);

        mUpdateInfo = (TextView) findViewById(IdRes.update_info);

        unfoldDescription = findViewById(IdRes.unfold_description);

        unfoldUpdateInfo = findViewById(IdRes.unfold_update_info);

        mPointer1 = (ImageView) findViewById(IdRes.pointer1);

        mPointer2 = (ImageView) findViewById(IdRes.pointer2);

        mPointer3 = (ImageView) findViewById(IdRes.pointer3);

        mUnfold1 = (TextView) findViewById(IdRes.unfold1);

        mUnfold2 = (TextView) findViewById(IdRes.unfold2);

        mUnfold3 = (TextView) findViewById(IdRes.unfold3);

        mAppSizeTextView = (TextView) findViewById(IdRes.app_size_text);

        notifyIcon = (ImageView) findViewById(IdRes.notify_icon);

        mCancelText = (TextView) findViewById(IdRes.cancel_text);

        mAppKindImg = (ImageView) findViewById(IdRes.app_kind_img);
        mAppOriginalSizeTextView = (TextView) findViewById(IdRes.original_size_text);
        mAppIncrementalSizeTextView = (TextView) findViewById(IdRes.incremental_size_text);

        mIncrementalLayout = (LinearLayout) findViewById(IdRes.incremental_layout);

        mAnimationImage = (ImageView) findViewById(IdRes.animation_image);

        scrollview.setOnScrollChangedListener(this);

        // 默认背景图不透明
        mAppDetailHeadLayout.getBackground().setAlpha(255);

        // 初始化App在列表中存在的信息
        initAppBaseInfo();

        // 取消
        layout_cancel.setOnClickListener(new View.OnClickListener() {
            // Removes the download record via removeDownload, while the in-progress button below
            // only calls cancelDownload.
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().removeDownload(currentListBean);
            }
        });

        // In-progress area: type 0 calls cancelDownload, type 1 restarts through
        // startAppDownloadWithPopup, and any other type is ignored. It uses the shared debounce.
        layout_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime <= 500) {
                    return;
                }
                lastClickTime = currentTime;
                if (currentListBean.getDownLoadType() == 0) {
                    DownloadManager.getInstance().cancelDownload(currentListBean);
                } else if (currentListBean.getDownLoadType() == 1) {
                    DownloadManager.getInstance().startAppDownloadWithPopup(currentListBean,
                            null, null, null);
                }
            }
        });

        // Main button: type 3 launches the app and starts the download task if the launch fails,
        // type 2 starts the task, and -2, -3 or 1 start a download with popup. Any other type does
        // nothing.
        mInstallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime <= 500) {
                    return;
                }
                lastClickTime = currentTime;

                int nDownloadType = currentListBean.getDownLoadType();

                if (nDownloadType == 3) {
                    if (!AppInstallHelper.launchApp(currentListBean.getPkname(),
                            AppDetailActivity.this)) {
                        DownloadManager.getInstance().startDownloadTask(
                                AppDetailActivity.this, currentListBean, false, true, null,
                                null, null, true);
                    }
                } else if (nDownloadType == 2) {
                    DownloadManager.getInstance().startDownloadTask(
                            AppDetailActivity.this, currentListBean, false, true, null,
                            null, null, true);
                } else if (nDownloadType == -2 || nDownloadType == -3 || nDownloadType == 1) {
                    DownloadManager.getInstance().startAppDownloadWithPopup(currentListBean,
                            null, null, null);
                }
            }
        });

        detail_body = findViewById(IdRes.detail_body);
        install_btn_bkd = findViewById(IdRes.install_btn_bkd);
        // Returns false, so touches on the install bar are not consumed by this listener.
        install_btn_bkd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
        downloading_view = findViewById(IdRes.downloading_view);
        // The retry view is inflated from a stub; a retry re-requests the detail data with the
        // delayed no-network display.
        ViewStub stub = (ViewStub) findViewById(IdRes.retry_view_stub);
        mRetryView = new RetryView(stub);
        mRetryView.setRetryListener(new RetryCallback() {
            @Override
            public void onRetry() {
                sendHttpData(true);
            }
        });
        // Uses the same view id as downloading_view above.
        mLoadingView = findViewById(IdRes.downloading_view);

        unfoldDescription.setOnClickListener(mDescribeClick);
        mAppDescribe.setOnClickListener(mDescribeClick);
        mUnfoldDescriptionText.setOnClickListener(mDescribeClick);

        mUpdateInfo.setOnClickListener(mUpdateInfoClick);
        unfoldUpdateInfo.setOnClickListener(mUpdateInfoClick);
        mAppVersionUnfoldDescriptionText.setOnClickListener(mUpdateInfoClick);

        mUnfoldTagInfoText.setOnClickListener(mAppTagClick);

        // Seeds the download type from the parameters before any data arrives, so the first
        // CheckStatues in onResume draws that state.
        currentListBean.setDownLoadType(viewParam.getDownloadType());

        // Kept so showAppDownloadRate can tell whether the status already reads "downloading".
        mStopStr = getResources().getString(StringRes.downloading);
        // 初始化相关推荐控件（暂时都隐藏）
        initRcmdDownView();

        // 设置进度显示格式，显示小数点后两位
        TV_installed.setFormat("%.2fM/%.2fM");
    }

    /**
     * Back first closes the related-apps panel if it is showing. Otherwise it returns
     * currentListBean under "appbean" with RESULT_OK and finishes through UiInstance. Menu is
     * swallowed and other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logger.debug("download", "download--->KEYCODE_BACK");
                if (layout_rcm != null && layout_rcm.getVisibility() == View.VISIBLE) {
                    layout_rcm.setVisibility(View.GONE);
                    layout_rcm.startAnimation(unfold);
                    return true;
                } else {
                    // Reuses the launching intent as the result, so the caller gets its own extras
                    // back plus the current download record.
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("appbean", currentListBean);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    UiInstance.getInstance().finishActivity(1, this);
                    return true;
                }
            case KeyEvent.KEYCODE_MENU:
                // 屏蔽菜单事件
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Fetches or binds data on the first successful resume, refreshes texts and images, redraws
     * the action area and posts the auto-download message once data exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "OnResume!");
        // A supplied bean is bound directly with no request; otherwise a request goes out.
        // getDataStatus stays fail until the response arrives, so this repeats on later resumes
        // until one succeeds.
        if (getDataStatus == GET_DATA_FAIL && viewParam != null) {
            // 已有AppBean时不再发网络请求
            AppBean2 bundle = viewParam.getAppBean();

            if (bundle != null) {
                getDataStatus = GET_DATA_SECCEED;
                bindData(bundle);
            } else {
                sendHttpData(false);
            }
        }

        // The update-info text is re-applied and its flag cleared in one step; the description
        // flag is not cleared here.
        if (isAppDescribeSuperLinkClicked) {
            setAppDescribeText();
        }

        if (isUpdateInfoSuperLinkClicked) {
            setUpdateInfoText();

            isUpdateInfoSuperLinkClicked = false;
        }

        // Redraws the action area, because download state may have changed while the screen was
        // paused.
        whetherDownLoad();

        refreshImage();

        // The message is queued rather than handled inline. bindData posts the same message, and
        // mTryAutoDownLoad stops the second one from downloading again.
        if (getDataStatus == GET_DATA_SECCEED) {
            Message msg = new Message();
            msg.what = WHAT_AUTODOWNLOAD;
            UiInstance.getInstance().sendMessage(msg, this);
        }
    }

    /**
     * Runs only for the not-started (-2) or paused (1) types, and only once per screen. It tries
     * the link-parameter path first, then the push path.
     */
    private void autoDownload() {
        if ((currentListBean.getDownLoadType() == -2 || currentListBean.getDownLoadType() == 1)
                && mTryAutoDownLoad) {
            mTryAutoDownLoad = false;
            // 上游通道传递需要下载的
            autoDownloadByLinkArg();

            // 静默下载
            autoDownloadByPushPreWithWifi();
        }
    }

    // 上游通道传递需要下载的
    private void autoDownloadByLinkArg() {
        // When the parameters request auto-download, it makes the main button clickable and
        // simulates a tap, which runs the same dispatch as a user tap.
        if (viewParam.isAutoDownload() && mInstallView != null) {
            mInstallView.setClickable(true);
            mInstallView.performClick();
        }
    }

    // 静默下载
    private void autoDownloadByPushPreWithWifi() {
        // 入口来源是推送弹框
        if (mFromPath == DETAIL_PUSH_NOTIFICATION) {
            // Silent download needs all three conditions: entry from the push popup, the push
            // preference equal to 1, and a network state of 3. mFromPath is reset before the tap.
            if (PushPreferences.getPushSingleAppPca() == 1) {
                int netWorkType = ConnectionChangedReceiver.getNetworkState(AppDetailActivity.this);
                if (netWorkType == 3) {
                    mFromPath = DETAIL_DEFAULT;
                    // Only the -3, -2 and 1 types tap the button; an app that is already
                    // downloading or installed is left alone.
                    switch (currentListBean.getDownLoadType()) {
                        case -3:
                        case -2:
                        case 1:
                            if (mInstallView != null) {
                                mInstallView.setClickable(true);
                                mInstallView.performClick();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Always resets the static entry path, so it never carries over to the next detail screen.
        mFromPath = DETAIL_DEFAULT;
    }

    private void whetherDownLoad() {
        CheckStatues();
    }

    /**
     * Parses the kind id: 0 hides the badge, and 1 or 2 show their own badge. Other numbers leave
     * the visibility unchanged, and a non-numeric id throws NumberFormatException from
     * Integer.parseInt.
     */
    private void setAppKindImg() {
        if (appBean != null) {
            if (!StringUtil.isBlank(appBean.getmAppKindId())) {
                switch (Integer.parseInt(appBean.getmAppKindId())) {
                    case APP_KIND_DEF:
                        mAppKindImg.setVisibility(View.GONE);
                        break;
                    case APP_KIND_CHINESE_LOCALIZATION:
                        mAppKindImg.setVisibility(View.VISIBLE);
                        mAppKindImg.setBackgroundResource(DrawableRes.kind_chinese_localization);
                        break;
                    case APP_KIND_CRACK:
                        mAppKindImg.setVisibility(View.VISIBLE);
                        mAppKindImg.setBackgroundResource(DrawableRes.kind_crack);
                        break;
                }
            } else {
                mAppKindImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Central redraw of the action area from currentListBean: it resets defaults, picks a layout
     * per download type, sets the warning icon, then fills the progress text and bar for either
     * the incremental or the full-download case.
     */
    private void CheckStatues() {
        // Defaults are reset on every call so labels and speed from a previous state do not
        // linger.
        mAppSize.setVisibility(View.GONE);
        mInstallStr2.setVisibility(View.GONE);
        mInstallStr3.setVisibility(View.GONE);
        TV_installed_per.setVisibility(View.INVISIBLE);
        layout_Button.setClickable(true);
        // Type 3 means openable: it shows the open label on the main button and hides the progress
        // area.
        if (currentListBean.getDownLoadType() == 3) {

            mInstallStr1.setText(getString(StringRes.open_app));
            mInstallView.setBackgroundResource(DrawableRes.install_button_bg);
            layout_Install.setVisibility(View.GONE);
            mInstallView.setVisibility(View.VISIBLE);

        } else
            if (currentListBean.getDownLoadType() == 1 || currentListBean.getDownLoadType() == -3) {

                // Types 1 and -3 are both drawn as paused, with the paused hint in place of the
                // speed.
                TV_install_statue.setText(getString(StringRes.download_paused));
                mInstallView.setBackgroundResource(DrawableRes.install_button_bg);
                layout_Install.setVisibility(View.VISIBLE);
                mInstallView.setVisibility(View.GONE);
                IV_install.setImageResource(DrawableRes.icon_paused);

                TV_installed_per.setText(StringRes.download_paused_hint);
                TV_installed_per.setVisibility(View.VISIBLE);

            } else
                if (currentListBean.getDownLoadType() == -1) {

                    // Type -1 is waiting; the in-progress button is made unclickable so a tap
                    // cannot cancel or resume it.
                    TV_install_statue.setText(getString(StringRes.download_waiting));
                    layout_Install.setVisibility(View.VISIBLE);
                    IV_install.setImageResource(DrawableRes.icon_waiting);
                    mInstallView.setVisibility(View.GONE);
                    layout_Button.setClickable(false);

                } else
                    if (currentListBean.getDownLoadType() == -2) {
                        // Type -2 shows the upgrade or free-download label. For incremental
                        // upgrades with a patch size, the label is split in three; size "20" and
                        // patch "5" give "incremental（", "20M" and "  5M）".
                        if (currentListBean.isUpgradeListbean()) {

                            if (currentListBean.getSignatureType() == APP_INCREMENTAL_UPGTADE) {
                                if (StringUtil.isBlank(patchSize)) {
                                    mInstallStr1.setText(getString(StringRes.incremental_upgrade));
                                } else {
                                    mInstallStr1.setText(getString(StringRes.incremental_upgrade) + "（");
                                    mInstallStr2.setText(size + "M");
                                    mInstallStr3.setText("  " + patchSize + "M）");
                                    mAppSize.setVisibility(View.VISIBLE);
                                    mInstallStr2.setVisibility(View.VISIBLE);
                                    mInstallStr3.setVisibility(View.VISIBLE);
                                }
                            } else if (StringUtil.isBlank(size)) {
                                mInstallStr1.setText(getString(StringRes.upgrade_app));
                            } else {
                                mInstallStr1.setText(getString(StringRes.upgrade_app) + "（" + size
                                        + "M）");
                            }
                            mInstallView.setBackgroundResource(DrawableRes.install_button_bg);
                        } else {
                            if (StringUtil.isBlank(size)) {
                                mInstallStr1.setText(getString(StringRes.free_download));

                            } else {
                                mInstallStr1.setText(getString(StringRes.free_download) + "（" + size
                                        + "M）");
                            }
                            mInstallView.setBackgroundResource(DrawableRes.install_button_bg);
                        }
                        layout_Install.setVisibility(View.GONE);
                        mInstallView.setVisibility(View.VISIBLE);
                    } else
                        // 下载中
                        if (currentListBean.getDownLoadType() == 0) {
                            // Type 0 is downloading: it shows the downloading icon and the live
                            // speed.
                            TV_install_statue.setText(StringRes.downloading);
                            layout_Install.setVisibility(View.VISIBLE);
                            mInstallView.setVisibility(View.GONE);
                            IV_install.setImageResource(DrawableRes.icon_downloading);
                            showAppDownloadRate();
                        } else
                            if (currentListBean.getDownLoadType() == 2) {
                                // Type 2 is downloaded: it shows the install label with the bean's
                                // full size.
                                mInstallStr1.setText(getString(StringRes.install_app) + "（"
                                        + appBean.getSize() + "M）");
                                mInstallView.setBackgroundResource(DrawableRes.install_button_bg);
                                layout_Install.setVisibility(View.GONE);
                                mInstallView.setVisibility(View.VISIBLE);
                            } else if (currentListBean.getDownLoadType() == 8) {
                                // Type 8 is installing: the label has no button background.
                                mInstallView.setBackgroundDrawable(null);
                                mInstallStr1.setText(StringRes.installing);
                                layout_Install.setVisibility(View.GONE);
                                mInstallView.setVisibility(View.VISIBLE);
                            } else if (currentListBean.getDownLoadType() == 7) {
                                // Type 7 is drawn like 2 and then rewritten to 2, so the next
                                // redraw and the main button's click both treat it as ready to
                                // install.
                                mInstallView.setBackgroundResource(DrawableRes.install_button_bg);
                                mInstallStr1.setText(getString(StringRes.install_app) + "（"
                                        + appBean.getSize() + "M）");
                                layout_Install.setVisibility(View.GONE);
                                mInstallView.setVisibility(View.VISIBLE);

                                currentListBean.setDownLoadType(2);
                            }

        // 首先是更新类型，其次是签名不一致类型；其次是下载状态
        if (currentListBean.isUpgradeListbean()
                && (currentListBean.getSignatureType() == 1 || currentListBean
                        .getSignatureType() == 2)
                && (currentListBean.getDownLoadType() == -2 || currentListBean
                        .getDownLoadType() == 2)) {
            // Shown only for upgrades whose signature type is 1 or 2 and whose type is -2 or 2.
            notifyIcon.setVisibility(View.VISIBLE);
        } else {
            notifyIcon.setVisibility(View.GONE);
        }

        // Each redraw restores the cancel label and re-enables both buttons.
        mCancelText.setText(StringRes.cancel_download);
        layout_cancel.setEnabled(true);
        layout_Button.setEnabled(true);
        // Incremental upgrades start the bar at the firstPercent baseline; setCurrentProgress then
        // adds the patch's share of the progress.
        if (currentListBean.getSignatureType() == APP_INCREMENTAL_UPGTADE) {
            try {
                // The patch size is drawn in green through Html; any exception is logged and the
                // old text stays.
                mAppIncrementalSizeTextView.setText(Html.fromHtml("<font color=#60ad1c>"
                        + currentListBean.getPatchSize2() + "M"));
            } catch (Exception e) {
                Logger.error("AppDetailActivity", e);
            }
            mAppOriginalSizeTextView.setText(currentListBean.getSize() + "M");
            firstPercent = (int) (((currentListBean.getSize() - currentListBean.getPatchSize2()) / currentListBean
                    .getSize()) * 100.0);
            customProgressBarByNum.setProgress(firstPercent);
            setCurrentProgress();

            if (currentListBean.getDownLoadType() == 1) {
                // Paused incremental percent: baseline + progress * patch / size, rounded to two
                // decimals. Size 20, patch 5.0 and progress 40 give 75 + 40 * 0.25 = 85.0.
                double value = ((currentListBean.getSize() - currentListBean.getPatchSize2()) / currentListBean
                        .getSize())
                        * 100.0
                        + currentListBean.getTempprogressdata()
                        * ((currentListBean.getPatchSize2() / currentListBean.getSize()));
                value = Math.round(value * 100.0) / 100.0;
                TV_installed.showText(value + "%");
            } else {
                TV_installed.showText(currentListBean.getPatchCurSize() + "M/"
                        + currentListBean.getPatchSize2() + "M");
            }
        } else {
            // Full downloads show a percent while paused and "cur/total" sizes otherwise. The bar
            // is zeroed, then its target and secondary start are both set to percent * 10, so 40%
            // becomes 400.
            TV_installed.setVisibility(View.VISIBLE);
            if (currentListBean.getDownLoadType() == 1) {
                TV_installed.showText(currentListBean.getTempprogressdata() + "%");
            } else {
                TV_installed.showText(currentListBean.getCurSize() + "M/"
                        + currentListBean.getSize() + "M");
            }
            mIncrementalLayout.setVisibility(View.GONE);
            customProgressBarByNum.setProgress(0);
            // Animates the size text from the current to the total size using the format set in
            // init.
            TV_installed.animateTo((float) currentListBean.getCurSize(),
                    (float) currentListBean.getSize());
            int percent = currentListBean.getTempprogressdata();
            setCurProgressSize(percent * 10);
            customProgressBarByNum.setSecondaryStart(percent * 10);
            setProgressStatus();
        }

        // For this one fixed package name the main button is made unclickable and its labels are
        // greyed.
        if (StringUtil.isEqual(currentListBean.getPkname(), "com.drarivik.ShouJiKongService")) {
            mInstallView.setClickable(false);
            mInstallStr1.setTextColor(getResources().getColor(ColorRes.disabled_text));
            mInstallStr2.setTextColor(getResources().getColor(ColorRes.disabled_text));
            mInstallStr3.setTextColor(getResources().getColor(ColorRes.disabled_text));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "on Pause!");
        // Drops pending image requests from this screen while it is not visible.
        FaceImageManager.getInstance().cancelPendingRequests();
    }

    /**
     * Copies the bound bean into the views, rebuilds the screenshots and tags, redraws the action
     * area, shows the body and defers the text refresh to after layout.
     */
    private void setViewContent() {
        // The logo is fetched here only when the parameters gave no icon cache type (-1) or
        // initAppBaseInfo found no cached bitmap.
        if (viewParam.getIconCacheType() == -1 || isLoadingPic) {
            loadLogoImage(mAppLogo,
                    BitmapUtils.buildThumbnailUrl(appBean.getLogoUrl(), appBean.getLogoThUrls()),
                    appBean);
        }
        setAppKindImg();
        String showName = appBean.getName();

        // Names are shortened only when the kind badge is visible. A 12-character name keeps its
        // first 10 characters plus "...".
        if (mAppKindImg.getVisibility() == View.VISIBLE && !StringUtil.isBlank(showName)
                && showName.length() > MAX_NAME_LENGTH) {
            showName = showName.substring(0, MAX_NAME_LENGTH) + "...";
        }

        mAppName.setText(showName);
        mAppDownRank.setText(CountFormatter.formatDownloadCount(
                getApplicationContext(), appBean.getDownloadRankInt(), 0)
                + getResources().getString(StringRes.download_count_suffix));

        // The gallery is rebuilt only when screenshots exist; the holder is emptied first so a
        // second bind does not duplicate thumbnails.
        if (appBean.getStrImageUrls() != null && appBean.getStrImageUrls().length > 0) {
            linearLayout.removeAllViews();
            imagePreviewScrollView = new ScreenshotGallery(linearLayout, this, appBean);
            imagePreviewScrollView.addThumbnails();
        }
        // 是否是官方的 显隐设置
        if (!appBean.isOfficial()) {
            mOfficialTitle.setVisibility(View.GONE);
            mAppOfficialLogo.setVisibility(View.GONE);
        } else {
            mOfficialTitle.setVisibility(View.VISIBLE);
            mOfficialTitle.setText(StringRes.official);
            mAppOfficialLogo.setVisibility(View.VISIBLE);
        }

        // Only the non-checked case changes the text; otherwise the layout's text stays.
        if (!appBean.isSecurity()) {
            mSecurityTitle.setText(getString(StringRes.not_security_checked));
        }

        // 广告 说明
        String adType = appBean.getAdType(this);
        // The ad type text is compared with the two known strings; any other text keeps the logo
        // image set in the layout.
        mAdTypeTitle.setText(adType);
        if (adType.equals(getString(StringRes.ad_type_free))) {
            mAdTypeLogo.setImageResource(DrawableRes.ad_free_logo);
        } else if (adType.equals(getString(StringRes.ad_type_ads))) {
            mAdTypeLogo.setImageResource(DrawableRes.ad_logo);
        }

        scrollview.setVerticalScrollBarEnabled(false);
        scrollview.setFadingEdgeLength(0);
        mAppVersion.setText(" " + appBean.getVersion());
        mAppUpdateTime.setText(" " + appBean.getLastUpdateTime());
        mAppSizeTextView.setText(appBean.getSize() + "M");

        updateInfoPaddingBottom = (int) getResources().getDimension(DimenRes.update_info_padding_bottom);

        setRecommenTips();

        setAppTag();

        setAppDescribeText();

        setUpdateInfoText();

        whetherDownLoad();

        detail_body.setVisibility(View.VISIBLE);
        install_btn_bkd.setVisibility(View.VISIBLE);

        // 1440以上的物理分辨率才使用此段代码
        if (UiUtil.getScreenWidth() >= 1440) {
            // Screens at least 1440 px wide get a 200 px install bar.
            ViewGroup.LayoutParams layoutParams = install_btn_bkd.getLayoutParams();
            layoutParams.height = mInstallAreaHIn1440;
            install_btn_bkd.setLayoutParams(layoutParams);

        }
        downloading_view.setVisibility(View.INVISIBLE);

        // Case 3 posts both text setters to run after the views are laid out.
        handleMessage(3, null);
    }

    /**
     * Superman entries get "|i2" or "|i1" appended, depending on AppConfig.resolveDataSource(); a
     * path "a|b" becomes, for example, "a|b|i1". Otherwise the path is returned unchanged.
     */
    final String buildPathTab2(String tab2) {
        boolean isSuperman = (null == viewParam || (!viewParam.isSuperman())) ? false : true;
        String superman = (!isSuperman) ? tab2 : tab2 + "|"
                + (AppConfig.resolveDataSource() ? "i2" : "i1");
        return superman;
    }

    private void setRecommenTips() {

        // An empty short description hides the whole tips row.
        if (TextUtils.isEmpty(appBean.getShortDesc())) {
            mRecommendTipsLayout.setVisibility(View.GONE);
        } else {
            mRecommendTipsLayout.setVisibility(View.VISIBLE);
            mRecommendTipsTextView.setText(appBean.getShortDesc());
        }

    }

    /**
     * Descriptions containing HTML tags are parsed and flattened with toString(), so markup is
     * dropped; a parse exception is logged and the old text stays.
     */
    private void setAppDescribeText() {
        // 应用描述是否包含html标签
        if (StringUtil.containsHtmlTag(appBean.getDescription())) {
            try {
                mAppDescribe.setText(Html.fromHtml(appBean.getDescription()).toString().trim());
            } catch (Exception e) {
                Logger.error("AppDetailActivity", e);
            }
        } else {
            mAppDescribe.setText(appBean.getDescription().trim());
        }
    }

    /**
     * Empty update info shows the "no update info" text and hides the "more" arrow. Otherwise
     * newlines become <br> before Html.fromHtml, so the line breaks survive.
     */
    private void setUpdateInfoText() {
        if (appBean.getUpdateInfo().equals("")) {
            mUpdateInfo.setText(StringRes.no_update_info);
            // 添加按钮设置隐藏
            mAppVersionUnfoldDescriptionText.setVisibility(View.GONE);
        } else {
            mUpdateInfo.setText(Html.fromHtml(StringUtil.newlineToBr(appBean.getUpdateInfo())));
        }
    }

    // 请求应用详情数据
    final void sendHttpData(boolean bShowLoading) {
        // bShowLoading only changes the no-network delay: 500 ms when called from retry and 0 on
        // the first load. With a network, command 1 is sent with the app id as "id", and the
        // answer arrives in onResult.
        mLoadingView.setVisibility(View.VISIBLE);
        if (NetworkUtils.isNetworkAvailable(this)) {
            downloading_view.setVisibility(View.VISIBLE);

            mRetryView.hide();

            int appid = viewParam.getAppId();

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("id", appid);

            AppManager.getInstance().loadImageWithParams(this.getViewId(), this,
                    1, params);

        } else {
            // Without a network, the body and install areas are hidden behind the no-network retry
            // view.
            long delay = bShowLoading ? 500 : 0;
            mRetryView.showDelayed(RetryView.RetryViewType.NoNetwork, delay);
            detail_body.setVisibility(View.INVISIBLE);
            layout_Install.setVisibility(View.GONE);
            install_btn_bkd.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores results after destroy, hides the loading view and routes by command: 1 for the
     * detail data and 28 for related apps.
     */
    @Override
    public void onResult(int rspId, final int commandId, Response response) {
        if (isDesdroy()) {
            return;
        }

        mLoadingView.setVisibility(View.GONE);
        if (response.getCode() == Response.ResponseCode.Succeed
                && response.getData() != null) {
            // A successful detail response marks the data as loaded and binds it.
            if (commandId == 1) {
                getDataStatus = GET_DATA_SECCEED;
                handleMessage(0, response.getData());

            } else if (commandId == 28) {
                // Any payload that is not an ArrayList counts as empty, just like a failed
                // request.
                Object data = response.getData();
                ArrayList<AppInfo> list = null;
                if (data instanceof ArrayList) {
                    list = (ArrayList<AppInfo>) data;
                }
                if (list != null && list.size() > 0) {
                    handleRecmdAppMsg(0, list);
                } else {
                    handleRecmdAppMsg(1, null);
                }
            }
        } else {
            // A failed detail request shows the no-data retry view; a failed related-app request
            // does nothing visible.
            if (commandId == 1) {
                handleMessage(1, null);
            } else if (commandId == 28) {
                handleRecmdAppMsg(1, null);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the parameters under the key onCreate reads when super.viewParam is missing.
        outState.putSerializable("viewParam", this.viewParam);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStateChange(int oldState, int newState, int arg1, long oldId, long newId) {
    }

    /**
     * Code 0 starts a scanner thread over the received list; code 1 does nothing, so the grid
     * stays hidden.
     */
    private void handleRecmdAppMsg(final int what, final ArrayList<AppInfo> list) {
        switch (what) {
            case 0:
                mHandleRecmdAppThread = new
                        InstalledAppScanner(list, this, this);
                mHandleRecmdAppThread.start();
                break;
            default:
                break;
        }
    }

    /**
     * Internal dispatch: 0 binds an AppBean2, 1 shows the no-data error state, 3 defers the text
     * refresh, and other codes are ignored.
     */
    private void handleMessage(final int what, final Object appBean1) {
        switch (what) {
            case 0:
                if (appBean1 != null) {
                    bindData((AppBean2) appBean1);
                }
                break;
            case 1:
                mRetryView.show(RetryView.RetryViewType.NoData);
                detail_body.setVisibility(View.INVISIBLE);
                mInstallView.setVisibility(View.GONE);
                layout_Install.setVisibility(View.GONE);
                install_btn_bkd.setVisibility(View.GONE);
                break;
            case 3:
                mAppDescribe.post(new Runnable() {
                    @Override
                    public void run() {
                        setAppDescribeText();
                    }
                });
                mUpdateInfo.post(new Runnable() {
                    @Override
                    public void run() {
                        setUpdateInfoText();
                    }
                });
                break;
            default:
                break;
        }
    }

    // 绑定app数据
    private void bindData(AppBean2 bean) {
        // Takes the bean, fills currentListBean from it, decides the installed, upgrade or
        // download state, applies any stored download row, then renders, requests related apps and
        // posts auto-download.
        appBean = bean;

        // The adapter gets the app name only when it has none yet.
        if (mRmdAdpter.getAppName() == null && appBean != null && appBean.getName() != null) {
            mRmdAdpter.setAppName(appBean.getName());
        }

        // 设置APP ID
        appBean.setAppId(appId);
        // The screen's id and display mode override whatever the response carried.
        appBean.setDisplayMode(mAppCatalog);

        currentListBean.setId(appId);

        if (catalog >= 0) {
            currentListBean.setCatalog(catalog);
        }

        currentListBean.setName(appBean.getName());
        // Appends the app name to the last path tab, e.g. "Detail(1)" becomes "Detail(1)(Name)".
        if (mMapPath != null) {
            mMapPath.getLastTab().setName(mMapPath.getLastTab().getName() + "(" + appBean.getName() + ")");
        }
        currentListBean.setPkname(appBean.getPkname());

        currentListBean.setMarketname(appBean.getMarkNameByStr());
        currentListBean.setSignatureSha1(appBean.getSignatureSha1());
        currentListBean.setOfficialSigSha1(appBean.getOfficialSigSha1());
        currentListBean.setDownloadUrl(appBean.getDownloadUrl());
        currentListBean.setVersion(appBean.getVersion());
        currentListBean.setVersioncode(appBean.getVersionCode());
        currentListBean.setmMinsdkVersion((short) appBean.getMinsdkversion());
        currentListBean.setLastUpdateTime(appBean.getLastUpdateTime());
        currentListBean.setSubCatalog(appBean.getSubCatalog());

        if (mMapPath != null) {
            currentListBean.setPath(buildPathTab2(mMapPath.getPath()));
            currentListBean.setTab1(mMapPath.getTab1());
        }
        currentListBean.setPosition(viewParam.getPosition());

        Logger.debug(TAG, "appBean.getLogoUrl():" + appBean.getLogoUrl());
        currentListBean.setLogoUrl(appBean.getLogoUrl());
        currentListBean.setLogoThUrls(appBean.getLogoThUrls());
        currentListBean.setmMarketAppId(appBean.getmMarketAppId());

        // With the same signature, the app counts as installed (3) when the installed versionCode
        // is higher; on equal codes it also needs an empty version name or an offered name that
        // sorts at or before the installed one. Otherwise it is an upgrade with signature type 0.
        // Installed 12 "1.2" against offered 12 "1.3" is an upgrade.
        if (AppUpgradeManager2.getInstance().hasApp(currentListBean.getPkname())) {
            AppInfo bean3 = AppUpgradeManager2.getInstance().getApp(currentListBean.getPkname());
            if (bean3 != null && bean3.getSignatureSha1() != null) {

                if (bean3.getSignatureSha1().equals(currentListBean.getSignatureSha1())) {

                    if (bean3.getVersioncode() >= currentListBean.getVersioncode()
                            && (bean3.getVersioncode() != currentListBean.getVersioncode()
                            || TextUtils.isEmpty(currentListBean.getVersion())
                            || TextUtils.isEmpty(bean3.getVersion())
                            || currentListBean.getVersion().compareTo(bean3.getVersion()) <= 0)) {
                        currentListBean.setDownLoadType(3);
                        currentListBean.setUpgradeListbean(false);
                    } else {
                        currentListBean.setUpgradeListbean(true);
                        currentListBean.setSignatureType(0);
                        AppUpgradeManager2.getInstance().syncAppFromCache(currentListBean);
                    }
                } else if (!bean3.getIsSysApp() && currentListBean.getCatalog() != 2
                        && currentListBean.getVersioncode() > bean3.getVersioncode()) {
                    currentListBean.setUpgradeListbean(true);
                    currentListBean.setSignatureType(1);
                    if (currentListBean.getSignatureSha1() != null
                            && currentListBean.getSignatureSha1().equals(
                            currentListBean.getOfficialSigSha1()))
                        currentListBean.setSignatureType(2);
                } else {
                    currentListBean.setSignatureType(3);
                    currentListBean.setDownLoadType(3);
                    currentListBean.setUpgradeListbean(false);
                }
            }
        }

        // Stored download rows override the state. A finished row (3) for an upgrade resets to -2
        // with progress 0. Otherwise the row's state and progress are copied, but an installing
        // (8) parameter keeps 8. The loop does not stop, so the last matching row wins.
        ArrayList<DownloadInfo> DownloadInfoList = (ArrayList<DownloadInfo>) DbInvokeManager
                .getInstance().runSql(
                        "DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY,
                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

        if (DownloadInfoList != null) {
            for (int i = 0; i < DownloadInfoList.size(); i++) {
                DownloadInfo downbean = DownloadInfoList.get(i);
                if (currentListBean.getId() == downbean.getAppid()) {
                    if (downbean.getDownloadstate() == 3 && currentListBean.isUpgradeListbean()) {
                        currentListBean.setDownLoadType(-2);
                        currentListBean.setTempprogressdata(0);
                    } else {
                        currentListBean.setDownLoadType(downbean.getDownloadstate());

                        if (viewParam.getDownloadType() == 8) {
                            currentListBean.setDownLoadType(8);
                        }
                        currentListBean.setTempprogressdata(downbean.getProgress());
                    }

                }
            }
        }

        // The report for downloads started from this screen uses the entry's area and contents
        // with the download site index.
        ReportData report = new ReportData();
        report.setArea(viewParam.getArea());
        report.setContent1(viewParam.getContent1());
        report.setContent2(viewParam.getContent2());
        report.setApppage(viewParam.getAppName());
        report.setSite(SITE_DOWNLOAD_INDEX);
        currentListBean.setReportData(report);

        KInfocHelper.reportAppClick(currentListBean, mMapPath);

        // The size must be set before setViewContent and CheckStatues, which read it.
        currentListBean.setSize(appBean.getsizeInt());

        // 设置View中的内容
        setViewContent();
        // Replaces the list-level size strings with the detail values before the redraw.
        changeAppSize(appBean.getSize() + "", currentListBean.getPatchSize2() + "");
        CheckStatues();

        // 请求相关推荐app
        sendRcmdAppRequest();

        // Queues the auto-download check; mTryAutoDownLoad keeps it from running twice alongside
        // onResume's message.
        Message msg = new Message();
        msg.what = WHAT_AUTODOWNLOAD;
        UiInstance.getInstance().sendMessage(msg, this);

        loadShareData();
    }

    /**
     * The share URL is built from the app id, and an empty short description falls back to the
     * default text.
     */
    private void loadShareData() {
        mShareUrl = String.format(SHARE_URL, appBean.getAppId());
        mShareTitle = getResources().getString(StringRes.share_title,
                appBean.getName());
        mShareDescription = appBean.getShortDesc();
        if (mShareDescription == null || mShareDescription.isEmpty()) {
            mShareDescription = getResources().getString(StringRes.share_default_description);
        }
    }

    /**
     * Unregisters from the download broadcast and upgrade callbacks, releases the adapter,
     * detaches mDownloadListener if it is still the task and unregisters the WeChat API.
     */
    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "before-->Destory");
        super.onDestroy();
        if (mRmdAdpter != null) {
            mRmdAdpter.release();
        }
        DownloadAppReceiver.unRegObserver(this);
        AppUpgradeManager2.getInstance().removeListener(this);
        // Only clears the task when it is still this screen's listener, so a task another screen
        // has set is kept.
        if (mDownloadInfo != null && mDownloadInfo.getDownloadTask() == mDownloadListener) {
            mDownloadInfo.setDownloadTask(null);
        }

        mWxApi.unregisterApp();
        Logger.debug(TAG, "after-->Destory");
    }

    /**
     * Loads the logo from cache or network. Null or empty input returns early, and net types 1 or
     * 2 with image display off show the no-image icon.
     */
    private void loadLogoImage(final AppIconImageView iconView, final String downUrl,
            final AppBean2 appDetail2) {
        if (iconView == null || TextUtils.isEmpty(downUrl) || appDetail2 == null) {
            return;
        }
        // 2G/3G下且未开启图片显示时不加载图片
        if (!AppConfig.isImgDisplayEnabled()
                && (ConnectionChangedReceiver.APP_NETTYPE == 1 || ConnectionChangedReceiver.APP_NETTYPE == 2)) {
            iconView.setImageResource(DrawableRes.icon_no_image);
            Logger.debug(TAG, "net is 2g or 3g ,don't load image!");
            return;
        } else {
            // The expected id is set before loading; a cache hit is applied at once, and a miss
            // shows the default icon while AppIconLoadListener receives the network result.
            iconView.setExpectedId(appDetail2.getAppId());
            AppIconLoadListener listener = new AppIconLoadListener(this, iconView, appDetail2);
            CachedBitmap bitmap = ImageLoader.getInstance().loadImageByNumber(getViewId(),
                    downUrl,
                    appDetail2.getAppId(), 1, listener, true);

            if (bitmap == null || bitmap.isRecycled()) {
                Logger.debug(TAG, "load in network ,set default icon!");
                iconView.setImageResource(DrawableRes.icon_default);
            } else {
                Logger.debug(TAG, "load in cache!");
                iconView.applyImage(appDetail2.getAppId(), bitmap, this.getViewId());
            }
        }

    }

    /**
     * Below the header height the title shows the app name. Within the header, under 1/6 shows the
     * screen title and over 5/6 shows the name, and the band between leaves the title as it is.
     * The alpha is (h - y) / h * 255, so h 600 and y 150 give 191.
     */
    @Override
    public void onScrollChanged(ScrollView scrollview, int x, int y, int oldx, int oldy) {
        mHeadViewHeight = mAppDetailHeadLayout.getHeight();
        if (y >= 0) {
            if (y > mHeadViewHeight) {
                mDetailTitleView.setTitle(currentListBean.getName());
            } else {
                if (y < mHeadViewHeight / 6) {
                    mDetailTitleView.setTitle(getResources().getString(StringRes.app_detail_title));
                } else if (y > mHeadViewHeight * 5 / 6) {
                    mDetailTitleView.setTitle(currentListBean.getName());
                }

                double percent = (mHeadViewHeight - y) * 1d / mHeadViewHeight;

                int alpha = (int) (percent * 255);
                mAppDetailHeadLayout.getBackground().setAlpha(alpha);
                mAppLogo.setAlpha(alpha);
            }
        }
    }

    @Override
    public void startPopupwindow(IAnimationPosParam icon, AnimationCallback back) {
        // Shows the tab popup anchored on the body and flies the icon image; it does nothing
        // before the body exists or without an icon.
        if (detail_body != null && null != icon) {
            TabPopupMenu.show(detail_body, AppDetailActivity.this, this);
            new FlyAnimator(mAnimationImage).startFly(icon, back);
        }
    }

    /**
     * Font height as the ceiling of descent minus top, plus 2 px.
     */
    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    /**
     * Broadcast progress for any app, applied only while the UI is in the foreground. The current
     * app is matched by id or package. Then each related app matched by id (not -1) or package is
     * updated, and the append view is rebound.
     */
    @Override
    public void progressListener(int progress, String pkname, int appid, int state) {
        if (UiInstance.getInstance().isForeground()) {
            if (currentListBean.getId() == appid
                    || (!TextUtils.isEmpty(pkname) && currentListBean.getPkname().equals(pkname))) {
                currentListBean.setTempprogressdata(progress);
                currentListBean.setDownLoadType(state);
                // An upgrade reported back as not started (-2) whose package is not installed
                // becomes a plain download with signature type -1.
                if (currentListBean.isUpgradeListbean()
                        && state == -2
                        && !isHasInstalled(currentListBean.getPkname())) {
                    currentListBean.setUpgradeListbean(false);
                    currentListBean.setSignatureType(-1);
                }

                if (state == 3 && AppConfig.isGetRoot()) {
                    BasicActivity
                            .showToast(
                                    getString(StringRes.install_success_toast,
                                            currentListBean.getName()), Toast.LENGTH_SHORT);
                }

                CheckStatues();
                // Waiting or downloading states re-attach the listener to the download record that
                // now exists.
                if (state == -1 || state == 0) {
                    doBandUI();
                }
            }
            if (mRcmListAppBeans != null) {
                // 根据id和包名两个判断
                for (AppInfo appinfo : mRcmListAppBeans) {
                    if (appinfo != null
                            && ((appinfo != null && appid != -1 && appinfo.getId() == appid) || (pkname != null && pkname
                            .length() > 0 && pkname.equals(appinfo.getPkname())))) {
                        appinfo.setTempprogressdata(progress);
                        appinfo.setDownLoadType(state);
                        // On install (3) a related app's versionCode is raised to the installed
                        // one, so it is not offered as an upgrade; the loop then continues with
                        // the next app.
                        if (state == 3) {
                            int versionCode = UiUtil.getVersionCode(appinfo.getPkname(),
                                    DaemonApplication.mContext);
                            if (appinfo.getVersioncode() < versionCode) {
                                appinfo.setVersioncode(versionCode);
                            }
                            if (AppConfig.isGetRoot()) {
                                BasicActivity.showToast(
                                        getString(StringRes.install_success_toast,
                                                appinfo.getName()), Toast.LENGTH_SHORT);
                            }
                            continue;
                        }
                        // For -2, an installed versionCode equal to the offered one marks the app
                        // installed. A missing package (-1) with a positive offered code resets it
                        // to a plain download.
                        if (state == -2) {
                            int versionCode = UiUtil.getVersionCode(appinfo.getPkname(),
                                    DaemonApplication.mContext);
                            if (appinfo.getVersioncode() == versionCode) {
                                appinfo.setUpgradeListbean(false);
                                appinfo.setDownLoadType(3);
                                continue;
                            }
                            if (versionCode == -1 && appinfo.getVersioncode() > 0) {
                                appinfo.setUpgradeListbean(false);
                                appinfo.setDownLoadType(-2);
                                appinfo.setSignatureType(-1);
                            }
                        }
                    }
                }

                if (mAppendView != null) {
                    PathTracker path = null;
                    if (mMapPath != null) {
                        path = mMapPath.copyOf(mMapPath);
                    }
                    mAppendView.bindChildren(mRcmListAppBeans, this.appBean.getName(), this, path);
                }
            }
        }
    }

    /**
     * Scans every installed package for an exact name match; it returns false when none matches.
     */
    private Boolean isHasInstalled(String pkname) {
        Boolean isHasInstalled = false;
        PackageManager packageManager = DaemonApplication.mContext.getPackageManager();
        List<PackageInfo> packages = packageManager
                .getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(pkname)) {
                isHasInstalled = true;
                break;
            }
        }
        return isHasInstalled;
    }

    /**
     * Looks up the running download for appId and makes mDownloadListener its task; with no
     * download, mDownloadInfo stays null.
     */
    private void doBandUI() {
        mDownloadInfo = null;
        mDownloadInfo = DownloadManager.getInstance().findDownloadingApp(appId);
        if (mDownloadInfo != null) {
            mDownloadInfo.setDownloadTask(mDownloadListener);
        }
    }

    /**
     * Target = (int)(firstPercent + progress * patch / size) * 10; 75 + 40 * 0.25 gives 85, which
     * becomes 850.
     */
    public void setCurrentProgress() {
        setCurProgressSize((int) (firstPercent + currentListBean.getTempprogressdata()
                * ((currentListBean.getPatchSize2() / currentListBean.getSize()))) * 10);

        setProgressStatus();
    }

    /**
     * Paused (1) uses the paused drawable; every other type uses the downloading drawable.
     */
    private void setProgressStatus() {
        if (currentListBean.getDownLoadType() == 1) {
            customProgressBarByNum
                    .setProgressDrawable(getResources().getDrawable(DrawableRes.progress_paused));
        } else {
            customProgressBarByNum
                    .setProgressDrawable(getResources().getDrawable(DrawableRes.progress_downloading));
        }
    }

    /**
     * Sets the speed for the current id, or -1 when there is no bean. When the status already
     * reads the downloading string, it re-applies the downloading layout and makes the button
     * clickable again.
     */
    final void showAppDownloadRate() {
        TV_installed_per.setText(DownloadManager.getInstance().getDownloadSpeed(
                currentListBean == null ? -1 : currentListBean.getId()));
        TV_installed_per.setVisibility(View.VISIBLE);

        if (mStopStr != null && TV_install_statue.getText().equals(mStopStr)) {
            TV_install_statue.setText(StringRes.downloading);
            layout_Install.setVisibility(View.VISIBLE);
            mInstallView.setVisibility(View.GONE);
            IV_install.setImageResource(DrawableRes.icon_downloading);
            layout_Button.setClickable(true);
        }
    }

    /**
     * Confirmation dialog whose left button starts the download task for the given bean; the other
     * button does nothing.
     */
    final void showNotifyDialog(final AppInfo bean, int msgRES) {
        DialogConfig config = new DialogConfig();
        config.title = AppDetailActivity.this.getString(StringRes.dialog_title);
        config.message = AppDetailActivity.this.getString(msgRES);
        config.positiveText = AppDetailActivity.this.getString(StringRes.dialog_confirm);
        config.negativeText = AppDetailActivity.this.getString(StringRes.dialog_cancel);
        DialogUtil.showCustomDialog(AppDetailActivity.this, config, new DialogClickListener() {
            @Override
            public void onClick(DialogUtil.ClickButton button, Object target, int viewIndex) {
                if (button == DialogUtil.ClickButton.left) {
                    DownloadManager.getInstance().startDownloadTask(AppDetailActivity.this, bean,
                            false, true, null, null, null, true);
                }
            }
        });
    }

    /**
     * One adapter serves as both the grid's adapter and its item-click listener; the grid stays
     * hidden until a non-empty list arrives.
     */
    private void initRcmdDownView() {
        mRcmdAppDivider = findViewById(IdRes.rcmd_app_divider);
        mRcmdBottomStupView = findViewById(IdRes.rcmd_bottom_stub);
        mRcmdAppGridView = (GridView) findViewById(IdRes.rcmd_app_grid);
        mRmdAdpter = new AppDetailListAdapter(this, this, 1, this.getViewId(), mMapPath,
                viewParam != null ? viewParam.getAppName() : null);
        mRcmdAppGridView.setAdapter(mRmdAdpter);
        mRcmdAppGridView.setOnItemClickListener(mRmdAdpter);
        setRcmdAppViewVisibility(View.GONE);
    }

    /**
     * Builds the related-apps popup from the filtered list. The append view is created once, with
     * a report, and the panel is shown with the rcm_show animation only when apps remain.
     */
    private void initDownloadRcmList() {

        mRcmTitleTextView = (TextView) findViewById(IdRes.rcm_title);
        mCloseRcmList = (ImageView) findViewById(IdRes.close_rcm_list);
        rootView = (LinearLayout) findViewById(IdRes.rcm_root_layout);
        // Tapping the blank area outside the list hides the panel.
        findViewById(IdRes.rcm_blank_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                layout_rcm.setVisibility(View.GONE);
                layout_rcm.startAnimation(unfold);
            }
        });
        // 应用推荐过滤
        filterAppRelativeList();
        if (mRcmListAppBeans != null && mRcmListAppBeans.size() > 0) {
            if (mAppendView == null) {

                // The server's recommendation title wins; otherwise the title is formatted with
                // the app name.
                if (TextUtils.isEmpty(appBean.getRcmTitle())) {
                    mRcmTitleTextView.setText(getString(StringRes.rcm_title_format,
                            appBean.getName()));
                } else {
                    mRcmTitleTextView.setText(appBean.getRcmTitle());
                }

                mAppendView = new MyAppendView(this, 1);
                PathTracker path = null;
                if (mMapPath != null) {
                    path = mMapPath.copyOf(mMapPath);
                }
                mAppendView.bindChildren(mRcmListAppBeans, this.appBean.getName(), this, path);
                rootView.addView(mAppendView);

                this.sendTabShow("n", 201, 0,
                        viewParam.getAppName(), "n", "n", 0, 1);
            }

            // 1440以上的物理分辨率才使用此段代码
            if (UiUtil.getScreenWidth() >= 1440) {
                // Screens at least 1440 px wide lift the panel by the 200 px install bar height.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_rcm
                        .getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin,
                        layoutParams.topMargin,
                        layoutParams.rightMargin,
                        mInstallAreaHIn1440);
                layout_rcm.setLayoutParams(layoutParams);
            }

            layout_rcm.setVisibility(View.VISIBLE);
            layout_rcm.startAnimation(fold);
        }

        mCloseRcmList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_rcm.setVisibility(View.GONE);
                layout_rcm.startAnimation(unfold);
            }
        });
    }

    /**
     * 相关推荐未显示时才初始化并显示
     */
    final void showRcmList() {
        // Builds and shows the panel only while it is hidden, so repeated calls do not rebuild it.
        if (layout_rcm != null && View.GONE == layout_rcm.getVisibility()) {
            initDownloadRcmList();
        }
    }

    /**
     * Rebuilds mRcmListAppBeans from the bean's related apps, checks each one's status, removes
     * installed ones and this app itself, then keeps at most four. Seven apps with two installed
     * leave five, trimmed to the first four.
     */
    private void filterAppRelativeList() {

        ArrayList<AppInfo> redlist = new ArrayList<AppInfo>();
        if (appBean != null) {
            redlist = appBean.getRelatedApps();
        }
        if (redlist.size() > 0) {
            // Each related app is checked against the same stored download rows.
            ArrayList<DownloadInfo> DownloadInfoList = (ArrayList<DownloadInfo>) DbInvokeManager
                    .getInstance().runSql(
                            "DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY,
                            "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            if (redlist != null && redlist.size() > 0) {
                if (mRcmListAppBeans.size() > 0) {
                    mRcmListAppBeans.clear();
                }
                for (int i = 0; i < redlist.size(); i++) {
                    AppInfo bean = redlist.get(i);
                    checkAppStatus(DownloadInfoList, bean);
                    mRcmListAppBeans.add(bean);
                }
            }
        }

        if (mRcmListAppBeans != null && mRcmListAppBeans.size() > 0) {
            filterinstalledApp();
        }

        // 最多保留4个推荐应用
        if (mRcmListAppBeans != null && mRcmListAppBeans.size() > 4) {
            // Keeps the first four in their original order.
            ArrayList<AppInfo> allRcmListAppBeans = new ArrayList<AppInfo>();
            if (allRcmListAppBeans.size() > 0) {
                allRcmListAppBeans.clear();
            }

            for (int i = 0; i < 4; i++) {
                allRcmListAppBeans.add(mRcmListAppBeans.get(i));
            }
            if (mRcmListAppBeans.size() > 0) {
                mRcmListAppBeans.clear();
            }
            mRcmListAppBeans.addAll(allRcmListAppBeans);
        }
    }

    /**
     * 去掉已安装的应用和自身应用
     */
    private void filterinstalledApp() {

        // Removes entries that are installed (3) or whose name equals this app's name; the match
        // is by name, not by package.
        ArrayList<AppInfo> alltmp = new ArrayList<AppInfo>();
        for (int j = 0; j < mRcmListAppBeans.size(); j++) {
            AppInfo bean = mRcmListAppBeans.get(j);

            int downLoadType = bean.getDownLoadType();
            String appname_tmp = bean.getName();
            if (3 == downLoadType
                    || appname_tmp.equals(appBean.getName())) {
                alltmp.add(bean);
            }
        }

        mRcmListAppBeans.removeAll(alltmp);

    }

    /**
     * Applies bindData's installed and upgrade rules to a related app, then its stored download
     * row. A finished upgrade row, or a downloaded row (2) whose versionCode differs from the
     * offered one, resets it to -2 with progress 0.
     */
    private void checkAppStatus(ArrayList<DownloadInfo> DownloadInfoList, AppInfo bean) {
        if (bean != null) {
            if (AppUpgradeManager2.getInstance().hasApp(bean.getPkname())) {

                AppInfo appbean = AppUpgradeManager2.getInstance().getApp(bean.getPkname());
                if (appbean != null && appbean.getSignatureSha1() != null) {

                    if (appbean.getSignatureSha1().equals(bean.getSignatureSha1())) {

                        if (appbean.getVersioncode() >= bean.getVersioncode()
                                && (appbean.getVersioncode() != bean.getVersioncode()
                                || TextUtils.isEmpty(bean.getVersion())
                                || TextUtils.isEmpty(appbean.getVersion())
                                || bean.getVersion().compareTo(appbean.getVersion()) <= 0)) {

                            bean.setDownLoadType(3);
                            bean.setUpgradeListbean(false);
                        } else {
                            bean.setUpgradeListbean(true);
                            bean.setSignatureType(0);

                            AppUpgradeManager2.getInstance().syncAppFromCache(bean);
                        }

                    } else if (!appbean.getIsSysApp() && bean.getCatalog() != 2
                            && bean.getVersioncode() > appbean.getVersioncode()) {
                        bean.setUpgradeListbean(true);
                        bean.setSignatureType(1);
                        if (bean.getSignatureSha1() != null
                                && bean.getSignatureSha1().equals(bean.getOfficialSigSha1()))
                            bean.setSignatureType(2);

                    } else {
                        bean.setSignatureType(3);

                        bean.setDownLoadType(3);
                        bean.setUpgradeListbean(false);
                    }

                }
            }

            if (DownloadInfoList != null) {
                for (int i = 0; i < DownloadInfoList.size(); i++) {
                    DownloadInfo downbean = DownloadInfoList.get(i);

                    if (bean.getId() == downbean.getAppid()) {
                        if ((downbean.getDownloadstate() == 3 && bean
                                .isUpgradeListbean())
                                || (downbean.getDownloadstate() == 2 && downbean.versionCode != bean
                                .getVersioncode())) {
                            bean.setDownLoadType(-2);
                            bean.setTempprogressdata(0);
                        } else {

                            bean.setDownLoadType(downbean.getDownloadstate());
                            bean.setTempprogressdata(downbean.getProgress());
                        }
                    }
                }
            }
        }
    }

    /**
     * When showing, screens at least 1440 px tall get a 200 px bottom spacer so the grid is not
     * hidden under the install bar; the divider and grid then take the visibility.
     */
    private void setRcmdAppViewVisibility(final int visibility) {
        // 1440以上的物理分辨率才使用此段代码
        if (visibility == View.VISIBLE && UiUtil.getScreenHeight() >= 1440
                && mRcmdBottomStupView != null) {
            // 相关推荐显示的时候，撑大内容，避免看不到下边的东西
            ViewGroup.LayoutParams layoutParams = mRcmdBottomStupView.getLayoutParams();
            layoutParams.height = mInstallAreaHIn1440;
            mRcmdBottomStupView.setLayoutParams(layoutParams);
        }
        mRcmdAppDivider.setVisibility(visibility);
        mRcmdAppGridView.setVisibility(visibility);
    }

    // 发送相关推荐列表请求
    private void sendRcmdAppRequest() {
        // Command 28 asks for up to 20 related apps for this id and catalog; onResult routes the
        // answer.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", this.appId);
        params.put("catalog", mAppCatalog);
        params.put("rows", GET_RCMD_APP_COUNT);
        AppManager.getInstance().loadImageWithParams(AppDetailActivity.this.getViewId(),
                AppDetailActivity.this,
                28,
                params);
    }

    private void setAppTag() {
        // Without extra items, both tag rows and their frame are hidden.
        if (appBean.getExtraItems() != null && appBean.getExtraItems().size() != 0) {
            mHeadTagLayout.setVisibility(View.VISIBLE);
            mSecondTagLayout.setVisibility(View.GONE);
            mTagFrameLayout.setVisibility(View.VISIBLE);
            addTagDate();
        } else {
            mHeadTagLayout.setVisibility(View.GONE);
            mSecondTagLayout.setVisibility(View.GONE);
            mTagFrameLayout.setVisibility(View.GONE);
        }
    }

    private void addTagDate() {
        // Three or fewer tags hide the "more" arrow. setTag fills indexes 0–5 only, so with eight
        // tags indexes 6 and 7 fall to its default and are not shown.
        int size = appBean.getExtraItems().size();
        if (size <= 3) {
            mUnfoldTagInfoText.setVisibility(View.GONE);
        }
        if (size > 6) {
            appBean.getExtraItems().subList(0, 6);
        }
        for (int i = 0; i < size; i++) {
            setTag(i, appBean.getExtraItems().get(i));
        }
    }

    /**
     * Maps a tag index to its text view, storing the tag object and the shared click listener;
     * indexes above 5 are ignored.
     */
    private void setTag(int index, ExtraItemBean tag) {
        switch (index) {
            case APP_TAG_HEAD_ONE:
                mHeadTagOneTextView.setVisibility(View.VISIBLE);
                mHeadTagOneTextView.setText(tag.getName());
                mHeadTagOneTextView.setTag(tag);
                mHeadTagOneTextView.setOnClickListener(mDetailTagClick);
                break;
            case APP_TAG_HEAD_TWO:
                mHeadTagTwoTextView.setVisibility(View.VISIBLE);
                mHeadTagTwoTextView.setText(tag.getName());
                mHeadTagTwoTextView.setTag(tag);
                mHeadTagTwoTextView.setOnClickListener(mDetailTagClick);
                break;
            case APP_TAG_HEAD_THREE:
                mHeadTagThreeTextView.setVisibility(View.VISIBLE);
                mHeadTagThreeTextView.setText(tag.getName());
                mHeadTagThreeTextView.setTag(tag);
                mHeadTagThreeTextView.setOnClickListener(mDetailTagClick);
                break;
            case APP_TAG_SECOND_ONE:
                mSecondTagOneTextView.setVisibility(View.VISIBLE);
                mSecondTagOneTextView.setText(tag.getName());
                mSecondTagOneTextView.setTag(tag);
                mSecondTagOneTextView.setOnClickListener(mDetailTagClick);
                break;
            case APP_TAG_SECOND_TWO:
                mSecondTagTwoTextView.setVisibility(View.VISIBLE);
                mSecondTagTwoTextView.setText(tag.getName());
                mSecondTagTwoTextView.setTag(tag);
                mSecondTagTwoTextView.setOnClickListener(mDetailTagClick);
                break;
            case APP_TAG_SECOND_THREE:
                mSecondTagThreeTextView.setVisibility(View.VISIBLE);
                mSecondTagThreeTextView.setText(tag.getName());
                mSecondTagThreeTextView.setTag(tag);
                mSecondTagThreeTextView.setOnClickListener(mDetailTagClick);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message whose object is an ArrayList sets the related grid: an empty list
        // hides it, and a non-empty list shows it and gives the list to the adapter.
        if (msg.what == WHAT_AUTODOWNLOAD) {
            autoDownload();
        } else {
            Object obj = msg.obj;
            if (obj != null && obj instanceof ArrayList) {
                ArrayList list = (ArrayList) obj;
                if (list.size() <= 0) {
                    setRcmdAppViewVisibility(View.GONE);
                } else {
                    setRcmdAppViewVisibility(View.VISIBLE);
                    mRmdAdpter.setItems(list);
                }
            }
        }
    }

    // 用列表中已有的信息初始化界面
    private void initAppBaseInfo() {
        // Seeds the header from list-level parameters before the detail arrives. An upgrade-list
        // entry looks up its icon in cache type 6 by package, others by icon type and app id. A
        // miss sets isLoadingPic so setViewContent fetches the logo.
        if (viewParam != null) {
            int iconType = viewParam.getIconCacheType();
            if (appId > 0 && iconType != -1) {
                if (!AppConfig.isImgDisplayEnabled()
                        && (ConnectionChangedReceiver.APP_NETTYPE == 1 || ConnectionChangedReceiver.APP_NETTYPE == 2)) {
                    mAppLogo.setImageResource(DrawableRes.icon_no_image);
                    Logger.debug(TAG, "net is 2g or 3g ,don't load image!");
                } else {
                    CachedBitmap bitmap;
                    if ("upgradeList".equals(viewParam.getFrom())) {
                        bitmap = ResourceCache.get(6, viewParam.getPackageName());
                    } else {
                        bitmap = ResourceCache.get(iconType, String.valueOf(appId));
                    }
                    if (bitmap != null) {
                        bitmap.applyTo(mAppLogo, getViewId());
                        isLoadingPic = false;
                    } else {
                        isLoadingPic = true;
                    }
                }
            }
            String name = viewParam.getAppName();
            if (name != null) {
                mAppName.setText(name);
            }
            String version = viewParam.getVersion();
            if (version != null) {
                mAppVersion.setText(" " + version);
            }
            String updateTime = viewParam.getLastUpdateTime();
            if (updateTime != null) {
                // Keeps only the text before the first space, so "day time" shows as "day".
                String[] parts = updateTime.split(" ");
                if (parts[0] != null) {
                    mAppUpdateTime.setText(" " + parts[0]);
                }
            }
            // Counts of 0 or less leave the layout's text unchanged.
            int downloadCount = viewParam.getDownloadCount();
            if (downloadCount > 0) {
                mAppDownRank.setText(CountFormatter.formatDownloadCount(getApplicationContext(), downloadCount, 0)
                        + getResources().getString(StringRes.download_count_suffix));
            }
            size = viewParam.getSize();
            patchSize = viewParam.getPatchSize();
            changeAppSize(size, patchSize);
        }
    }

    /**
     * Only stores the values; nothing is redrawn until the next CheckStatues reads them.
     */
    private void changeAppSize(String size, String patchSize) {
        this.size = size;
        this.patchSize = patchSize;
    }

    /**
     * On resume it refreshes the related grid, reloads the logo and reloads any screenshot
     * thumbnails.
     */
    private void refreshImage() {
        if (mRmdAdpter != null) {
            mRmdAdpter.notifyDataSetChanged();
        }
        if (appBean != null) {
            loadLogoImage(mAppLogo,
                    BitmapUtils.buildThumbnailUrl(appBean.getLogoUrl(), appBean.getLogoThUrls()),
                    appBean);
        }
        if (imagePreviewScrollView != null) {
            imagePreviewScrollView.reloadThumbnails();
        }
    }

    /**
     * Static entry marker that must be set before the screen resumes;
     * autoDownloadByPushPreWithWifi reads it and resets it.
     */
    public static void setFromPath(int mFromPath) {
        AppDetailActivity.mFromPath = mFromPath;
    }

    // 相关推荐列表中条目的下载按钮点击
    @Override
    public void onClick(View view) {
        // Synchronized 500 ms debounce on mLastClickTime for related-app item buttons.
        synchronized (this) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastClickTime <= 500L) {
                return;
            }
            mLastClickTime = currentTime;
        }
        BasicActivity.hideInputMethod(this, view);
        // The item view carries the bean, its position, a source string under tag -1 and content
        // under tag -2.
        AppInfo bean = (AppInfo) view.getTag(IdRes.tag_app_bean);
        PathTracker path;
        if (mMapPath != null) {
            path = mMapPath.copyOf(mMapPath);
        } else {
            path = new PathTracker();
        }
        // Upgrades get bean action 5 and path action 11; other apps get 3 and 9.
        if (bean.isUpgradeListbean()) {
            bean.setAction(5);
            if (path != null) {
                path.setAction(11);
            }
        } else {
            bean.setAction(3);
            if (path != null) {
                path.setAction(9);
            }
        }
        // The position tag must be an Integer; it is stored one-based, so tag 0 becomes position
        // 1.
        int position = (Integer) view.getTag(IdRes.tag_position);
        path.addTab(new TabItem(getString(StringRes.related_download_tab) + "(" + appBean.getName()
                + ")", 1, 9));
        bean.setTab1(path.getTab1());
        bean.setPath(path.getPath());
        bean.setPosition(position + 1);
        bean.setDownloadTime(System.currentTimeMillis() / 1000L);
        String source = (String) view.getTag(-1);
        ReportData report = new ReportData();
        // Taps from MyAppendView report area 201 with the item's position as the site. Any other
        // source reuses the screen's parameters with the download site index.
        if (!StringUtil.isBlank(source) && "MyAppendView".equals(source)) {
            String content = (String) view.getTag(-2);
            String content1 = TextUtils.isEmpty(content) ? "n" : content;
            report.setArea(201);
            report.setContent1(content1);
            report.setContent2("n");
            report.setApppage("n");
            report.setSite(bean.getPosition());
        } else {
            report.setArea(viewParam.getArea());
            report.setContent1(viewParam.getContent1());
            report.setContent2(viewParam.getContent2());
            report.setApppage(viewParam.getAppName());
            report.setSite(SITE_DOWNLOAD_INDEX);
        }
        bean.setReportData(report);
        // The reported action starts at 8 and is set by type: 0 cancels (13), 1 resumes (14), 2
        // installs (9), 3 launches (11), and -2 downloads or upgrades (10 for an upgrade, else 8).
        // Other types keep 8.
        int action = 8;
        if (bean.getDownLoadType() == 0) {
            DownloadManager.getInstance().cancelDownload(bean);
            action = 13;
        } else if (bean.getDownLoadType() == 1) {
            DownloadManager.getInstance().startAppDownloadWithPopup(bean, null, null, null);
            action = 14;
        } else if (bean.getDownLoadType() == 2) {
            // Downloaded upgrades with signature type 1 or 2 ask through a dialog before
            // installing; otherwise the download task starts directly.
            if (bean.getSignatureType() == 1 && bean.isUpgradeListbean()) {
                UpgradeDialogHelper.showDialogForApp(bean, StringRes.sign_change_download_msg,
                        StringRes.upgrade_dialog_confirm, StringRes.upgrade_dialog_cancel, null,
                        null, null, path, null);
            } else if (bean.getSignatureType() == 2 && bean.isUpgradeListbean()) {
                UpgradeDialogHelper.showDialogForApp(bean, StringRes.official_download_msg,
                        StringRes.upgrade_dialog_confirm, StringRes.upgrade_dialog_cancel, null,
                        null, null, path, null);
            } else {
                DownloadManager.getInstance().startDownloadTask(this, bean, false, true, null, null,
                        null, true);
            }
            action = 9;
        } else if (bean.getDownLoadType() == 3) {
            if (!AppInstallHelper.launchApp(bean.getPkname(), this)) {
                DownloadManager.getInstance().startDownloadTask(this, bean, false, true, null, null,
                        null, true);
            }
            action = 11;
        } else if (bean.getDownLoadType() == -2) {
            if (bean.getSignatureType() == 1 && bean.isUpgradeListbean()) {
                // Each -2 branch first refuses apps whose minimum SDK is above the device's,
                // showing a toast.
                if (bean.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
                    Toast.makeText(this, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
                } else {
                    if (path != null) {
                        path.setAction(11);
                    }
                    UpgradeDialogHelper.showDialogForApp(bean,
                            StringRes.sign_change_upgrade_msg, StringRes.dialog_confirm,
                            StringRes.dialog_cancel, null, null, null, path, null);
                }
            } else if (bean.getSignatureType() == 2 && bean.isUpgradeListbean()) {
                if (bean.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
                    Toast.makeText(this, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
                } else {
                    if (path != null) {
                        path.setAction(11);
                    }
                    UpgradeDialogHelper.showDialogForApp(bean,
                            StringRes.official_upgrade_msg, StringRes.dialog_confirm,
                            StringRes.dialog_cancel, null, null, null, path, null);
                }
            } else if (bean.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
                Toast.makeText(this, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
            } else {
                if (path != null) {
                    if (bean.isUpgradeListbean()) {
                        path.setAction(11);
                    } else {
                        path.setAction(9);
                    }
                }
                DownloadManager.getInstance().startAppDownloadWithPopup(bean, null, null, null);
            }
            action = bean.isUpgradeListbean() ? 10 : 8;
        }
        sendAppendActionTabShow(bean.getId(), bean.getName(), bean.getPosition(), action);
    }

    @Override
    public void update() {
    }

    /**
     * Reloads this package's row from the app list table and copies its signature type and patch
     * size before redrawing; with no row, nothing changes.
     */
    @Override
    public void upgradefinish() {
        AppInfo bean = (AppInfo) DbInvokeManager.getInstance()
                .runSql("AppDbAdapter.QUERY_APP_BY_PACKAGENAME", currentListBean.getPkname(),
                        SQLType.QUERY,
                        "TABLE_NAME_MARKETAPPLIST");

        if (bean != null) {
            currentListBean.setSignatureType(bean.getSignatureType());
            currentListBean.setPatchSize(bean.getPatchSize());
            CheckStatues();
        }

    }

    @Override
    public void thirdAppupgrade(String pkgname, boolean isignore) {
        // Related apps are updated only while the panel is showing and has items. An ignore on an
        // app already marked as an upgrade clears the flag; any other call marks it as an upgrade
        // with -2.
        if (layout_rcm != null && layout_rcm.getVisibility() == View.VISIBLE
                && mRcmListAppBeans.size() > 0) {
            for (int i = 0; i < mRcmListAppBeans.size(); i++) {
                AppInfo app = mRcmListAppBeans.get(i);
                if (app != null && app.getPkname().equals(pkgname)) {
                    if (isignore && app.isUpgradeListbean()) {
                        app.setUpgradeListbean(false);
                    } else {
                        app.setUpgradeListbean(true);
                        app.setDownLoadType(-2);
                    }
                    break;
                }
            }
            if (mAppendView != null) {
                PathTracker path = null;
                if (mMapPath != null) {
                    path = mMapPath.copyOf(mMapPath);
                }
                mAppendView.bindChildren(mRcmListAppBeans, this.appBean.getName(), this, path);
            }

        }

        // The same rule is applied to the current app when the package matches, followed by a
        // redraw.
        if (!TextUtils.isEmpty(currentListBean.getPkname())
                && currentListBean.getPkname().equals(pkgname)) {
            if (isignore && currentListBean.isUpgradeListbean()) {
                currentListBean.setUpgradeListbean(false);
            } else {
                currentListBean.setUpgradeListbean(true);
                currentListBean.setDownLoadType(-2);
            }
            CheckStatues();
        }

    }

    /**
     * Page-view report with site 0 and action 1, using the entry's area and contents.
     */
    public void sendPvTabShow() {
        if (viewParam != null) {
            sendTabShow("n",
                    viewParam.getArea(), viewParam.getAppId(),
                    viewParam.getContent1(), viewParam.getContent2(), viewParam.getAppName(), 0, 1);
        }
    }

    public void sendActionTabShow(int site, int action) {
        if (viewParam != null) {
            sendTabShow("n", viewParam.getArea(), viewParam.getAppId(),
                    viewParam.getContent1(), viewParam.getContent2(), viewParam.getAppName(), site, action);
        }
    }

    /**
     * Related-app action report: the tab name and content2 are "n", the area is 201, content1 is
     * this screen's app name, and apppage is the given name or "n".
     */
    public void sendAppendActionTabShow(int softid, String apppage, int site, int action) {
        String content1 = "n";
        String content2 = "n";
        if (viewParam != null) {

            if (apppage != null) {
                content1 = apppage;
            }
            this.sendTabShow(content2, 201, softid,
                    viewParam.getAppName(), content2, content1, site,
                    action);
        }
    }

    /**
     * Null strings are reported as "n". The bundle is reused and every key is rewritten on each
     * call.
     */
    final void sendTabShow(String position, int softlist, int softid, String apppage,
            String recommend, String appname, int site, int action) {

        if (null == mCurrentTabShowBundle) {
            mCurrentTabShowBundle = new Bundle();
        }

        mCurrentTabShowBundle.putString("tabname", position == null ? "n" : position);
        mCurrentTabShowBundle.putInt("area", softlist);
        mCurrentTabShowBundle.putInt("softid", softid);
        mCurrentTabShowBundle.putString("content1", apppage == null ? "n" : apppage);
        mCurrentTabShowBundle.putString("content2", recommend == null ? "n" : recommend);
        mCurrentTabShowBundle.putString("apppage", appname == null ? "n" : appname);
        mCurrentTabShowBundle.putInt("site", site);
        mCurrentTabShowBundle.putInt("action", action);
        KInfocHelper.reportTabShowBundle(mCurrentTabShowBundle);
    }

    /**
     * createWXAPI must run before registerApp and before the install check thread reads mWxApi.
     */
    private void initWeiXinShare() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mWxApi = WXAPIFactory.createWXAPI(this, "WEIXIN_APP_ID", true);
        // 将该app注册到微信
        mWxApi.registerApp("WEIXIN_APP_ID");
    }

    private void initQQShare() {
        mTencent = Tencent.createInstance("QQ_APP_ID",
                getApplicationContext());
        mQQShareListener = new QQShareListener();
    }

    /**
     * Runs off the main thread; the flag is set only when the thread finishes.
     */
    private void getWeixinInstalled() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                mIsWXAppInstalled = mWxApi.isWXAppInstalled();
            }
        }).start();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which sets the flag
     * to false.
     */
    private void getQQInstalled() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    mIsQQAppInstalled = getPackageManager().getPackageInfo(
                            "com.tencent.mobileqq", 0) != null;
                } catch (PackageManager.NameNotFoundException e) {
                    mIsQQAppInstalled = false;
                }
            }
        }).start();
    }

    /**
     * Without QQ installed, it shows a toast and reports failure (2, 3). Otherwise it shares a
     * link with title, summary, target URL, the logo thumbnail URL and the app name, with cflag 0.
     */
    public void shareAppDetailToQQ(String url, String title, String description) {
        if (!mIsQQAppInstalled) {
            Toast.makeText(this, getResources().getString(StringRes.qq_not_installed), Toast.LENGTH_SHORT)
                    .show();
            KInfocHelper.reportShareFailed(2, 3);
            return;
        }
        String imageUrl = BitmapUtils.buildThumbnailUrl(appBean.getLogoUrl(),
                appBean.getLogoThUrls());
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imageUrl);
        params.putString("appName",
                getResources().getString(StringRes.app_name));
        params.putInt("cflag", 0);
        mTencent.shareToQQ(this, params, mQQShareListener);
    }

    /**
     * Same check and failure report as QQ, but the image URL is sent as a list and cflag is 1.
     */
    final void shareAppDetailToQzone(String url, String title, String description) {
        if (!mIsQQAppInstalled) {
            Toast.makeText(this, getResources().getString(StringRes.qq_not_installed), Toast.LENGTH_SHORT)
                    .show();
            KInfocHelper.reportShareFailed(2, 3);
            return;
        }
        String imageUrl = BitmapUtils.buildThumbnailUrl(appBean.getLogoUrl(),
                appBean.getLogoThUrls());
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl",
                imageUrls);
        params.putInt("cflag", 1);
        mTencent.shareToQzone(this, params, mQQShareListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the QQ SDK so mQQShareListener receives the share outcome.
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQShareListener);
    }

    /**
     * Without WeChat installed, it shows a toast and reports failure (1, 3). Otherwise it sends a
     * webpage message with the given scene; the logo must be a BitmapDrawable, or the cast throws
     * ClassCastException.
     */
    final void shareAppDetailToWeixin(int scene, String url, String title, String description) {
        if (!mIsWXAppInstalled) {
            Toast.makeText(this, getResources().getString(StringRes.weixin_not_installed), Toast.LENGTH_SHORT)
                    .show();
            KInfocHelper.reportShareFailed(1, 3);
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(((BitmapDrawable) mAppLogo.getDrawable()).getBitmap());

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;

        // 调用api接口发送数据到微信
        mWxApi.sendReq(req);
    }

    /**
     * Opens the system chooser with the app name as the subject and the given text as the body;
     * FLAG_ACTIVITY_NEW_TASK is set on the send intent.
     */
    final void shareMore(String description) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appBean.getName());
        intent.putExtra(Intent.EXTRA_TEXT, description);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent,
                getResources().getString(StringRes.share_chooser_title,
                        appBean.getName())));
    }

    /**
     * Transaction id is the type followed by the current millis, for example "webpage" plus the
     * time, or just the millis when the type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * The share and page reports are sent only when the dialog reports that it was shown; the
     * button chosen is handled in the dismiss listener.
     */
    final void showAppDetailShareDialog() {
        if (DialogHelper.showFiveButtonDialog(AppDetailActivity.this, SHARE_DISMISS_BTN_CIRCLE,
                SHARE_DISMISS_BTN_WEIXIN, SHARE_DISMISS_BTN_QQ, SHARE_DISMISS_BTN_QZONE,
                SHARE_DISMISS_BTN_MORE,
                new DialogDismissListener() {

                    @Override
                    public void onDialogDismiss(DialogInterface dialog, int which) {
                        switch (which) {
                            case SHARE_DISMISS_BTN_CIRCLE:
                                shareAppDetailToWeixin(SendMessageToWX.Req.WXSceneTimeline,
                                        mShareUrl, mShareTitle, mShareDescription);
                                break;
                            case SHARE_DISMISS_BTN_WEIXIN:
                                shareAppDetailToWeixin(SendMessageToWX.Req.WXSceneSession,
                                        mShareUrl, mShareTitle, mShareDescription);
                                break;
                            case SHARE_DISMISS_BTN_QQ:
                                shareAppDetailToQQ(mShareUrl, mShareTitle, mShareDescription);
                                break;
                            case SHARE_DISMISS_BTN_QZONE:
                                shareAppDetailToQzone(mShareUrl, mShareTitle, mShareDescription);
                                break;
                            case SHARE_DISMISS_BTN_MORE:
                                shareMore(mShareTitle + " " + mShareUrl);
                                break;
                            default:
                                break;
                        }
                    }

                })) {
            KInfocHelper.reportMarketShare(SHARE_DISMISS_BTN_WEIXIN,
                    appBean.getPkname(), 1, 0, mSource);
            KInfocHelper.reportAppPage(appBean != null ? appBean.getName() : "");
        }
    }

}
