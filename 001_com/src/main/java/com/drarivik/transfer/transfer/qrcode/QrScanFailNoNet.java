/*
 * Shows the screen that QrcodeScanActivity opens when handleResult gets code 1. Tapping the back
 * button or the back title closes it.
 */
package com.drarivik.transfer.transfer.qrcode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.transfer.basic.BasicActivity;

public class QrScanFailNoNet extends BasicActivity implements View.OnClickListener {

	private ImageButton mBackBtn = null;
	private TextView mBackTv = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.qrScanFailNoNet);
		mBackBtn = (ImageButton) findViewById(ViewIds.backButton);
		mBackTv = (TextView) findViewById(ViewIds.backTitle);
		
		mBackBtn.setOnClickListener(this);
		mBackTv.setOnClickListener(this);
	}
	
	 @Override  
     public void onClick(View v) {  
         int id = v.getId();
         // Both back views share this listener, so either one finishes the activity. A view with
         // any other id is ignored.
         if (id == ViewIds.backButton || id == ViewIds.backTitle) {
                finish();
         }  
     }  
}
