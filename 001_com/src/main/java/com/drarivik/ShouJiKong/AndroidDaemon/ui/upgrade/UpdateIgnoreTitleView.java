/*
 * A header row for the ignored-updates list that shows the count from its StatusItem. A click
 * anywhere on the row flips the item's enabled flag and the toggle icon, and reports the new state
 * to the listener.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.StatusItem;

public class UpdateIgnoreTitleView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private LinearLayout titleContainer;
	private LinearLayout toggleContainer;
	private ImageView icon;
	private TextView titleText;
	private StatusItem item;
	private UpgradeResultListener listener;

	public UpdateIgnoreTitleView(Context context) {
		super(context);
		this.context = context;
	}

	public UpdateIgnoreTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleContainer = (LinearLayout) findViewById(IdRes.ignore_title_layout);
		titleText = (TextView) findViewById(IdRes.ignore_title_text);
		toggleContainer = (LinearLayout) findViewById(IdRes.ignore_toggle_layout);
		icon = (ImageView) findViewById(IdRes.ignore_toggle_icon);
		// The child views exist only after inflation, so bindItem and onClick need inflation done
		// first.
		setOnClickListener(this);
	}

	/**
	 * The argument must be a StatusItem or the cast fails; the title shows its count.
	 */
	public void bindItem(AppInfo appInfo) {
		item = (StatusItem) appInfo;
		titleText.setText(getContext().getString(StringRes.ignore_update_count, item.getCount()));
	}

	public void setOnIgnoreListener(UpgradeResultListener listener) {
		this.listener = listener;
	}

	/**
	 * The flag reported is true only when this click turned the item on. With no bound item, the
	 * listener still gets false.
	 */
	@Override
	public void onClick(View v) {
		boolean flag = false;
		if (item != null) {
			if (item.isEnabled()) {
				icon.setBackgroundDrawable(null);
				icon.setBackgroundDrawable(getContext().getResources().getDrawable(DrawableRes.ignore_toggle_off));
				item.setEnabled(false);
			} else {
				icon.setBackgroundDrawable(null);
				icon.setBackgroundDrawable(getContext().getResources().getDrawable(DrawableRes.ignore_toggle_on));
				item.setEnabled(true);
				flag = true;
			}
		}
		if (listener != null) {
			listener.onResult(flag);
		}
	}
}
