/*
 * Popup window that, when given a content view, closes itself on a touch-down outside that view's
 * bounds or on a MENU or BACK key press. The content-view constructors set no background drawable,
 * need-input-method mode and both touch flags. They then install the touch and key listeners
 * through setOutSideTouch and apply an animation style. The Context-based constructors keep the
 * platform defaults instead.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.popupwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.drarivik.transfer.DrawableRes2;

public class CmPopupWindow extends PopupWindow {

	public CmPopupWindow(Context context) {
		this(context, null);
	}

	public CmPopupWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CmPopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CmPopupWindow() {
		this(null, 0, 0);
	}

	public CmPopupWindow(View contentView) {
		this(contentView, 0, 0);
	}

	public CmPopupWindow(int width, int height) {
		this(null, width, height);
	}

	public CmPopupWindow(View contentView, int width, int height) {
		this(contentView, width, height, false);
	}

	/**
	 * The no-argument and size-only constructors pass a null content view, so only the window
	 * flags and animation style are applied and no dismiss listeners are installed.
	 */
	public CmPopupWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
		setBackgroundDrawable(null);
		setInputMethodMode(INPUT_METHOD_NEEDED);
		setTouchable(true);
		setOutsideTouchable(true);
		if (contentView != null) {
			// Being focusable in touch mode lets the content view receive key events, which the
			// key listener installed below relies on.
			contentView.setFocusableInTouchMode(true);
			setOutSideTouch(contentView);
		}
		setAnimationStyle(DrawableRes2.drawableLogo);
		update();
	}

	/**
	 * Unlike the four-argument constructor, this one expects a non-null content view and takes the
	 * animation style from the caller.
	 */
	public CmPopupWindow(View contentView, int width, int height,
			boolean focusable, int animationStyle) {
		super(contentView, width, height, focusable);
		setBackgroundDrawable(null);
		setInputMethodMode(INPUT_METHOD_NEEDED);
		setTouchable(true);
		setOutsideTouchable(true);
		contentView.setFocusableInTouchMode(true);
		setOutSideTouch(contentView);
		setAnimationStyle(animationStyle);
		update();
	}
	
	private void setOutSideTouch(final View contentView){
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				boolean b = false;
				// Only a touch-down is examined; any other action is left unconsumed. A touch-down
				// whose coordinates fail the isInMenu bounds test dismisses the popup and is
				// consumed.
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!isInMenu(arg1.getX(), arg1.getY(), contentView)) {
						dismiss();
						b = true;
					}
					break;
				}
				return b;
			}
		});
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean b = false;
				// A MENU or BACK key-down is consumed even when the popup is already hidden. The
				// matching key-up returns false.
				if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (isShowing()) {
						dismiss();
					}
					b = true;
				}

				return b;
			}
		});
	}

	/**
	 * The comparisons are strict, so a point lying exactly on an edge counts as outside.
	 */
	final boolean isInMenu(float x, float y, View menu) {
		return menu.getLeft() < x && menu.getRight() > x && menu.getTop() < y
				&& menu.getBottom() > y;
	}

}
