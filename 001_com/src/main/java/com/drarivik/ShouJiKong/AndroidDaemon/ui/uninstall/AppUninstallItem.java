package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.uninstall.UninstallCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.uninstall.UninstallPresenter;

/**
 * One row of the uninstall list: a check box for the batch, the app's name and size, and an
 * uninstall button that asks before uninstalling this app. Tapping the row opens it (only one
 * row is open at a time) and tells the list where, so the list can scroll it into view.
 */
public class AppUninstallItem extends LinearLayout {

    /**
     * Told that a row opened: the uninstall list hears its position and height, the upgrade list
     * the row's view, position and extra height; each listens to its own form.
     */
    public interface OnExpendViewOpen {
        default void openItemView(int position, int y) {
        }

        default void onExpendViewOpen(View item, int pos, int yOffset) {
        }
    }

    /** Told that a row's check box changed. */
    public interface OnUninstallCheckChangeListener {
        void onCheckedChangeListener(int position, boolean isChecked);
    }

    private static AppUninstallItem sExpendItem;

    private final CheckBox checkBox;
    private final TextView nameText;
    private final TextView sizeText;
    private final Button uninstallButton;
    private AppInfo app;
    private int position;
    private boolean binding;

    public AppUninstallItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        checkBox = new CheckBox(context);
        nameText = new TextView(context);
        sizeText = new TextView(context);
        uninstallButton = new Button(context);
        uninstallButton.setText(StringRes.uninstall_action);
        uninstallButton.setVisibility(GONE);
        addView(checkBox);
        addView(nameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(sizeText);
        addView(uninstallButton);
    }

    /** Shows an app at a position with the listeners of its list. */
    public void bind(AppInfo app, int position, boolean checked, final OnUninstallCheckChangeListener checkListener,
            final OnExpendViewOpen openListener, final UninstallCallback callback) {
        if (sExpendItem == this && this.app != app) {
            sExpendItem = null;
        }
        this.app = app;
        this.position = position;
        nameText.setText(app.getName());
        sizeText.setText(UninstallUtils.getSizeAndUnit(app.getSizeInt()));
        binding = true;
        checkBox.setChecked(checked);
        binding = false;
        uninstallButton.setVisibility(sExpendItem == this ? VISIBLE : GONE);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!binding && checkListener != null) {
                    checkListener.onCheckedChangeListener(AppUninstallItem.this.position, isChecked);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sExpendItem != null && sExpendItem != AppUninstallItem.this) {
                    sExpendItem.uninstallButton.setVisibility(GONE);
                }
                boolean open = uninstallButton.getVisibility() != VISIBLE;
                uninstallButton.setVisibility(open ? VISIBLE : GONE);
                sExpendItem = open ? AppUninstallItem.this : null;
                if (open && openListener != null) {
                    openListener.openItemView(AppUninstallItem.this.position, getHeight());
                }
            }
        });
        uninstallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new UninstallPresenter(AppUninstallItem.this.app, callback).onUninstallClick(uninstallButton);
            }
        });
    }

    public AppInfo getApp() {
        return app;
    }

    /** Closes the open row. */
    public static void clearExpendItem() {
        if (sExpendItem != null) {
            sExpendItem.uninstallButton.setVisibility(GONE);
            sExpendItem = null;
        }
    }
}
