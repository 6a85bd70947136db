package com.drarivik.ShouJiKong.AndroidDaemon.ui.speedup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Header row for a ProcessGroup. Its check box selects or clears every child at once.
 */
public class ViewProcessGroup extends RelativeLayout implements View.OnClickListener {
	private ImageView checkBox;
	private TextView titleView;
	private TextView footerView;
	private Context context;
	private SelectionListener listener;

	ProcessGroup group;

	public ViewProcessGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ViewProcessGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ViewProcessGroup(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.group_title);
		checkBox = (ImageView) findViewById(R.id.check_box);
		footerView = (TextView) findViewById(R.id.group_footer);
		checkBox.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.check_box) {
			toggleAll();
		}
	}

	/**
	 * Sets the group flag and every child to the same new value, then notifies. bind must have run
	 * first.
	 */
	private void toggleAll() {
		boolean checked = group.isChecked();
		if (checked) {
			checkBox.setSelected(false);
		} else {
			checkBox.setSelected(true);
		}
		group.setChecked(checked ? false : true);
		setAllChecked(checked ? false : true);
		listener.onSelectionChanged();
	}

	private void setAllChecked(boolean checked) {
		ArrayList<ProcessInfo> children = group.getChildren();
		Iterator<ProcessInfo> iter = children.iterator();
		for (; iter.hasNext();) {
			ProcessInfo p = iter.next();
			// Null children are skipped.
			if (p != null) {
				p.setChecked(checked);
			}
		}
	}

	private void refreshCheck() {
		// Recomputes the group flag from the children on every bind, overriding whatever toggleAll
		// stored.
		boolean checked = allChecked();
		group.setChecked(checked);
		checkBox.setSelected(checked);
	}

	private void refreshVisibility() {
		if (group.isSelectable()) {
			checkBox.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
			footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Null children are ignored, and an empty group counts as all checked.
	 */
	private boolean allChecked() {
		ArrayList<ProcessInfo> children = group.getChildren();
		Iterator<ProcessInfo> iter = children.iterator();
		for (; iter.hasNext();) {
			ProcessInfo p = iter.next();
			if (p != null && !p.isChecked()) {
				return false;
			}
		}
		return true;
	}

	public void bind(ProcessGroup g, SelectionListener listener) {
		group = g;
		// This title is replaced by updateTitle at the end of bind.
		titleView.setText(g.getName());
		this.listener = listener;
		refreshCheck();
		refreshVisibility();
		updateTitle();
	}

	private void updateTitle() {
		// Counts null entries too, so this equals children.size().
		int count = 0;
		ArrayList<ProcessInfo> children = group.getChildren();
		Iterator<ProcessInfo> iter = children.iterator();
		for (; iter.hasNext();) {
			iter.next();
			count++;
		}
		// Mode 0 uses the default title format and any other mode uses the other one.
		if (group.getMode() == 0) {
			titleView.setText(getResources().getString(R.string.group_title_default, count));
		} else {
			titleView.setText(getResources().getString(R.string.group_title_other, count));
		}
	}

}
