/*
 * Feedback form where the user types content, capped at 500 characters, and optional contact
 * details. Submitting normalizes both, reports them through KInfocHelper.reportFeedback, clears
 * the fields and leaves the screen. Drafts are written to AppConfig in onDestroy and read back in
 * init, so unsent text survives closing the screen. Other entries open the chat feedback screen, a
 * common-questions web page, and a collapsible list of seven article links; each page opens
 * through UiInstance with the shared mMapPath. The title-bar back and the hardware Back key both
 * leave through backToProview.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.MaxLengthWatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.report.ReportTextUtil;
import com.drarivik.stat.TabItem;

import java.util.HashMap;

public class FeedbackActivity extends BasicActivity {

	EditText mContactText;
	EditText mContentText;

	TextView mConsultText;
	View mConsultLayout;
	TextView mSubmitText;
	View mSubmitLayout;
	View mNormalQaLayOut;
	View mQuestionListItems;
	View mQuestionList;
	View mQuestionBtnUp;
	View mQuestionBtnDown;
	View mQuestionListScrollBtn;
	/**
	 * True means the next tap on the scroll button expands the question list; each tap flips it.
	 */
	boolean mIsQuestionListNeedShow = true;
	private static final String NORMAL_QA_URL = "http://app.example/android/problem/index.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.feedback);
        // mMapPath is inherited from BasicActivity and is created here only when the base class
        // has not set one; this screen's tab item is then appended to it.
        if(mMapPath == null) {
            mMapPath = new PathTracker();
        }
		mMapPath.addItem(new TabItem(getString(StringRes.feedback_path_name), 9, 0));
        init();
	}
	private void init() {
		
		mContentText = (EditText)findViewById(IdRes.feedback_content);
		mContactText = (EditText)findViewById(IdRes.feedback_contact);
		mSubmitLayout = findViewById(IdRes.submit_layout);
		mSubmitText = (TextView)findViewById(IdRes.submit_text);
		mConsultLayout = findViewById(IdRes.consult_layout);
		mConsultText = (TextView)findViewById(IdRes.consult_text);
		// Opens the chat feedback screen on top of this one, so Back returns here.
		mConsultLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(FeedbackActivity.this, FeedBackWeChatActivity.class);
				startActivity(intent);
			}
		});
		
		TextView title = (TextView)findViewById(IdRes.title_back);
		title.setText(StringRes.feedback_title);
		findViewById(IdRes.title_back).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				backToProview();
			}
		});
		findViewById(IdRes.title_back).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				backToProview();
			}
		});
		
		// Limits the content field to 500 characters.
		mContentText.addTextChangedListener(new MaxLengthWatcher(mContentText, 500, null));
		
		
		// The drafts are restored after the watcher is attached, so the watcher also sees restored
		// text.
		mContentText.setText(AppConfig.getString("feedback_content"));
		mContactText.setText(AppConfig.getString("feedback_contact"));
		
		findViewById(IdRes.submit_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Content that is empty or only spaces is rejected with a toast; the contact field
				// may be left empty.
				if(mContentText.getText().toString().equals("")||mContentText.getText().toString().trim().equals("")) {
					BasicActivity.showToast(StringRes.feedback_content_empty, Toast.LENGTH_SHORT);
				}
				else if(!NetworkUtils.isNetworkAvailable(FeedbackActivity.this)) {
					BasicActivity.showToast(StringRes.network_unavailable, Toast.LENGTH_SHORT);
				}
				else
				{
				
					// Shows the submitting state and disables the button, so a second tap cannot
					// send the report again.
					mSubmitText.setText(StringRes.submitting);
					mSubmitLayout.setClickable(false);
					mSubmitLayout.setBackgroundResource(DrawableRes.submit_disabled_background);
					// Each field is normalized and every '&' becomes a space, e.g. "a&b" is sent
					// as "a b".
					KInfocHelper.reportFeedback(ReportTextUtil.normalize(mContactText.getText().toString()).replace('&', ' '), 
							ReportTextUtil.normalize(mContentText.getText().toString()).replace('&', ' '));
						
					showToast(StringRes.feedback_submitted, Toast.LENGTH_SHORT);
					// Clearing both fields before leaving makes onDestroy save empty drafts, so a
					// sent message is not restored next time.
					mContentText.setText("");
					mContactText.setText("");
					backToProview();
				}
			}
		});
		mNormalQaLayOut = findViewById(IdRes.normal_qa_layout);
		mNormalQaLayOut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Same extras as openQuestionDetailUrl but with NORMAL_QA_URL; the numeric values
				// are sent as strings.
				HashMap extra = new HashMap();
				extra.put("pageUrl", NORMAL_QA_URL);
				extra.put("title", v.getContext().getString(StringRes.question_page_title));
				extra.put("source_from", String.valueOf(8));
				extra.put("search_btn_hide", String.valueOf(1));

				// The cast holds because the clicked view belongs to this activity's layout.
				Activity activity = (Activity) v.getContext();

				UiInstance.getInstance().startActivity(
						20,
						1, extra, mMapPath, activity);
			}
		});
		
		initQuestionList();
	}
	
	/**
	 * Shared prefix of the seven article links. Each mQuestions entry adds its own query and is
	 * matched by index to question_item_1 through question_item_7.
	 */
	private static final String mQuestionUrlBase = "http://mp.weixin.qq.com/s?__biz=MzI2MTA4MTExNw==&mid=";
	
	static final  String[] mQuestions ={mQuestionUrlBase+"401751486&idx=1&sn=34a5b8076d4c7556e93cdc554bae5221#rd", //1
			mQuestionUrlBase+"401751611&idx=1&sn=e1a0251da59dbb85be2f514dee0b6c99#rd",//2
			mQuestionUrlBase+"401751665&idx=1&sn=5a68b391ac36a78db1f293c584a393b6#rd",//3
			mQuestionUrlBase+"401751763&idx=1&sn=f1629d58bf8c287c68103027887ea434#rd",//4
			mQuestionUrlBase+"401751829&idx=1&sn=2ad3879e6349936e85d3de5ff84182af#rd",//5
			mQuestionUrlBase+"401751789&idx=1&sn=24e7150f0f3752a7608f33ab8ba1494d#rd",//6
			mQuestionUrlBase+"401751863&idx=1&sn=f1782101f5cc80b2ad351f3c28278df6#rd"};//7
	private void initQuestionList() {
		mQuestionBtnUp = findViewById(IdRes.question_btn_up);
		mQuestionBtnDown = findViewById(IdRes.question_btn_down);
		mQuestionListItems =  findViewById(IdRes.question_list_items);
		mQuestionList = findViewById(IdRes.question_list);
		mQuestionListScrollBtn = findViewById(IdRes.question_list_scroll_btn);
		mQuestionListScrollBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Expanding shows the up arrow and the list; collapsing shows the down arrow and
				// hides the list.
				if(mIsQuestionListNeedShow){
					mQuestionBtnDown.setVisibility(View.GONE);
					mQuestionBtnUp.setVisibility(View.VISIBLE);
					mQuestionList.setVisibility(View.VISIBLE);
					mIsQuestionListNeedShow = false;
				}else{
					mQuestionBtnUp.setVisibility(View.GONE);
					mQuestionBtnDown.setVisibility(View.VISIBLE);
					mQuestionList.setVisibility(View.GONE);
					mIsQuestionListNeedShow = true;
				}
				
			}
		});
		// Item n opens mQuestions[n-1], so adding an item needs both a new array entry and a new
		// listener.
		mQuestionListItems.findViewById(IdRes.question_item_1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openQuestionDetailUrl(v,mQuestions[0]);
				
			}
		});
		mQuestionListItems.findViewById(IdRes.question_item_2).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openQuestionDetailUrl(v, mQuestions[1]);
				
			}
		});
		mQuestionListItems.findViewById(IdRes.question_item_3).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openQuestionDetailUrl(v, mQuestions[2]);
				
			}
		});
		mQuestionListItems.findViewById(IdRes.question_item_4).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openQuestionDetailUrl(v, mQuestions[3]);
				
			}
		});
		mQuestionListItems.findViewById(IdRes.question_item_5).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openQuestionDetailUrl(v, mQuestions[4]);
				
			}
		});
		mQuestionListItems.findViewById(IdRes.question_item_6).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openQuestionDetailUrl(v, mQuestions[5]);
				
			}
		});
		mQuestionListItems.findViewById(IdRes.question_item_7).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openQuestionDetailUrl(v, mQuestions[6]);
				
			}
		});
	}
	
	/**
	 * Opens url as an in-app page titled with question_page_title. It hands this screen's mMapPath
	 * and the hosting activity to UiInstance.
	 */
	final void openQuestionDetailUrl(View v, String url) {
		HashMap extra = new HashMap();
		extra.put("pageUrl", url);
		extra.put("title", v.getContext().getString(StringRes.question_page_title));
		extra.put("source_from", String.valueOf(8));
		extra.put("search_btn_hide", String.valueOf(1));

		Activity activity = (Activity) v.getContext();
		UiInstance.getInstance().startActivity(20,
				1, extra, mMapPath, activity);
	}

	@Override
	protected void onDestroy() {
		// Saves both fields as they stand, including empty strings after a submit, before the base
		// class is torn down.
		AppConfig.setString("feedback_content", mContentText.getText().toString());
		AppConfig.setString("feedback_contact", mContactText.getText().toString());
		super.onDestroy();
	}
	
	/**
	 * Every exit from this screen goes through here: title-bar back, the Back key and a successful
	 * submit. It closes the activity through UiInstance rather than calling finish() directly.
	 */
	final void backToProview() {
		UiInstance.getInstance().finishActivity(
				1,
				FeedbackActivity.this);
	}
	
	@Override	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and returns true after routing to backToProview; any other key falls
        // through to the base handler's result.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
		        {
		    		backToProview();
		        }
		        break;
            default:
            	result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
