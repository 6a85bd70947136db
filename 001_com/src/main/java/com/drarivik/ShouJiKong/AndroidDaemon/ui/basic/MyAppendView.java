package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.stat.PathTracker;

import java.util.ArrayList;

/**
 * Rows of apps related to one app (recommended apps under a detail page or list item): name and a
 * download button. The button carries the app, its position and the "MyAppendView" source tags
 * and is handled by the container's click listener; area is the stat area of the host.
 */
public class MyAppendView extends LinearLayout {
	private final int area;

	public MyAppendView(Context context, int area) {
		super(context);
		this.area = area;
		setOrientation(VERTICAL);
	}

	public void bindChildren(ArrayList<AppInfo> children, String containerName, View.OnClickListener container, PathTracker path) {
		removeAllViews();
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.size(); i++) {
			AppInfo app = children.get(i);
			LinearLayout row = new LinearLayout(getContext());
			TextView name = new TextView(getContext());
			name.setText(app.getName());
			row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			Button download = new Button(getContext());
			download.setText(StringRes.append_download);
			download.setTag(IdRes.tag_app_bean, app);
			download.setTag(IdRes.tag_app_item, app);
			download.setTag(IdRes.tag_position, i);
			download.setTag(-1, "MyAppendView");
			download.setTag(-2, containerName);
			download.setOnClickListener(container);
			row.addView(download);
			addView(row);
		}
	}
}
