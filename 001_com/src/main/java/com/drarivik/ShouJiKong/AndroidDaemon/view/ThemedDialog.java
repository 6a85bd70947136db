/*
 * Dialog with a given theme and content view. onCreate sizes its window to the screen width minus
 * a 10 dp margin on each side and leaves the height unchanged. show displays the dialog only when
 * the context is an Activity that is not finishing, and both show and dismiss swallow any
 * exception they raise. The canCancelOnTouch flag is applied in onCreate, and only to turn
 * outside-touch cancelling off.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;

public class ThemedDialog extends Dialog{
	private Window window = null;
	private View contentView = null;
	private boolean cancelOnTouchOutside = true;
	private Context context = null;
	private boolean allowShow = false;
	
	public ThemedDialog(Context context, int theme, View content){
		super(context, theme);
		this.contentView = content;
		window = getWindow();
		this.context = context;
	}
	
	public ThemedDialog(Context context, int theme, View content, boolean canCancelOnTouch) {
        super(context, theme);
        this.contentView = content;
        window = getWindow();
        this.context = context;
        this.cancelOnTouchOutside = canCancelOnTouch;
    }

    /**
     * A height of zero or less keeps the window's current height, which is how onCreate changes
     * only the width.
     */
    public void setSize(int width, int height) {
        if(window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            if (height > 0) {
                params.height = height;
            }
            window.setAttributes(params);
        }
    }
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(contentView);
		
		try {
			DisplayMetrics metrics = UiUtil.getDisplayMetrics2(context);
			// The margin is 10 dp converted to pixels and doubled for both sides. If dpToPx
			// returns 30, a screen 1080 pixels wide gives a width of 1020. Any failure here leaves
			// the default size.
			int margin = UiUtil.dpToPx(context, 10.0f) * 2;
			setSize(metrics.widthPixels - margin, 0);
		} catch (Exception e) {
		}

        if (!cancelOnTouchOutside) {
            setCanceledOnTouchOutside(false);
        }
	}
	
	/**
	 * Assumes the window is non-null. x and y are offsets from the position that gravity picks.
	 */
	public void setPosition(int gravity, int x, int y) {
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = x;
		lp.y = y;
		lp.gravity = gravity;
		window.setAttributes(lp);
	}

    @Override
    public void show() {
        if (allowShow || canShow()) {
            try {
                super.show();
            } catch (Exception e) {

            }
        }
    }
	
	@Override
	public void dismiss() {
		try {
            super.dismiss();
        } catch (Exception e) {

        }
	}

    /**
     * Any context that is not an Activity, including null, makes this false.
     */
    private boolean canShow() {
        if (context != null && context instanceof  Activity) {
            return !((Activity) context).isFinishing();
        }
        return false;
    }
}
