/*
 * Shows the header row of one group, with its title and a checkbox. The adapter calls bind on
 * every redraw, storing the group, the refresh listener and whether the checkbox is enabled. A
 * click on an enabled checkbox flips the group's expanded flag, which also sets every child's
 * selected flag. The view then redraws the list and reports the change under the group's sort
 * order.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave.PowerSaveReporter;

public class PowerSaveGroupView extends RelativeLayout implements View.OnClickListener {
	
	private Context context = null;
	private ImageView toggleView = null;
	private TextView titleText = null;
	private TextView countText = null;
	private PowerSaveGroup group = null;
	private boolean enabled = true;
	RefreshListener listener = null;

	public PowerSaveGroupView(Context context) {
		super(context);
		this.context = context;
	}
	
	public PowerSaveGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public PowerSaveGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}
	
    private void bindViews() {
    	titleText = (TextView)findViewById(IdRes.groupName);
    	toggleView = (ImageView)findViewById(IdRes.checkBox);
    	countText = (TextView)findViewById(IdRes.groupCount);
    	toggleView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.checkBox && enabled) {
			toggle();
		}
	}
	
	public void toggle() {
		// Does nothing until bind has supplied both a group and a listener.
		if (group == null || listener == null) {
			return;
		}

		boolean expanded = group.isExpanded();
		group.setExpanded(!expanded);
		listener.refresh(); // Redraw the list
		
		PowerSaveReporter.reportAction(
			group.getSortOrder(), "all", group.isExpanded());
	}
	
	public void bind(PowerSaveGroup group, RefreshListener l, boolean enabled) {
		this.group = group;
		this.listener = l;
		this.enabled = enabled;
		updateView(enabled);
	}
	
	private void updateView(boolean enabled) {
		if (this.group == null) {
			return;
		}
		
		titleText.setText(group.getName());
		
		// A disabled group still shows its selection, only with the disabled checkbox image.
		if (enabled) {
			toggleView.setImageResource(DrawableRes.checkBoxEnabled);
		} else {
			toggleView.setImageResource(DrawableRes.checkBoxDisabled);
		}
		// The checkbox's selected state mirrors the group's expanded flag, so after toggle and
		// refresh the header shows the new state.
		toggleView.setSelected(group.isExpanded());
	}
}
