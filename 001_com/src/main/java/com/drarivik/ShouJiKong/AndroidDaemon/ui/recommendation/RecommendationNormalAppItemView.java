/*
 * Shows one app row in a recommendation list: an inflated layout holds the icon, name, rank, size
 * and kind mark, and a DownloadButtonHolder drives the progress button. bindAppInfo is the entry
 * point; it stores the AppInfo, loads the icon, sets the badge and kind marks, refreshes the
 * download helper and then fills the texts. The helper lives only while the view is attached:
 * detaching releases it, and a later bind or attach builds a new one. setPosition and bindAppInfo
 * should run before the click-listener setters, because those setters copy the current position
 * and AppInfo into view tags at call time.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CountFormatter;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.DownloadButtonHolder;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.MyAppendView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ProgressButton;

/**
 * 
 * 描述: 其他APP View基本框架类,统一应用icon、Title描述、大小、描述与底层的选定下载View
 * 要添加文字或者小图标可继承此类实现
 */
public class RecommendationNormalAppItemView extends RelativeLayout {
    // App结构体
    private AppInfo appInfo;

    // 应用Icon
    private AppIconImageViewNew appIcon;
    private ImageView kindIcon;
    private ImageView badgeIcon;
    private ImageView signIcon;
    // 应用名字
    private TextView nameText;
    // 排名
    private TextView rankText;
    // 应用大小
    private TextView sizeText;

    private TextView infoText;
    private FrameLayout sizeLayout;
    private TextView moreText;

    // 文字leftDivider、rightDivider项线
    private View leftDivider;
    private View rightDivider;

    private LinearLayout container;
    private Context context;
    private DownloadButtonHolder downloadHelper;
    public ProgressButton progressButton;

    public Boolean selected = false;
    private DownloadInfo downloadInfo = null;
    private MyAppendView appendView = null;

    private final int hiddenState = View.GONE;

    /**
     * -1 means no rank; updateTexts then shows the name without the "N." prefix.
     */
    private int position = -1;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Cleared by hidePosition; nothing here sets it back to true, so once hidden the name stays
     * unnumbered for the life of this view.
     */
    private boolean showPosition = true;

    public void hidePosition() {
        showPosition = false;
    }

    public RecommendationNormalAppItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public RecommendationNormalAppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Does nothing if either the button or the listener is null. The tags are snapshots: a later
     * setPosition or bindAppInfo does not update them, so call this after both.
     */
    public void setDownloadClickListener(OnClickListener clickListener) {
        if (progressButton != null && null != clickListener) {
            /**
             * 特殊处理,设置多个Tag,用于点击时获取应用信息、位置与对应的append view
             */
            this.progressButton.setOnClickListener(clickListener);
            this.progressButton.setTag(IdRes.download_button, this.appInfo);
            // Stores the value position has at this moment, e.g. 3 stays 3 in the tag even if
            // setPosition is called again later.
            this.progressButton.setTag(IdRes.item_position, new Integer(position));
            this.progressButton.setTag(-1, "MyAppendView");
        }
    }

    /**
     * Only the AppInfo is tagged here, under the same key the download button uses, so a shared
     * listener can read it from either view.
     */
    public void setItemClickListener(OnClickListener clickListener) {
        if (null != clickListener) {
            this.setOnClickListener(clickListener);
            this.setTag(IdRes.download_button, this.appInfo);
        }
    }

    private void initViews() {
        LayoutInflater mLaInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this view, which is what
        // lets the findViewById calls below find them.
        mLaInflater.inflate(LayoutRes.recommendation_normal_app_item, this);

        appIcon = (AppIconImageViewNew) findViewById(IdRes.app_icon);
        kindIcon = (ImageView) findViewById(IdRes.kind_icon);
        badgeIcon = (ImageView) findViewById(IdRes.badge_icon);
        signIcon = (ImageView) findViewById(IdRes.sign_icon);
        nameText = (TextView) findViewById(IdRes.app_name);
        rankText = (TextView) findViewById(IdRes.app_rank);
        sizeText = (TextView) findViewById(IdRes.app_size);
        infoText = (TextView) findViewById(IdRes.app_info);
        sizeLayout = (FrameLayout) findViewById(IdRes.size_layout);
        leftDivider = findViewById(IdRes.left_divider);
        rightDivider = findViewById(IdRes.right_divider);
        progressButton = (ProgressButton) findViewById(IdRes.download_button);
        moreText = (TextView) this.findViewById(IdRes.more_text);
        // Forwards the click to the whole row, so the more text triggers whatever listener
        // setItemClickListener installed.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendationNormalAppItemView.this.performClick();
            }
        });
        container = (LinearLayout) findViewById(IdRes.item_container);

        // The first helper; onDetachedFromWindow drops it and bindAppInfo or onAttachedToWindow
        // rebuild it when it is null.
        downloadHelper = new DownloadButtonHolder(context, progressButton);
    }

    public void bindAppInfo(AppInfo appInfo, Boolean selected) {
        this.appInfo = appInfo;
        // A list may bind a detached view before attaching it again.
        if (downloadHelper == null) {
            downloadHelper = new DownloadButtonHolder(context, progressButton);
        }
        // bindApp runs before refresh, so refresh works on the app just stored rather than one
        // from an earlier bind.
        downloadHelper.bindApp(appInfo);
        // The selected flag is passed as loadIcon's refreshMark argument and goes on to the image
        // loader.
        loadIcon(appIcon,
                BitmapUtils.buildThumbnailUrl(this.appInfo.getLogoUrl(),
                        this.appInfo.getLogoThUrls()), this.appInfo, selected);
        // Runs after loadIcon, so on mobile data with images off the badge that loadIcon cleared
        // is set again from the app mark.
        updateMarkIcon();// 更新角标显示
        // Must run before updateTexts, which reads the kind icon's visibility to decide whether to
        // shorten the name.
        updateKindIcon();// 更新类型标志
        downloadHelper.refresh();
        updateTexts();
    }

    public View getDownloadButton() {
        return progressButton;
    }

    private void updateTexts() {
        // sizeText is made visible on every bind, whatever an earlier bind or caller left.
        sizeText.setVisibility(View.VISIBLE);
        // The rank text is the download count from getDownloadRankInt, formatted by
        // CountFormatter.
        rankText.setText(CountFormatter.formatDownloadCount(context,
                appInfo.getDownloadRankInt(),
                1)); // 下载次数
        String name = appInfo.getName();
        // Names longer than eight characters are cut only while the kind icon shows, e.g. a
        // 10-character name becomes its first 8 characters plus "..."; blank names are left as
        // they are.
        if (kindIcon.getVisibility() == View.VISIBLE
                && !StringUtil.isBlank(name) && name.length() > 8) {
            name = name.substring(0, 8) + "...";
        }
        // position is zero-based, so position 0 with a name X shows as "1.X".
        if (-1 != position && showPosition) {
            nameText.setText((position + 1) + "." + name);
        } else {
            nameText.setText(name);
        }

        // For signature type 4, sizeLayout is shown and sizeText is cleared. For any other type,
        // the size is printed with an "M" suffix, e.g. 12 becomes "12M".
        if (appInfo.getSignatureType() != 4) {
            sizeLayout.setVisibility(View.GONE);
            sizeText.setText(appInfo.getSize() + "M"); // 大小
        } else {
            sizeLayout.setVisibility(View.VISIBLE);
            sizeText.setText("");
        }

        // Sign and badge icons are hidden on every bind; nothing in this class shows them again.
        signIcon.setVisibility(View.GONE);
        badgeIcon.setVisibility(View.GONE);
    }

    /**
     * flag 0 hides both dividers; any other value shows them.
     */
    public void setDividerVisible(int flag) {
        if (flag == 0) {
            leftDivider.setVisibility(View.GONE);
            rightDivider.setVisibility(View.GONE);
        } else {
            leftDivider.setVisibility(View.VISIBLE);
            rightDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the app mark string to a badge type: values 1 to 10 pass through unchanged, while any
     * other number or a blank mark gives -1. A non-numeric mark makes Integer.parseInt throw
     * NumberFormatException, and a null appInfo leaves the badge untouched.
     */
    public void updateMarkIcon() {
        if (null != appInfo) {
            if (!StringUtil.isBlank(appInfo.getmAppMark())) {
                int mark = Integer.parseInt(appInfo.getmAppMark());
                if (1 == mark) {
                    appIcon.setBadgeType(1);
                } else if (2 == mark) {
                    appIcon.setBadgeType(2);
                } else if (3 == mark) {
                    appIcon.setBadgeType(3);
                } else if (4 == mark) {
                    appIcon.setBadgeType(4);
                } else if (5 == mark) {
                    appIcon.setBadgeType(5);
                } else if (6 == mark) {
                    appIcon.setBadgeType(6);
                } else if (7 == mark) {
                    appIcon.setBadgeType(7);
                } else if (8 == mark) {
                    appIcon.setBadgeType(8);
                } else if (9 == mark) {
                    appIcon.setBadgeType(9);
                } else if (10 == mark) {
                    appIcon.setBadgeType(10);
                } else {
                    appIcon.setBadgeType(-1);
                }
            } else {
                appIcon.setBadgeType(-1);
            }
        }
    }

    /**
     * Kind id 0 and a blank id hide the kind icon; 1 and 2 show it with their own drawable. A
     * non-numeric id throws NumberFormatException.
     */
    private void updateKindIcon() {
        if (null != appInfo) {
            if (!StringUtil.isBlank(appInfo.getmAppKindId())) {
                int kindId = Integer.parseInt(appInfo.getmAppKindId());
                switch (kindId) {
                    case 0:
                        kindIcon.setVisibility(View.GONE);
                        break;
                    case 1:
                        kindIcon.setVisibility(View.VISIBLE);
                        kindIcon.setBackgroundResource(DrawableRes.app_kind_one);
                        break;
                    case 2:
                        kindIcon.setVisibility(View.VISIBLE);
                        kindIcon.setBackgroundResource(DrawableRes.app_kind_two);
                        break;
                    // Other ids leave the kind icon's visibility and background as an earlier bind
                    // set them.
                    default:
                        break;
                }
            } else {
                kindIcon.setVisibility(View.GONE);
            }
        }
    }

    private void loadIcon(final AppIconImageViewNew view, String url,
            final AppInfo info, boolean refreshMark) {
        // Images load when image display is enabled in AppConfig or the current network type is
        // not mobile; otherwise the no-image icon is shown.
        if (AppConfig.isImgDisplayEnabled()
                || !NetworkUtils
                        .isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)) {
            // -1 is passed to the loader when the context is not a BasicActivity.
            int viewId = -1;
            if (context instanceof BasicActivity) {
                viewId = ((BasicActivity) context).getViewId();
            }

            // Only apps with sort order 0 get an icon here; for any other value the icon view is
            // left as it was.
            if (0 == info.getSortOrder()) {
                // The view is given the app id before the request, and both applyImage and the
                // callback are handed the same id.
                view.setImageId(info.getId());

                NormalAppImageCallback callback = new NormalAppImageCallback(this, view,
                        info, viewId);
                CachedBitmap result = ImageLoader.getInstance()
                        .loadImageByNumber(viewId, url, info.getId(),
                                8, callback,
                                refreshMark);
                // A non-null result is applied at once; otherwise the default icon is set in its
                // place.
                if (result != null) {
                    view.applyImage(info.getId(), result, viewId);
                } else {
                    view.setIconResource(DrawableRes.icon_default);
                }
            }
        } else {
            // 移动网络下未开启图片显示时使用无图图标
            view.setBadgeType(-1);
            view.setIconResource(DrawableRes.icon_no_image);
        }
    }

    /**
     * Releases the helper at most once. After this, downloadHelper stays null until the view is
     * bound or attached again.
     */
    private void releaseHelper() {
        if (downloadHelper != null) {
            downloadHelper.release();
            downloadHelper = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Builds a helper only when detach released the previous one; if bindAppInfo already
        // rebuilt it, this block is skipped. With no AppInfo bound yet the helper is created but
        // left unbound.
        if (downloadHelper == null) {
            downloadHelper = new DownloadButtonHolder(context, progressButton);
            if (appInfo != null) {
                downloadHelper.bindApp(appInfo);
                downloadHelper.refresh();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Releasing here pairs with onAttachedToWindow and bindAppInfo, which recreate the helper
        // when it is null.
        releaseHelper();
    }

}
