package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

/**
 * Title bar of the market pages: back button, title, and feedback, menu and right (share)
 * buttons that the pages show, hide and listen to.
 */
public class CustomTitileLayoutNew extends LinearLayout {
	private final Button backButton;
	private final TextView titleView;
	private final Button feedbackButton;
	private final Button menuButton;
	private final Button rightButton;

	public CustomTitileLayoutNew(Context context) {
		this(context, null);
	}

	public CustomTitileLayoutNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		backButton = addButton(context, StringRes.title_back);
		titleView = new TextView(context);
		titleView.setSingleLine(true);
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		feedbackButton = addButton(context, StringRes.title_feedback);
		menuButton = addButton(context, StringRes.title_menu);
		rightButton = addButton(context, StringRes.title_share);
		feedbackButton.setVisibility(GONE);
		menuButton.setVisibility(GONE);
		rightButton.setVisibility(GONE);
	}

	private Button addButton(Context context, int text) {
		Button button = new Button(context);
		button.setText(text);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return button;
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	public void setBackVisibility(int visibility) {
		backButton.setVisibility(visibility);
	}

	public void setBackListener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	public void setRightVisibility(int visibility) {
		rightButton.setVisibility(visibility);
	}

	public void setRightButtonListener(View.OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}

	public void setFeedbackVisibility(int visibility) {
		feedbackButton.setVisibility(visibility);
	}

	public void setFeedbackClickListener(View.OnClickListener listener) {
		feedbackButton.setOnClickListener(listener);
	}

	public void setMenuButtonVisibility(int visibility) {
		menuButton.setVisibility(visibility);
	}
}
