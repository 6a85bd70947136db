package com.drarivik.ShouJiKongService.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;

/**
 * A static page. Its only actions are the back button and the back text, and both close it.
 */
public class QrCourseActivity extends Activity implements View.OnClickListener{
	private ImageButton mBackBtn = null;
	private TextView mBackTv = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_course);
		
		mBackBtn = (ImageButton) findViewById(R.id.backBtn);
		mBackTv = (TextView) findViewById(R.id.backTv);
		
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
		}	
	}

}
