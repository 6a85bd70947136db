/*
 * A ToggleButton that shows its state only through a background image and blanks its on and off
 * text. Four drawables are loaded from resources. updateBackground picks one by enabled and
 * checked state. It runs after inflation and on every drawable-state refresh, so checking or
 * disabling the button swaps the image.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StyleableRes;

public class KsToggleButton extends ToggleButton {

	public KsToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray arr = context.obtainStyledAttributes(attrs, StyleableRes.KsToggleButton, defStyle, 0);
		arr.recycle();
		
		// The shorter constructors chain here and then call loadDrawables again, so the drawables
		// are loaded once per constructor in the chain.
		this.loadDrawables(context);
	}
	
	public KsToggleButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
		this.loadDrawables(context);
	}

	public KsToggleButton(Context context) {
		this(context, null);
		
		this.loadDrawables(context);
	}
	
	protected void loadDrawables(Context context) {
		// If a lookup throws, the fields not yet assigned keep their earlier values, and the text
		// is still cleared below.
		try {
			this.uncheckedDrawable = context.getResources().getDrawable(DrawableRes.toggle_off);
			this.checkedDrawable = context.getResources().getDrawable(DrawableRes.toggle_on);
			this.defaultDrawable = context.getResources().getDrawable(DrawableRes.toggle_off);
			this.disabledDrawable = context.getResources().getDrawable(DrawableRes.toggle_off);
			this.disabledCheckedDrawable = context.getResources().getDrawable(DrawableRes.toggle_on_disabled);
		}
		catch(Exception e) {
			
		}
		
		// Empty texts keep the toggle label from drawing over the background image.
		this.setTextOff("");
		this.setTextOn("");
	}
	
	private Drawable checkedDrawable = null;
	private Drawable uncheckedDrawable = null;
	private Drawable defaultDrawable = null;
	private Drawable disabledDrawable = null;
	private Drawable disabledCheckedDrawable = null;

	@Override
	protected void onFinishInflate() {
		this.updateBackground();
	}

	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
		// Runs after each state change, such as setChecked or setEnabled, so the background
		// follows the new state.
		this.updateBackground();
	}

	private void updateBackground() {
		// Enabled and checked shows toggle_on; disabled and checked shows toggle_on_disabled; both
		// unchecked cases show toggle_off.
		if (super.isEnabled()) {
			if (super.isChecked()) {
				this.setBackgroundDrawable(this.checkedDrawable);
			}
			else {
				this.setBackgroundDrawable(this.uncheckedDrawable);
			}
		}
		else {
			if (super.isChecked()) {
				this.setBackgroundDrawable(this.disabledCheckedDrawable);
			}
			else {
				this.setBackgroundDrawable(this.disabledDrawable);
			}
		}
	}
}
