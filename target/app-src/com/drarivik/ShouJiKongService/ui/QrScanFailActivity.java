package com.drarivik.ShouJiKongService.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKongService.R;

/**
 * Its only actions are closing the page and copying the text shown in qqTv to the clipboard.
 */
public class QrScanFailActivity extends Activity implements View.OnClickListener{
	private ImageButton mBackBtn = null;
	private TextView mBackTv = null;
	private TextView mQqTv = null;

	private ClipboardManager mClipBoard = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_scan_fail);
		mClipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		
		mBackBtn = (ImageButton) findViewById(R.id.backBtn);
		mBackTv = (TextView) findViewById(R.id.backTv);	
		mQqTv = (TextView) findViewById(R.id.qqTv);
		mQqTv.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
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
			case R.id.qqTv:
				// Copies whatever text qqTv currently shows, then confirms with a short toast.
				mClipBoard.setText(mQqTv.getText());
				Toast.makeText(this, R.string.cpoy_tip, Toast.LENGTH_SHORT).show();
				break;
		}
	}

}
