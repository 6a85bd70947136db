package com.drarivik.ShouJiKong.AndroidDaemon.ui.speedup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;

/**
 * Row for one ProcessInfo. The child views exist only after inflation, and info and listener stay
 * null until bind runs.
 */
public class ViewProcessChild extends LinearLayout implements View.OnClickListener {
	private ImageView iconView;
	private TextView nameView;
	private TextView sizeView;
	private ImageView checkBox;
	private ImageView statusIcon;
	private Context context;
	private SelectionListener listener;

	ProcessGroup group;
	ProcessInfo info;

	public ViewProcessChild(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ViewProcessChild(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ViewProcessChild(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The lookups need the inflated children, so they run here rather than in a constructor.
		initViews();
	}

	private void initViews() {
		iconView = (ImageView) findViewById(R.id.process_icon);
		checkBox = (ImageView) findViewById(R.id.check_box);
		nameView = (TextView) findViewById(R.id.process_name);
		sizeView = (TextView) findViewById(R.id.process_size);
		checkBox.setOnClickListener(this);
		statusIcon = (ImageView) findViewById(R.id.process_status);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.check_box) {
			toggle();
		}
	}

	/**
	 * Flips the check box image and the model flag together, then notifies. bind must have run
	 * first.
	 */
	public void toggle() {
		boolean checked = info.isChecked();
		if (checked) {
			checkBox.setSelected(false);
		} else {
			checkBox.setSelected(true);
		}
		info.setChecked(checked ? false : true);
		listener.onSelectionChanged();
	}

	private void refreshCheck() {
		boolean checked = info.isChecked();
		checkBox.setSelected(checked);
	}

	private void refreshStatus() {
		int status = info.getStatus();
		if (status == 0) {
			// Selectable entry: show the check box
			checkBox.setVisibility(View.VISIBLE);
			statusIcon.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.GONE);
			statusIcon.setVisibility(View.VISIBLE);
			// Only statuses 1 and 2 set an image. Any other nonzero status keeps the image a
			// recycled row last showed.
			if (status == 1) {
				statusIcon.setImageResource(R.drawable.process_status_1);
			} else if (status == 2) {
				statusIcon.setImageResource(R.drawable.process_status_2);
			}
		}
	}

	public void bind(ProcessGroup g, ProcessInfo p, SelectionListener listener) {
		group = g;
		info = p;
		this.listener = listener;

		if (p.getIcon() != null) {
			iconView.setImageDrawable(p.getIcon());
		} else {
			iconView.setImageResource(R.drawable.default_app_icon);
		}
		nameView.setText(p.getName());
		// Size in megabytes
		float size = ((float) p.getSize()) / (1024 * 1024);
		// Example: 3,145,728 bytes / 1,048,576 gives 3.0 for the format string.
		sizeView.setText(getResources().getString(R.string.process_size_mb, size));
		// The check state is read from the model, so a recycled row shows this entry's state and
		// not the previous one's.
		refreshCheck();
		refreshStatus();
	}

}
