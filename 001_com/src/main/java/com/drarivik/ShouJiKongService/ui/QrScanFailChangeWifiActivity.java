/*
 * Shows the phone's and the PC's Wi-Fi names, both taken from intent extras, and offers a button
 * that opens system settings so the user can switch networks. When the "isWifiNameCut" extra is
 * true, handleWifiSSID adds a trailing ellipsis to both names before they are shown.
 */
package com.drarivik.ShouJiKongService.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;

public class QrScanFailChangeWifiActivity extends Activity implements View.OnClickListener{

	private Button mChangeWifiBtn = null;
	private ImageButton mBack = null;
	private TextView mBackTv = null;
	private TextView mPhoneWifi = null;
	private TextView mPCWifi = null;
	private String mPCWifiSSID = "";
	private String mPhoneWifiSSID = "";
	private boolean mIsWifiNameCut = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPCWifiSSID = getIntent().getStringExtra("pcWifi");
		mPhoneWifiSSID = getIntent().getStringExtra("phoneWifi");
		// Must be read before the two handleWifiSSID calls below, because that method checks this
		// flag; it defaults to false, so the names are shown as given.
		mIsWifiNameCut = getIntent().getBooleanExtra("isWifiNameCut", false);
		mPCWifiSSID = handleWifiSSID(mPCWifiSSID);
		mPhoneWifiSSID = handleWifiSSID(mPhoneWifiSSID);
		setContentView(R.layout.qr_scan_fail_changewifi);
		mChangeWifiBtn = (Button)findViewById(R.id.changeWifiBtn);
		mBack = (ImageButton)findViewById(R.id.backBtn);
		mPhoneWifi = (TextView)findViewById(R.id.phoneWifiTv);
		mPCWifi = (TextView)findViewById(R.id.pcWifiTv);
		mBackTv = (TextView) findViewById(R.id.backTv);
		mBack.setOnClickListener(this);
		mBackTv.setOnClickListener(this);
		mChangeWifiBtn.setOnClickListener(this);
		mPhoneWifi.setText(mPhoneWifiSSID);
		mPCWifi.setText(mPCWifiSSID);
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.changeWifiBtn:
				// No break follows, so control continues into the backTv case and the activity
				// finishes right after the settings screen is launched.
				changeWifi();
				
			case R.id.backTv:
				finish();
				break;
				
			case R.id.backBtn:
				finish();
				break;
		}
	}
	
	private void changeWifi(){
		// Above API 10 the general settings screen is opened; on API 10 and lower the wireless
		// settings screen is opened instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {  
		    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));  
		  } else {  
		    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));  
		  }
	}
	
	private String handleWifiSSID(String ssid){
		if(mIsWifiNameCut){
			// For example "Home" becomes "Home..."; a null extra becomes "null..." through string
			// concatenation.
			return ssid + "...";
		}else{
			return ssid;
		}
	}

}
