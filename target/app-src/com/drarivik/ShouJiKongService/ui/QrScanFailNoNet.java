package com.drarivik.ShouJiKongService.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;

/**
 * 没有网络 页面
 */
public class QrScanFailNoNet extends Activity implements View.OnClickListener{
	
	private ImageButton mBackBtn = null;
	private TextView mBackTv = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_scan_fail_no_net);
		mBackBtn = (ImageButton)findViewById(R.id.backBtn);
		mBackTv = (TextView)findViewById(R.id.backTv);
		mBackBtn.setOnClickListener(this);
		mBackTv.setOnClickListener(this);
	}

	/**
	 * Both back controls simply close this page.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.backBtn:
				finish();
				break;
			case R.id.backTv:
				finish();
				break;
		}
	}

}
