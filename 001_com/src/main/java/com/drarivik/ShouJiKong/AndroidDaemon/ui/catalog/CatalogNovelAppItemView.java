/*
 * An app row view that inflates its layout into itself, holding an icon, name and info text, a
 * divider, and a progress button driven by a DownloadButtonHolder. The holder is made with the
 * views in the constructor and released when the view leaves its window; after that buttonBinder
 * stays null, because nothing shown here creates it again.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.DownloadButtonHolder;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ProgressButton;

public class CatalogNovelAppItemView extends LinearLayout {
	private DownloadButtonHolder buttonBinder;
	private AppIconImageView iconView;
	private TextView nameView;
	private TextView infoView;
	private ProgressButton progressButton;

	private View rootView;
	private View divider;

	private int state = -1;
	private Context context;
	public CatalogNovelAppItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root the layout is attached to this LinearLayout, and the call returns
		// this, so rootView is the row itself.
		rootView = inflater.inflate(R.layout.catalog_novel_app_item, this);
		iconView = (AppIconImageView)rootView.findViewById(R.id.novel_app_icon);
		nameView = (TextView) rootView.findViewById(R.id.novel_app_name);
		progressButton = (ProgressButton) rootView.findViewById(R.id.novel_app_button);
		infoView = (TextView) rootView.findViewById(R.id.novel_app_info);
		divider = findViewById(R.id.novel_app_divider);
		buttonBinder = new DownloadButtonHolder(context, progressButton);
	}
	
	private void releaseBinder() {
		// The null check makes a second detach do nothing.
		if (buttonBinder != null) {
			buttonBinder.release();
			buttonBinder = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseBinder();
	}
}
