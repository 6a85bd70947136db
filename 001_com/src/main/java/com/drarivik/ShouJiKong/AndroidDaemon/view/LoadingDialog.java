/*
 * Builds a centered modal dialog from the loading_dialog layout. Callers can fill its title,
 * sub-message, up to two buttons and a progress wheel before or after showing it, because the
 * constructor inflates the layout and wraps it in a ThemedDialog at once. Each int overload looks
 * up a string resource and forwards to the String overload only when the text is non-empty. The
 * button setters re-run updateButtonBar, so the bar appears as soon as one button is visible.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ViewIds;

public class LoadingDialog {
    private ThemedDialog dialog = null;
    private Context context = null;
    private View contentView = null;
    private TextView titleView = null;
    private TextView messageView = null;
    private Button positiveButton = null;
    private Button negativeButton = null;
    private View buttonBar = null;
    private ProgressWheel progressWheel;
	private CheckBox checkBox;

	public LoadingDialog(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * Finds each child view by id in the inflated content. If inflation yields null, every view
     * field and the dialog stay null, and the null-checked methods do nothing.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(LayoutRes.loading_dialog, null);
        if (contentView != null) {
            titleView = (TextView) contentView.findViewById(IdRes.dialog_title);
            messageView = (TextView) contentView.findViewById(IdRes.dialog_message);

            positiveButton = (Button) contentView.findViewById(IdRes.dialog_positive_button);
            negativeButton = (Button) contentView.findViewById(IdRes.dialog_negative_button);

            buttonBar = contentView.findViewById(IdRes.dialog_button_bar);

            this.progressWheel = (ProgressWheel) contentView.findViewById(IdRes.dialog_progress_wheel);

            checkBox = (CheckBox) contentView.findViewById(IdRes.dialog_check_box);


            // The final true would let the dialog cancel on an outside touch. The next two lines
            // override that: they center the window with no offset and stop outside touches from
            // cancelling.
            dialog = new ThemedDialog(context, ViewIds.viewIdC , contentView, true);
            dialog.setPosition(Gravity.CENTER, 0, 0);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    public void setMessage(int resourceId) {
        String tips = context.getResources().getString(resourceId);
        if (!TextUtils.isEmpty(tips)) {
            setMessage(tips);
        }
    }

    /**
     * This fills the title view, while setSubMessage fills the message view. Each view is made
     * visible only once text is set on it.
     */
    public void setMessage(String message) {
        if (titleView != null) {
            titleView.setText(message);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setSubMessage(int resourceId) {
        String tips = context.getResources().getString(resourceId);
        if (!TextUtils.isEmpty(tips)) {
            setSubMessage(tips);
        }
    }

    public void setSubMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void setPositiveButton(int resourceId, View.OnClickListener listener) {
        String text = context.getResources().getString(resourceId);
        if (!TextUtils.isEmpty(text)) {
            setPositiveButton(text, listener);
        }
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setText(text);
            positiveButton.setOnClickListener(listener);
            positiveButton.setVisibility(View.VISIBLE);

            updateButtonBar();
        }
    }

    public void setNegativeButton(int resourceId, View.OnClickListener listener) {
        String text = context.getResources().getString(resourceId);
        if (!TextUtils.isEmpty(text)) {
            setNegativeButton(text, listener);
        }
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        if (negativeButton != null) {
            negativeButton.setText(text);
            negativeButton.setOnClickListener(listener);
            negativeButton.setVisibility(View.VISIBLE);

            updateButtonBar();
        }
    }

	/**
	 * The float is truncated to int, so 42.9 shows as 42. The wheel is made visible on the first
	 * call. There is no null check here, so the layout must contain the wheel.
	 */
	public void setProgress(float progress) {
		if (progressWheel.getVisibility() != View.VISIBLE) {
			progressWheel.setVisibility(View.VISIBLE);
		}
		progressWheel.setProgress((int) progress);
	}

    /**
     * Shows the bar when either button is visible and hides it otherwise. The setters only ever
     * make buttons visible, so once the bar is shown it stays.
     */
    private void updateButtonBar() {
        if (positiveButton.getVisibility() == View.VISIBLE
                || negativeButton.getVisibility() == View.VISIBLE) {
            buttonBar.setVisibility(View.VISIBLE);
        } else {
            buttonBar.setVisibility(View.GONE);
        }
    }

    /**
     * Skips showing when the context is an Activity that is finishing. ThemedDialog.show then
     * applies its own check before displaying.
     */
    public void show() {
        if (dialog != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                }
            } else {
                dialog.show();
            }
        }
    }
    
    public boolean isShowing() {
    	if(dialog == null) {
    		return false;
    	}
    	return dialog.isShowing();
    }
    
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }

    /**
     * Returns null when the layout could not be inflated.
     */
    public Dialog getDialog() {
        return dialog;
    }
}
