/*
 * Shows one scanned package row: bind copies the item's title, size, version and checked flag into
 * the views and loads an icon, and later clicks on the check box, open, remove and expand areas
 * act on the bound item and report an action code. When a group with progress 1 is bound, reports
 * split into type 3 for installed items and type 1 for the rest; any other case reports type 2.
 * Every click handler reads item, so bind must run before the row can be tapped.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.FileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TaskState;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.gamebox.GameBoxTracker;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.stat.KInfocHelper;

/**
 * Row for one scanned item. The item's own flags hold the row state, so it survives rebinding:
 * isExpanded, isChecked, and isHidden, which picks "open" over "install".
 */
public class GroupChildItemView extends LinearLayout implements View.OnClickListener {

    private ImageView arrowView;
    private ImageView checkBox;
    private ImageView statusIcon;
    private ImageView typeIcon;
    private TextView statusText;
    private TextView nameText;
    private TextView sizeText;
    private TextView dateText;
    private TextView descriptionText;
    private LinearLayout expandLayout;
    private LinearLayout removeLayout;
    private LinearLayout openLayout;

    private AppIconImageView iconView;

    private Context mContext;
    private DetailBean2 item;
    /**
     * Mirror of item.isChecked(), refreshed on each bind and written back on each toggle.
     */
    private boolean checked;
    private ApkScanListener callback;

    private TaskState group;
    /**
     * Stays -1 until bind; it is also the index handed to the icon loader.
     */
    private int position = -1;

    public GroupChildItemView(Context context) {
        super(context);
        mContext = context;
    }

    public GroupChildItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public GroupChildItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views exist only after inflation finishes, so the lookups cannot run in a
        // constructor.
        initViews();
    }

    private void initViews() {
        iconView = (AppIconImageView) findViewById(IdRes.app_icon);
        arrowView = (ImageView) findViewById(IdRes.expand_arrow);
        checkBox = (ImageView) findViewById(IdRes.check_box);
        statusIcon = (ImageView) findViewById(IdRes.status_icon);
        typeIcon = (ImageView) findViewById(IdRes.type_icon);
        statusText = (TextView) findViewById(IdRes.status_text);
        descriptionText = (TextView) findViewById(IdRes.description_text);
        openLayout = (LinearLayout) findViewById(IdRes.open_layout);
        openLayout.setOnClickListener(this);
        removeLayout = (LinearLayout) findViewById(IdRes.remove_layout);
        removeLayout.setOnClickListener(this);
        nameText = (TextView) findViewById(IdRes.name_text);
        sizeText = (TextView) findViewById(IdRes.size_text);
        dateText = (TextView) findViewById(IdRes.date_text);
        expandLayout = (LinearLayout) findViewById(IdRes.expand_layout);
        checkBox.setOnClickListener(this);
        expandLayout.setOnClickListener(this);
    }

    /**
     * Works for rows with or without a group and callback; both may be null.
     */
    public void bind(TaskState group, DetailBean2 item, ApkScanListener callback, int position) {
        this.group = group;
        this.item = item;
        this.callback = callback;
        this.position = position;
        nameText.setText(item.getTitle());
        sizeText.setText(getResources().getString(StringRes.size_format, item.getSizeText()));
        dateText.setText(getResources().getString(StringRes.date_format, item.getVersionName()));

        checked = item.isChecked();

        // Expansion, status and open-button state are taken from the item before the check box is
        // drawn from the copied flag.
        updateViews();
        updateCheckBox();
        // Installed items get a fixed drawable and skip the loader entirely.
        if (item.isInstalled()) {
            iconView.setImageResource(DrawableRes.installed_icon);
        } else {
            loadIcon(iconView, item);
        }

    }

    /**
     * Flips the item's own flag so the state survives rebinding; only the expanding direction logs
     * action 3.
     */
    public void toggleExpand() {

        if (item.isExpanded()) {
            expandLayout.setVisibility(GONE);
            arrowView.setSelected(false);
            item.setExpanded(false);
        } else {
            expandLayout.setVisibility(VISIBLE);
            arrowView.setSelected(true);
            item.setExpanded(true);

            logAction(3);
        }

    }

    /**
     * Toggling an unchecked row sets checked true, stores it in the item, asks the callback to
     * refresh, then reports 1; toggling again reports 2.
     */
    public void toggleSelect() {
        if (checked) {
            this.checked = false;
            checkBox.setSelected(false);
        } else {
            checked = true;
            checkBox.setSelected(true);
        }

        item.setChecked(checked);

        if (callback != null) {
            callback.onRefresh();
        }

        // the group is absent when bound from a plain adapter
        if (group != null && group.getProgress() == 1) {
            if (item.isInstalled()) {
                KInfocHelper.reportManageChoose(1, item.getPackageName(),
                        (checked ? 1 : 2),
                        3, item.getTitle());
            } else {
                KInfocHelper.reportManageChoose(1, item.getPackageName(),
                        (checked ? 1 : 2),
                        1, item.getTitle());
            }

        } else {
            KInfocHelper.reportManageChoose(1, item.getPackageName(),
                    (checked ? 1 : 2),
                    2, item.getTitle());
        }

    }

    private void updateCheckBox() {
        if (checked) {
            checkBox.setSelected(true);
        } else {
            checkBox.setSelected(false);
        }
    }

    /**
     * Each bind of an expanded item logs action 3 again, not only the tap that expanded it.
     */
    private void updateViews() {
        if (item.isExpanded()) {
            expandLayout.setVisibility(VISIBLE);
            arrowView.setSelected(true);

            logAction(3);
        } else {
            expandLayout.setVisibility(GONE);
            arrowView.setSelected(false);
        }

        if (item.isHidden()) {
            statusIcon.setImageResource(DrawableRes.status_open);
            statusText.setText(StringRes.status_open);
        } else {
            statusIcon.setImageResource(DrawableRes.status_install);
            statusText.setText(StringRes.status_install);
        }

        descriptionText.setText(StringRes.description);
        typeIcon.setImageResource(DrawableRes.type_icon);

        // Installed items hide the open/install button.
        if (item.isInstalled()) {
            openLayout.setVisibility(View.GONE);
        } else {
            openLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.check_box) {
            toggleSelect();
        } else if (id == IdRes.open_layout) {
            // The row's expansion is flipped before the action runs, so a tap on an open row
            // collapses it.
            toggleExpand();
            if (item.isHidden()) {
                // Hidden items are launched by package name and log 5; the rest are installed from
                // their file path and log 6.
                PackageUtils.launchApp(mContext, item.getPackageName());
                logAction(5);
            } else {
                InstallInfo info = new InstallInfo(0, item.getFilePath(), item.getPackageName(), false);
                AppInstallHelper.installDownloaded(mContext, info, false);
                logAction(6);
            }

        } else if (id == IdRes.remove_layout) {
            toggleExpand();
            if (group != null) {
                // The item leaves the group list before the refresh, so the redraw no longer
                // includes it; the file is deleted afterwards.
                group.getItems().remove(item);
            }
            if (callback != null) {
                callback.onRefresh();
            }
            FileUtils.deleteFile(item.getFilePath());
            if (callback != null) {
                // The removed item's size text is handed to the callback after the refresh.
                callback.onItemSelected(item.getSizeText());
            }
            logAction(4);
        }

    }

    /**
     * Uses the same type rule as toggleSelect: 2 without a group or off progress 1, else 3 for
     * installed and 1 for the rest.
     */
    private void logAction(int action) {
        if (group == null || group.getProgress() != 1) {
            KInfocHelper.reportManageChoose(1, item.getPackageName(),
                    action, 2, item.getTitle());
        } else {
            if (item.isInstalled()) {
                KInfocHelper.reportManageChoose(1, item.getPackageName(),
                        action, 3, item.getTitle());
            } else {
                KInfocHelper.reportManageChoose(1, item.getPackageName(),
                        action, 1, item.getTitle());
            }
        }
    }

    public DetailBean2 getItem() {
        return item;
    }

    private void loadIcon(AppIconImageView imageView, DetailBean2 item) {

        // A code of 0 means none is set yet; the hashed package name is stored on the item, so
        // later binds reuse it.
        if (item.getCode() == 0) {
            item.setCode(GameBoxTracker.getInstance().hashKey(item.getPackageName(), 23));
        }

        // The view is told which code to expect, and applyImage gets the same code with the
        // bitmap.
        imageView.setExpectedId(item.getCode());

        AppIconImageCallback callback = new AppIconImageCallback(this, imageView, item, position);

        // A bitmap is returned only when one is available now; otherwise the callback is given
        // this row, view, item and position.
        CachedBitmap bitmap = ImageLoader.getInstance().loadImageByNumber(position, item.getFilePath(),
                item.getCode(), 23, callback, true);

        if (bitmap != null) {
            imageView.applyImage(item.getCode(), bitmap, position);
        } else {
            // Placeholder shown while no bitmap was returned.
            imageView.setImageResource(DrawableRes.default_icon);

        }
    }

}
