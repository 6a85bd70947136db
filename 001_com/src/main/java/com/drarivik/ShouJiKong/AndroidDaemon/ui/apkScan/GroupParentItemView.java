/*
 * Header row for one group of scanned items: bind sets the title and reads the group's item list,
 * then a title with count and total size and a check box reflecting whether every child is
 * checked. Tapping the check box flips that cached state, writes it into every child, asks the
 * callback to refresh and reports the choice. The cached flag is set only by bind and by toggles,
 * so a rebind is what picks up changes made on individual child rows.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TaskState;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.UninstallUtils;
import com.drarivik.stat.KInfocHelper;

import java.util.ArrayList;

public class GroupParentItemView extends RelativeLayout implements View.OnClickListener {

    private TextView titleText;
    private ImageView checkBox;
    private TaskState group;
    private ArrayList<DetailBean2> children;
    private ApkScanListener callback;
    /**
     * True only when every non-null child was checked at the last bind or after the last header
     * toggle.
     */
    private boolean allChecked;
    private String tag = GroupParentItemView.class.getSimpleName();

    private Context mContext;

    public GroupParentItemView(Context context) {
        super(context);
        mContext = context;
    }

    public GroupParentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public GroupParentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(IdRes.title_text);
        checkBox = (ImageView) findViewById(IdRes.check_box);
        checkBox.setOnClickListener(this);
    }

    public void bind(TaskState group, ApkScanListener callback) {
        this.group = group;
        titleText.setText(group.getName());
        this.callback = callback;
        this.children = group.getItems();
        // With no item list the title stays the group name and the check box keeps its previous
        // state.
        if (children != null) {
            updateTitle(group.getProgress());
            allChecked = areAllChildrenChecked();
            updateCheckBox();
        }
    }

    /**
     * Null entries are skipped, so an empty list or one holding only nulls counts as all checked;
     * a null list gives false.
     */
    private boolean areAllChildrenChecked() {
        if (children != null) {
            int size = children.size();

            for (int i = 0; i < size; i++) {
                DetailBean2 item = children.get(i);
                if (item != null) {
                    if (!item.isChecked()) {
                        return false;
                    }
                }
            }

            return true;
        }

        return false;
    }

    private void updateCheckBox() {
        if (allChecked) {
            checkBox.setSelected(true);
        } else {
            checkBox.setSelected(false);
        }
    }

    public void toggleCheck() {
        // Flips the cached flag instead of recounting, so the result depends on the state from the
        // last bind.
        allChecked = !allChecked;
        applyCheckToChildren();
        // Group progress 1 reports type 1, anything else type 2; no single package is involved, so
        // "null" stands for package and title.
        if (group.getProgress() == 1) {
            KInfocHelper.reportManageChoose(1, "null",
                    (allChecked ? 1 : 2),
                    1, "null");
        } else {
            KInfocHelper.reportManageChoose(1, "null",
                    (allChecked ? 1 : 2),
                    2, "null");
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.check_box) {
            toggleCheck();
        }

    }

    private void applyCheckToChildren() {
        if (children != null) {
            int size = children.size();
            for (int i = 0; i < size; i++) {
                DetailBean2 item = children.get(i);
                if (item != null) {
                    item.setChecked(allChecked);
                }
            }

            // The refresh is requested only when there is a child list to change.
            if (callback != null) {
                callback.onRefresh();
            }
        }
    }

    /**
     * Callers must ensure children is non-null; bind checks this first. Example: three items of
     * sizes 1, 2 and 3 sum to 6, which is formatted with its unit and shown with a count of 3.
     */
    public void updateTitle(int progress) {
        int size = children.size();

        long totalSize = 0;
        for (int i = 0; i < size; i++) {
            DetailBean2 item = children.get(i);
            totalSize += item.getSize();
        }

        String size_str = UninstallUtils.getSizeAndUnit(totalSize);

        // Only progress 1 and 2 have titles; any other value leaves the current text in place.
        if (progress == 1) {
            titleText.setText(getResources().getString(StringRes.first_group_title, size, size_str));
        } else if (progress == 2) {
            titleText.setText(getResources().getString(StringRes.second_group_title, size, size_str));
        }
    }

    public TaskState getGroup() {
        return group;
    }
}
