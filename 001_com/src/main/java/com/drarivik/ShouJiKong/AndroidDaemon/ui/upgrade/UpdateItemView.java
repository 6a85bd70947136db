/*
 * Renders one row of an app-upgrade list and keeps it in step with that app's download. A caller
 * calls setPosition, then bind, which fills the row from an AppInfo: tags, dividers, change-log
 * area, icon, version text, then action button and layouts chosen by download type. Bind also
 * registers the row with DownloadManager as the progress listener for that app. Progress arrives
 * through onProgress, is passed through UiInstance to a MessageHandler, and redraws the bar and
 * text. A static map, shared by every row, records which package names have their change log
 * expanded.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallItem;
import com.drarivik.ShouJiKong.AndroidDaemon.view.DownloadProgressView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.DownloadTextView;

import java.util.HashMap;

/**
 * One recyclable row view. Every bind overwrites appInfo and all visible state, so one instance
 * can show any app in turn.
 */
public class UpdateItemView extends LinearLayout implements View.OnClickListener, DownloadProgressListener, ItemCheckable {

    /**
     * Static, so expansion state is keyed by package name and survives view recycling and
     * rebinding. onClick toggles entries; clearChecked and removeChecked let callers reset them.
     */
    private static HashMap<String, Boolean> checkedPackages = new HashMap<String, Boolean>();
    private Context context = null;
    private AppCardViewNew appCard = null;
    private TextView nameText = null;
    private TextView versionText = null;
    private TextView newVersionText = null;
    private TextView strikeSizeText = null;// 更新大小，删除体现
    private TextView patchSizeText = null;// 差分更新大小
    private TextView statusText = null;
    /**
     * Bar whose limit is set to 1000 in onFinishInflate, so percentages are multiplied by 10
     * before being passed to it.
     */
    DownloadProgressView progressView = null;
    private DownloadTextView progressText = null;
    private RelativeLayout rootLayout = null;
    private LinearLayout downloadLayout = null;
    private LinearLayout installedLayout = null;
    private LinearLayout extraLayout = null;
    private Button actionButton = null;
    /**
     * Row's current app. It is replaced on each bind, and the handler and listener compare its id
     * against incoming progress to drop updates meant for a previous occupant.
     */
    AppInfo appInfo = null;
    private View dividerTop = null;
    private View dividerBottom = null;
    private boolean visibleFlag = true;
    private View clickArea = null;
    private LinearLayout expandLayout = null;
    private TextView expandText = null;
    private int marginTop = 0;
    private ImageView expandIcon = null;
    private TextView cancelText = null;
    private TextView openButton = null;

    private View changeLogArea = null;
    private TextView dateText = null;
    private TextView changeLogText = null;
    private ImageView infoIcon = null;

    private TextView noInfoText = null;

    private boolean isInstalling = false;

    private AppUninstallItem.OnExpendViewOpen expendListener = null;

    private String upgradeLabel;

    public static void clearChecked() {
        if (checkedPackages != null) {
            checkedPackages.clear();
        }
    }

    /**
     * A null name is ignored.
     */
    public static void removeChecked(String packageName) {
        if (packageName != null) {
            if (checkedPackages != null) {
                checkedPackages.remove(packageName);
            }
        }
    }

    /**
     * Runs the progress redraw after UiInstance dispatches it; onProgress puts the percentage in
     * what and the app id in arg1.
     */
    private MessageHandler messageHandler = new MessageHandler() {

        @Override
        public void handleMessage(Message msg) {
            if (appInfo == null) {
                return;
            }

            int progressValue = msg.what;

            // Only rows whose download type is 0 redraw from progress messages.
            if (appInfo.getDownLoadType() != 0) {
                return;
            }

            int id = msg.arg1;
            // Drops messages for another app, which happens when this view has been rebound since
            // the download registered it.
            if (appInfo.getId() != id) {
                return;
            }
            // Signature type 4 takes the patch path, which scales progress inside the patch share
            // of the bar; other types map the percentage straight onto the 0–1000 bar.
            if (appInfo.getSignatureType() == 4) {
                updateProgress();
            } else {
                progressView.setTargetProgress(progressValue * 10);
            }
            updateProgressText();
            showPendingStatus();
        }
    };

    public UpdateItemView(Context context) {
        super(context);
        this.context = context;
    }

    public UpdateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Read by bindIcon for the image request, and set only by setPosition, not by bind.
     */
    private int position = -1;
    /**
     * Set by bind before refreshCheckState, which hides the open button while it is true.
     */
    public Boolean dimmed = false;

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        appCard = (AppCardViewNew) findViewById(IdRes.app_card);
        nameText = (TextView) findViewById(IdRes.name_text);
        versionText = (TextView) findViewById(IdRes.version_text);
        newVersionText = (TextView) findViewById(IdRes.new_version_text);
        progressText = (DownloadTextView) findViewById(IdRes.progress_text);
        dividerTop = findViewById(IdRes.divider_top);
        dividerBottom = findViewById(IdRes.divider_bottom);
        actionButton = (Button) findViewById(IdRes.download_button);
        progressView = (DownloadProgressView) findViewById(IdRes.progress_view);
        downloadLayout = (LinearLayout) findViewById(IdRes.download_layout);
        installedLayout = (LinearLayout) findViewById(IdRes.installed_layout);
        statusText = (TextView) findViewById(IdRes.status_text);
        extraLayout = (LinearLayout) findViewById(IdRes.extra_layout);
        clickArea = findViewById(IdRes.app_item);
        expandLayout = (LinearLayout) findViewById(IdRes.expand_layout);
        expandText = (TextView) expandLayout.findViewById(IdRes.expand_text);
        expandIcon = (ImageView) expandLayout.findViewById(IdRes.expand_icon);
        cancelText = (TextView) findViewById(IdRes.unignore_button);
        openButton = (TextView) findViewById(IdRes.ignore_button);

        changeLogArea = findViewById(IdRes.change_log_area);
        // The change-log area uses this view's own onClick to toggle expansion; the other
        // clickable views get an external listener via setButtonClickListener.
        changeLogArea.setOnClickListener(this);
        dateText = (TextView) findViewById(IdRes.date_text);
        changeLogText = (TextView) findViewById(IdRes.change_log_text);
        strikeSizeText = (TextView) findViewById(IdRes.strike_size_text);
        patchSizeText = (TextView) findViewById(IdRes.patch_size_text);
        rootLayout = (RelativeLayout) findViewById(IdRes.root_layout);
        noInfoText = (TextView) findViewById(IdRes.no_info_text);
        infoIcon = (ImageView) findViewById(IdRes.info_icon);

        upgradeLabel = context.getResources().getString(StringRes.upgrade);
        marginTop = getResources().getDimensionPixelOffset(DimenRes.item_margin_top);
        progressView.setHeld(true);
        // Limit 1000 gives tenth-of-a-percent resolution: 42% becomes 420.
        progressView.setLimit(1000);
        // Current and total sizes, shown to two decimals with an M suffix.
        progressText.setFormat("%.2fM/%.2fM");
    }

    /**
     * Order matters: isInstalling and dimmed are stored before refreshCheckState and bindVersions
     * read them. Tags are applied before any click can be dispatched. The download record lookup
     * comes last, so a progress callback only reaches a fully bound row.
     */
    public void bind(AppInfo packageObject, int position, boolean isVisible, int favNum, boolean isInstalling,
                     boolean dimmed, boolean installedFragmentIsVisible) {
        this.isInstalling = isInstalling;
        this.appInfo = packageObject;
        // The position given here drives tags and dividers only; the icon uses the field set by
        // setPosition.
        applyTags(position);
        this.dimmed = dimmed;
        setDividerVisibility(position);
        showExpandLayout(isVisible, favNum);
        refreshCheckState();
        bindIcon(appCard, this.appInfo, installedFragmentIsVisible);
        bindVersions();
        loadDownloadRecord();
    }

    /**
     * One listener serves all four views; it tells the rows and buttons apart by the tags written
     * in applyTags.
     */
    public void setButtonClickListener(OnClickListener listener) {
        if (clickArea != null) {
            clickArea.setOnClickListener(listener);
        }
        if (actionButton != null) {
            actionButton.setOnClickListener(listener);
        }
        if (openButton != null) {
            openButton.setOnClickListener(listener);
        }
        if (cancelText != null) {
            cancelText.setOnClickListener(listener);
        }
    }

    /**
     * The shared click listener reads the AppInfo from the plain tag and the row position from the
     * tag keyed by IdRes.download_button.
     */
    private void applyTags(int position) {
        if (clickArea != null) {
            clickArea.setTag(appInfo);
            clickArea.setTag(IdRes.download_button, Integer.valueOf(position));

        }
        if (actionButton != null) {
            actionButton.setTag(appInfo);
            actionButton.setTag(IdRes.download_button, Integer.valueOf(position));

        }
        if (openButton != null) {
            openButton.setTag(appInfo);
        }
        if (cancelText != null) {
            cancelText.setTag(appInfo);
        }

        // This background is provisional; bindVersions sets the button background again for the
        // current download state.
        if (appInfo != null) {
            int signType = appInfo.getSignatureType();
            if (signType == 1 || signType == 2) {
                actionButton.setBackgroundResource(DrawableRes.btn_primary_signed);
            } else {
                actionButton.setBackgroundResource(DrawableRes.btn_primary);
            }
        }

    }

    private void showExpandLayout(boolean isVisible, int favNum) {
        if (expandLayout != null) {
            if (isVisible) {
                expandLayout.setVisibility(View.VISIBLE);
                // The expand text is filled from a format string with favNum as its argument.
                expandText.setText(getContext().getString(StringRes.expand_count, favNum));
            } else {
                expandLayout.setVisibility(View.GONE);
            }
        }

    }

    private void setDividerVisibility(int position) {
        // The first row hides both dividers; every other row shows both.
        if (position == 0) {
            dividerTop.setVisibility(View.GONE);
            dividerBottom.setVisibility(View.GONE);
        } else {
            dividerTop.setVisibility(View.VISIBLE);
            dividerBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the change-log area, sizes and open/cancel buttons from the current appInfo and the
     * static expansion map. It is called from bind and again after each toggle in onClick.
     */
    private void refreshCheckState() {
        if (appInfo == null) {
            return;
        }
        if (checkedPackages == null) {
            return;
        }

        String packageName = appInfo.getPkname();
        String updateInfo = appInfo.getUpdateInfo();
        boolean hasInfo = !TextUtils.isEmpty(updateInfo);
        // A missing key counts as collapsed, so the map only needs true entries.
        boolean checked = checkedPackages.containsKey(packageName) && checkedPackages.get(packageName);
        if (TextUtils.isEmpty(updateInfo)) {
            hasInfo = false;
        } else if (!TextUtils.isEmpty(updateInfo) && updateInfo.equalsIgnoreCase("NULL")) {
            hasInfo = false;
        }

        if (hasInfo) {
            // The text is trimmed and its newlines become HTML breaks, so multi-line logs keep
            // their line structure when rendered with Html.fromHtml.
            changeLogText.setText(Html.fromHtml(StringUtil.newlineToBr(updateInfo.trim())));
            changeLogText.setVisibility(VISIBLE);
            infoIcon.setVisibility(VISIBLE);
            noInfoText.setVisibility(GONE);
        } else {
            infoIcon.setVisibility(GONE);
            noInfoText.setVisibility(VISIBLE);
            noInfoText.setText(context.getString(StringRes.no_update_info));
            changeLogText.setText("");
            changeLogText.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(appInfo.getLastUpdateTime())) {
            // Only the first ten characters of the update time are shown.
            dateText.setText(appInfo.getLastUpdateTime().substring(0, 10));
        } else {
            dateText.setText("");
        }

        // For signature type 4 the full size is drawn struck through and the patch size follows it
        // in color. Otherwise the strike flag is replaced by LINEAR_TEXT_FLAG, which clears a
        // strike left over from a previous bind of this recycled view.
        if (appInfo.getSignatureType() == 4) {
            strikeSizeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            strikeSizeText.getPaint().setAntiAlias(true);
            strikeSizeText.setText(appInfo.getSize() + "M");
            patchSizeText.setText(Html.fromHtml(" </font>" + "<font color='#60ad1c'>"
                    + getContext().getString(StringRes.patch_size, appInfo.getPatchSize2()) + "</font>"));
        } else {
            strikeSizeText.getPaint().setFlags(Paint.LINEAR_TEXT_FLAG);
            strikeSizeText.getPaint().setAntiAlias(true);
            strikeSizeText.setText(appInfo.getSize() + "M");
            patchSizeText.setText("");
        }
        // Expanded rows show the whole log. Collapsed rows with a log are capped at two lines;
        // without a log the text is already hidden.
        if (checked) {
            changeLogText.setMaxLines(Integer.MAX_VALUE);
            infoIcon.setImageResource(DrawableRes.ic_expanded);
        } else {
            infoIcon.setImageResource(DrawableRes.ic_collapsed);
            if (hasInfo) {
                changeLogText.setMaxLines(2);
            }
        }
        if (isInstalling) {
            openButton.setVisibility(View.GONE);
            cancelText.setVisibility(VISIBLE);
        } else {
            cancelText.setVisibility(GONE);
            openButton.setVisibility(View.VISIBLE);
        }
        // Dimming overrides the installing branch above, so a dimmed row never shows the open
        // button.
        if (this.dimmed) {
            openButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the old and new version labels, then picks the action button text, colors and visible
     * layout from the download type. Any state not covered by a branch keeps whatever this
     * recycled view last showed.
     */
    private void bindVersions() {
        nameText.setText(appInfo.getName());
        String version = null;
        String nvesion = null;
        // When both version names are equal, trimmed version codes are appended so the two labels
        // can still be told apart.
        if (appInfo.getVersion() != null && appInfo.getNewversion() != null
                && appInfo.getVersion().equalsIgnoreCase(appInfo.getNewversion())) {
            int oldVersionCode = trimToThreeDigits(appInfo.getVersioncode());
            int newVersionCode = trimToThreeDigits(appInfo.getNewversioncode());
            // Example: old code 2312 trims to 312 and new code 3001 trims to 1. Since 312 > 1, the
            // new label shows the full 3001 instead of a misleading smaller number.
            if (oldVersionCode > newVersionCode) {
                // 如果截取的位数小于结果，不截取。
                newVersionCode = (int) appInfo.getNewversioncode();
            }
            String ocEndStr = "(" + oldVersionCode + ")";
            int maxNumberLenth = 10;
            int newocEndStrLenth = ocEndStr.length();
            // Caps the label at ten characters. For version "1.2.3.4567" with "(312)", 10 + 5 >
            // 10, so five characters are kept and the label becomes "1.2.3...(312)"; this branch
            // adds no V prefix.
            if (appInfo.getVersion().length() + newocEndStrLenth > maxNumberLenth) {
                int spVersionNum = maxNumberLenth - newocEndStrLenth;
                version = appInfo.getVersion().substring(0, spVersionNum) + "..." + ocEndStr;
            } else {
                version = "V" + appInfo.getVersion() + ocEndStr;
            }

            nvesion = "<font color='#888888'>" + "V" + appInfo.getNewversion() + "(" + newVersionCode + ")</font>";
        } else {
            // When the names differ, only the old name is cut to ten characters; the new name is
            // shown in full.
            version = appInfo.getVersion() != null && appInfo.getVersion().length() > 10 ? appInfo.getVersion()
                    .substring(0, 10) : appInfo.getVersion();
            version = "V" + version;
            if (appInfo.getNewversion() != null) {
                nvesion = "<font color='#888888'>" + "V" + appInfo.getNewversion() + "</font>";
            }
        }
        if (appInfo.getNewversion() != null && nvesion != null) {
            newVersionText.setText(Html.fromHtml(nvesion));
        }
        if (appInfo.getVersion() != null && version != null) {
            versionText.setText(version);
        }

        // Installing rows show only the installed and extra layouts, and skip every download-type
        // branch below.
        if (isInstalling) {
            actionButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            installedLayout.setVisibility(View.VISIBLE);
            extraLayout.setVisibility(View.VISIBLE);
            progressText.setVisibility(GONE);
            statusText.setVisibility(View.GONE);
            return;
        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setBackgroundResource(DrawableRes.btn_primary);
            actionButton.setEnabled(true);
            actionButton.setClickable(true);
        }

        // By Java precedence this reads (type != 2 && type != -2) || type == 7 || type == -3, so
        // it runs for every type except 2 and -2.
        if (appInfo.getDownLoadType() != 2
                && appInfo.getDownLoadType() != -2
                || appInfo.getDownLoadType() == 7
                || appInfo.getDownLoadType() == -3) {
            actionButton.setTextColor(Color.WHITE);
            if (appInfo.getSignatureType() == 4) {
                // progressBase is the share of the full package that the patch does not have to
                // download. With size 20.0 and patch 5.0 it is (15 / 20) * 100 = 75, so the bar
                // starts at 750.
                progressBase = (int) ((appInfo.getSize() - appInfo.getPatchSize2()) / appInfo.getSize() * 100);
                progressView.setProgress(progressBase * 10);
                updateProgress();
            } else {
                progressBase = 0;
                progressView.setProgress(0);
                progressView.setTargetProgress(appInfo.getTempprogressdata() * 10);
                updateProgressDrawable();
            }
            updateProgressText();
        }

        // This only matters for types 2 and -2, since the branch below for each of those sets the
        // background again.
        if (appInfo.getSignatureType() != 4 && appInfo.getSignatureType() != 0) {
            if (appInfo.getDownLoadType() == -2
                    || appInfo.getDownLoadType() == 2) {
                actionButton.setBackgroundResource(DrawableRes.btn_primary_signed);
            }
        }
        if (appInfo.getDownLoadType() == 0) {
            actionButton.setText(StringRes.upgrade);
            actionButton.setTextColor(Color.WHITE);
            if (appInfo.getSignatureType() == 1
                    || appInfo.getSignatureType() == 2) {
                actionButton.setBackgroundResource(DrawableRes.btn_primary_signed);
            } else {
                actionButton.setBackgroundResource(DrawableRes.btn_primary);
            }
            downloadLayout.setVisibility(View.VISIBLE);
            installedLayout.setVisibility(View.GONE);
            extraLayout.setVisibility(View.GONE);
            progressText.setVisibility(VISIBLE);
            statusText.setVisibility(View.INVISIBLE);

            // Also rewrites the speed text and resets the button if its label is not the upgrade
            // label.
            showPendingStatus();

        } else if (appInfo.getDownLoadType() == -1) {
            actionButton.setText(StringRes.waiting);
            actionButton.setTextColor(context.getResources().getColor(ColorRes.button_disabled_text));
            // The waiting state removes the button background and turns off clicks.
            actionButton.setBackgroundDrawable(null);
            actionButton.setClickable(false);
            downloadLayout.setVisibility(View.VISIBLE);
            installedLayout.setVisibility(View.GONE);
            extraLayout.setVisibility(View.GONE);
            progressText.setVisibility(VISIBLE);
            statusText.setVisibility(View.INVISIBLE);
        } else if (appInfo.getDownLoadType() == 1
                || appInfo.getDownLoadType() == -3) {
            if (appInfo.getSignatureType() == 1
                    || appInfo.getSignatureType() == 2) {
                actionButton.setBackgroundResource(DrawableRes.btn_secondary_signed);
            } else {
                actionButton.setBackgroundResource(DrawableRes.btn_secondary);
            }
            actionButton.setTextColor(Color.WHITE);
            actionButton.setText(StringRes.resume_action);
            downloadLayout.setVisibility(View.VISIBLE);
            installedLayout.setVisibility(View.GONE);
            extraLayout.setVisibility(View.GONE);
            progressText.setVisibility(VISIBLE);
            statusText.setText(StringRes.paused_status);
            statusText.setVisibility(View.VISIBLE);
        } else if (appInfo.getDownLoadType() == 3) {
            actionButton.setBackgroundResource(DrawableRes.btn_outline);
            actionButton.setText(StringRes.ready_action);
            actionButton.setTextColor(context.getResources().getColorStateList(DrawableRes.btn_outline_text));
            downloadLayout.setVisibility(View.GONE);
            installedLayout.setVisibility(View.VISIBLE);
            extraLayout.setVisibility(View.VISIBLE);
            progressText.setVisibility(GONE);
            statusText.setVisibility(View.GONE);
        } else if (appInfo.getDownLoadType() == 2) {
            if (appInfo.getSignatureType() == 1
                    || appInfo.getSignatureType() == 2) {
                actionButton.setBackgroundResource(DrawableRes.btn_primary_signed);
            } else {
                actionButton.setBackgroundResource(DrawableRes.btn_primary);
            }
            actionButton.setText(StringRes.install_action);
            actionButton.setTextColor(Color.WHITE);
            downloadLayout.setVisibility(View.GONE);
            installedLayout.setVisibility(View.VISIBLE);
            extraLayout.setVisibility(View.VISIBLE);
            progressText.setVisibility(GONE);
            statusText.setVisibility(View.GONE);

        } else if (appInfo.getDownLoadType() == -2) {
            if (appInfo.getSignatureType() == 1
                    || appInfo.getSignatureType() == 2) {
                actionButton.setBackgroundResource(DrawableRes.btn_primary_signed);
            } else {
                actionButton.setBackgroundResource(DrawableRes.btn_primary);
            }
            actionButton.setTextColor(Color.WHITE);

            if (appInfo.isUpgradeListbean()) {
                actionButton.setText(StringRes.installed_upgrade_action);
            } else {
                actionButton.setText(StringRes.installed_action);
            }
            downloadLayout.setVisibility(View.GONE);
            installedLayout.setVisibility(View.VISIBLE);
            extraLayout.setVisibility(View.VISIBLE);
            progressText.setVisibility(GONE);
            statusText.setVisibility(View.GONE);
        } else if (appInfo.getDownLoadType() == 8) {
            actionButton.setTextColor(context.getResources().getColorStateList(DrawableRes.btn_plain_text));
            actionButton.setBackgroundDrawable(null);
            actionButton.setText(StringRes.busy_action);
            downloadLayout.setVisibility(View.GONE);
            installedLayout.setVisibility(View.VISIBLE);
            extraLayout.setVisibility(View.VISIBLE);
            progressText.setVisibility(GONE);
            statusText.setVisibility(View.GONE);
        } else if (appInfo.getDownLoadType() == 7) {
            if (appInfo.getSignatureType() == 1
                    || appInfo.getSignatureType() == 2) {
                actionButton.setBackgroundResource(DrawableRes.btn_primary_signed);
            } else {
                actionButton.setBackgroundResource(DrawableRes.btn_primary);
            }
            actionButton.setTextColor(Color.WHITE);
            actionButton.setText(StringRes.install_action);

            // Type 7 is rewritten to 2 on the shared AppInfo, so later binds and clicks treat it
            // as ready to install.
            appInfo.setDownLoadType(2);
            downloadLayout.setVisibility(View.GONE);
            installedLayout.setVisibility(View.VISIBLE);
            extraLayout.setVisibility(View.VISIBLE);
            progressText.setVisibility(GONE);
            statusText.setVisibility(View.GONE);
        }
    }

    /**
     * When flag is false no image is requested and the default icon is shown. Otherwise a cached
     * bitmap is applied at once, or the default icon is shown and the callback supplies the image
     * once the loader has it.
     */
    private void bindIcon(AppCardViewNew view, AppInfo info, boolean flag) {
        view.setCardId(info.getId());
        if (!flag) {
            view.setImageResource(DrawableRes.default_app_icon);
            return;
        }
        CardImageCallback callback = new CardImageCallback(this, view, info, position);
        // The request carries the position field, so setPosition must be called before bind for
        // the loader to tie the image to the right row.
        CachedBitmap bitmap = ImageLoader.getInstance().loadImageByNumber(position, info.getPkname(), info.getId(), 18,
                callback, false);
        if (bitmap != null) {
            view.applyImage(info.getId(), bitmap, position);
        } else {
            view.setImageResource(DrawableRes.default_app_icon);
        }
    }

    /**
     * Cleared on each bind so a recycled row does not stay bound to the previous app's download.
     */
    private DownloadInfo downloadRecord = null;
    /**
     * Starting percentage for patch updates. It is 0 for other signature types, and updateProgress
     * adds patch progress on top of it.
     */
    private int progressBase = 0;

    /**
     * Installing rows skip the lookup. Otherwise the active download for this app id, if any, is
     * told to report to this view.
     */
    private void loadDownloadRecord() {
        downloadRecord = null;
        if (!isInstalling) {
            downloadRecord = DownloadManager.getInstance().findDownloadingApp(appInfo.getId());
            if (downloadRecord != null) {
                downloadRecord.setDownloadTask(this);
            }
        }
    }

    final void showPendingStatus() {
        // An id of -1 is passed when no app is bound.
        statusText.setText(DownloadManager.getInstance().getDownloadSpeed(appInfo == null ? -1 : appInfo.getId()));
        statusText.setVisibility(View.VISIBLE);
        // If the button shows anything but the upgrade label, it is reset to the secondary style
        // with the upgrade text and made clickable again.
        if (upgradeLabel != null && !actionButton.getText().equals(upgradeLabel)) {
            if (appInfo.getSignatureType() == 1
                    || appInfo.getSignatureType() == 2) {
                actionButton.setBackgroundResource(DrawableRes.btn_secondary_signed);
            } else {
                actionButton.setBackgroundResource(DrawableRes.btn_secondary);
            }
            actionButton.setTextColor(Color.WHITE);
            actionButton.setText(StringRes.upgrade);
            actionButton.setClickable(true);
        }
    }

    final void updateProgressText() {
        progressText.setVisibility(View.VISIBLE);
        if (appInfo.getSignatureType() == 4) { // 差分更新
            if (appInfo.getDownLoadType() == 1) {
                // Converts patch progress into whole-package percent: base share plus patch
                // percent scaled by the patch share. With size 20.0, patch 5.0 and 40% done: 75 +
                // 40 * 0.25 = 85.
                double progressTotal = ((appInfo.getSize() - appInfo.getPatchSize2()) / appInfo.getSize())
                        * 100
                        + appInfo.getTempprogressdata()
                        * (appInfo.getPatchSize2() / appInfo.getSize());
                // Rounds to two decimals: 85.456 becomes 8545.6, rounds to 8546, then 85.46.
                progressText.showText(Math.round(progressTotal * 100) / 100.0 + "%");
            } else {
                // In any other state the text tracks current and total patch bytes, using the
                // format set in onFinishInflate.
                progressText.setTarget((float) appInfo.getPatchCurSize(), (float) appInfo.getPatchSize2());
            }
        } else { // 全量更新
            if (appInfo.getDownLoadType() == 1) {
                // Full downloads with type 1 show a plain percentage instead of sizes.
                progressText.showText(appInfo.getTempprogressdata() + "%");
            } else {
                progressText.setTarget((float) appInfo.getCurSize(), (float) appInfo.getSize());
            }
        }
    }

    @Override
    public void onProgress(int id, int upadteVersion, int progress) {
        if (id == appInfo.getId()) {
            appInfo.setTempprogressdata(progress);
            Message msg = new Message();
            msg.what = progress;
            msg.arg1 = id;
            UiInstance.getInstance().dispatchMessage(msg, messageHandler);
        }
    }

    public void updateProgress() {
        // Same scaling as updateProgressText. With base 75, patch share 0.25 and 40%, the bar
        // target is 85 * 10 = 850.
        int progressValue = (int) (progressBase + appInfo.getTempprogressdata() * (appInfo.getPatchSize2() / appInfo.getSize()));
        progressView.setTargetProgress(progressValue * 10);
        updateProgressDrawable();
    }

    private void updateProgressDrawable() {
        // Type 8 fills the bar to its 1000 limit; type 1 gets the paused drawable; other types get
        // the active drawable.
        if (appInfo.getDownLoadType() == 8) {
            progressView.setTargetProgress(1000);
        } else {
            if (appInfo.getDownLoadType() == 1) {
                progressView.setProgressDrawable(context.getResources().getDrawable(DrawableRes.progress_paused));
            } else {
                progressView.setProgressDrawable(context.getResources().getDrawable(DrawableRes.progress_active));
            }
        }

    }

    /**
     * Toggles this package in the static map and redraws the change-log area. Because the map is
     * shared, the state follows the package to whichever row shows it next.
     */
    public void onClick(View v) {
        if (appInfo == null || checkedPackages == null) {
            return;
        }
        String packageName = appInfo.getPkname();
        boolean checked = checkedPackages.containsKey(packageName) && checkedPackages.get(packageName);
        if (checked) {
            checkedPackages.remove(packageName);
        } else {
            checkedPackages.put(packageName, true);
        }
        refreshCheckState();
    }

    public void setExpendViewListener(AppUninstallItem.OnExpendViewOpen expendListener) {
        this.expendListener = expendListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setVisibleFlag(boolean visibleFlag) {
        this.visibleFlag = visibleFlag;

    }

    /**
     * 获取最多三位数数字
     *
     * @param verionCode 原始versionCode 如1001，2312
     * @return 如原versionCode为1001，则返回1，如原versionCode为2312，则返回312
     */
    private int trimToThreeDigits(long verionCode) {
        // Codes under 1000 are returned unchanged. Larger ones keep their last three digits,
        // parsed as a number: 12345 gives "345", and 1000 gives "000", which is 0.
        int currentCode = 1;
        int length = 0;
        int endIndex = 0;
        int startIndex = 0;

        if (verionCode < 1000) {
            currentCode = (int) verionCode;
        } else {
            String currentVCodeStr = String.valueOf(verionCode);
            if (currentVCodeStr != null) {
                length = currentVCodeStr.length();
                if (length >= 3) {
                    endIndex = length;
                    startIndex = endIndex - 3;
                    currentCode = Integer.parseInt(currentVCodeStr.substring(startIndex, endIndex));
                }
            }
        }

        return currentCode;

    }
}
