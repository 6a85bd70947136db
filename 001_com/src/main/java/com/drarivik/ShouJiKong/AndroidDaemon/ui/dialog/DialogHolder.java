/*
 * Owns at most one Android Dialog for a group and tracks why it was dismissed. createDialog builds
 * the dialog only when none is held, adding a back-key handler and a dismiss listener; showDialog
 * then displays it. dismissDialog stores the reason code before dismissing, so the dismiss
 * listener can hand that code to the callback. After a normal dismissal the listener clears the
 * dialog and resets state, which lets the next createDialog succeed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.drarivik.ShouJiKong.AndroidDaemon.ViewIds;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;

public class DialogHolder {
    private Dialog dialog = null;
    private Context context = null;
    private int    dialogId;

    /**
     * Reason passed to the next dismiss callback: button codes from DialogHelper, 0 for the back
     * key, -2 for a replacement, and -1 when the dialog closes without dismissDialog, such as a
     * touch outside.
     */
    int            dismissReason;

    public DialogHolder() {
        resetState();
    }

    public boolean createDialog(Context context, int dialogId, View view, int theme,
            boolean cancelable, boolean dismiss_now_if_showing, DismissCallback dimiss_callback) {
        boolean result = false;
        // With dismiss_now_if_showing, a held dialog is dismissed with code -2 and dropped so a
        // new one can be built; otherwise a held dialog makes this return false and stay
        // unchanged.
        if (dismiss_now_if_showing) {
            resetDialog();
        }
        if (this.dialog == null) {
            this.context = context;
            this.dialogId = dialogId;
            if (theme <= 0)
                theme = ViewIds.viewIdC;
            this.dialog = new Dialog(context, theme);
            // A view already attached elsewhere must be detached before setContentView, since
            // Android rejects a child that has a parent; removeAllViews also drops any siblings in
            // that parent.
            final ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            this.dialog.setContentView(view);
            this.dialog.setCanceledOnTouchOutside(cancelable);
            bindKeyListener();
            bindDismissListener(dimiss_callback);
            result = true;
        }

        return result;
    }

    public boolean setPosition(int gravity, int x, int y) {
        boolean result = false;
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layout_params = window.getAttributes();
                layout_params.x = x;
                layout_params.y = y;
                layout_params.gravity = gravity;
                window.setAttributes(layout_params);
                result = true;
            }
        }
        return result;
    }

    public boolean setSize(int width, int height) {
        boolean result = false;
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layout_params = window.getAttributes();
                // A width or height of 0 or less keeps the window's current value for that
                // dimension.
                if (width > 0) {
                    layout_params.width = width;
                }
                if (height > 0) {
                    layout_params.height = height;
                }
                window.setAttributes(layout_params);
                result = true;
            }
        }
        return result;
    }

    public boolean showDialog(boolean record_time) {
        boolean result = false;
        if (dialog != null && canShowDialog()) {
            dialog.show();
            // Writes the overall last-show time and id, plus a per-id time under a key such as
            // LastShowDialogTimeTo5 for dialog id 5.
            if (record_time) {
                long t = System.currentTimeMillis();
                AppConfig.setLong2("LastShowDialogTime", t);
                AppConfig.setInt("LastShowDialogID", dialogId);
                AppConfig.setLong2(String.format("LastShowDialogTimeTo%s",
                        String.valueOf(dialogId)), t);
            }
            result = true;
        }
        return result;
    }

    public boolean dismissDialog(int which) {
        boolean result = false;
        if (dialog != null) {
            dismissReason = which;
            dialog.dismiss();
            result = true;
        }
        return result;
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    private void bindKeyListener() {
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // Back is consumed and reported as reason 0 instead of the default cancel.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        dismissDialog(0);
                        result = true;
                    }
                    return result;
                }
            });
        }
    }

    private boolean bindDismissListener(final DismissCallback callback) {
        boolean result = false;
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The reason is copied first because resetState below sets dismissReason back
                    // to -1 before the callback runs.
                    final int which = dismissReason;
                    // -2 marks a dismissal made only to replace the dialog
                    if (dismissReason == -2) {
                        // Only the reason is reset here; resetDialog clears the fields itself, so
                        // this branch leaves alone any replacement dialog built afterwards.
                        dismissReason = -1;
                    } else {
                        // Clearing before the callback lets the callback create and show a new
                        // dialog in this holder, since createDialog needs dialog to be null.
                        clearDialog();
                        resetState();
                    }

                    if (callback != null) {
                        callback.onDismiss(dialog, which);
                    }
                }
            });
            result = true;
        }
        return result;
    }

    private boolean canShowDialog() {
        boolean result = false;
        if (context != null) {
            // Only an Activity that is not finishing can show; any other context type makes
            // showDialog return false.
            if (context instanceof Activity) {
                result = !((Activity) context).isFinishing();
            }
        }
        return result;
    }

    final void clearDialog() {
        dialog = null;
        context = null;
    }

    final void resetState() {
        dialogId = -1;
        dismissReason = -1;
    }

    private void resetDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dismissDialog(-2);
            }
        }
        clearDialog();
    }
}
