package com.drarivik.transfer.transfer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;

/**
 * Header bar of one group (images, videos, ...) in the send and receive lists: icon, title, count and
 * an expand arrow. An expanded group shows its icon selected.
 */
public class KTransferGroupHeadBar extends LinearLayout {
	private ImageView iconView;
	private TextView titleView;
	private TextView countView;
	private TextView arrowView;
	private android.view.View divider;

	public KTransferGroupHeadBar(Context context) {
		this(context, null);
	}

	public KTransferGroupHeadBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.transfer_group_head_bar, this, true);
		divider = findViewById(R.id.group_head_divider);
		iconView = (ImageView) findViewById(R.id.group_head_icon);
		titleView = (TextView) findViewById(R.id.group_head_title);
		countView = (TextView) findViewById(R.id.group_head_count);
		arrowView = (TextView) findViewById(R.id.group_head_arrow);
	}

	public void setIcon(int resId) {
		iconView.setImageResource(resId);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setCountText(String text) {
		countView.setText(text);
	}

	public void setExpanded(boolean expanded) {
		arrowView.setText(expanded ? "▲" : "▼");
	}

	public void setExpandedIcon(int resId) {
		showSelectedIcon(resId);
	}

	public void setCollapsedIcon(int resId) {
		showNormalIcon(resId);
	}

	public void showSelectedIcon(int resId) {
		iconView.setImageResource(resId);
		iconView.setSelected(true);
	}

	public void showNormalIcon(int resId) {
		iconView.setImageResource(resId);
		iconView.setSelected(false);
	}

	public void setDividerVisibility(int visibility) {
		divider.setVisibility(visibility);
	}

	public void setTopDividerVisibility(int visibility) {
		divider.setVisibility(visibility);
	}
}
