package com.drarivik.ShouJiKongService.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.common.utils.StringUtils;

/**
 * 关于
 * 
 */
public class AboutActivity extends Activity {
	private TextView mtvQqQun = null;
	private TextView mtvTitle = null;
	private TextView mtvVersion = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_common);
		initView();
	}

	private void initView() {

		mtvQqQun = (TextView) findViewById(R.id.tv_qq_qun);
		// The intro string is parsed as HTML so its markup renders instead of showing as literal
		// tags.
		mtvQqQun.setText(Html.fromHtml(getString(R.string.about_intro)));

		mtvTitle = (TextView) findViewById(R.id.tv_title);
		mtvTitle.setText(R.string.about_title);

		mtvVersion = (TextView) findViewById(R.id.tv_software_version);
		// Shows the label followed by the version name with a suffix built from the version code.
		mtvVersion.setText(getString(R.string.package_number)
				+ StringUtils.appendBuildSuffix(
				StringUtils.getAppVersionName(AboutActivity.this),
				StringUtils.getAppVersionCode(AboutActivity.this)));

		
		View backView = findViewById(R.id.ll_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
