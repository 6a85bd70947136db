/*
 * Shows an about screen: sets the title text, displays the version name read from DeviceInfo, and
 * closes when the title is tapped.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.stat.DeviceInfo;

/** 
 * @ClassName: AboutActivity 
 * @Description: 关于界面 
 *   
 */

public class AboutActivity extends BasicActivity implements View.OnClickListener{
	
	private TextView tvTitle;
	private TextView tvTextVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_about);
		initViews();
	}
	
	private void initViews() {
		tvTitle = (TextView) findViewById(IdRes.title_text);	
		tvTitle.setText(getString(StringRes.about_title));
		// The title doubles as the back control; onClick finishes the activity when the clicked
		// view's id is the title's id.
		tvTitle.setOnClickListener(this);	
		
		tvTextVersion = (TextView) findViewById(IdRes.version_text);
		// getVersionName receives this activity as its Context.
		tvTextVersion.setText(DeviceInfo.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.title_text) {
			finish();
		}
	}
}
