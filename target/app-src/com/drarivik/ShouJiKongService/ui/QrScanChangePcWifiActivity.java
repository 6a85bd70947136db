package com.drarivik.ShouJiKongService.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;

public class QrScanChangePcWifiActivity extends Activity implements View.OnClickListener{

	private ImageButton mBack = null;
	private TextView mShowWifi =  null;
	private String mPhoneWifi = null;
	private TextView mBackTv = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Shows the phone's Wi-Fi name from the "phoneWifi" extra. If the extra is absent, the
		// text view is set to null and shows nothing.
		mPhoneWifi = getIntent().getStringExtra("phoneWifi");
		setContentView(R.layout.qr_scan_change_pc_wifi);
		mBack = (ImageButton)findViewById(R.id.backBtn);
		mShowWifi = (TextView)findViewById(R.id.showWifiTv);
		mBackTv = (TextView) findViewById(R.id.backTv);
		mShowWifi.setText(mPhoneWifi);
		
		mBack.setOnClickListener(this);
		mBackTv.setOnClickListener(this);
	}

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
