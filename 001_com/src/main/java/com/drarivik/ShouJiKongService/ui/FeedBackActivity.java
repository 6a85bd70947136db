/*
 * Collects free-text feedback and an optional number, sends them as a FeedbackReport on commit,
 * then closes the screen. Before the first draw, the layout is adjusted once so the commit button
 * sits near the bottom of the scroll view. Whatever text the content field starts with is wiped
 * and recoloured the first time it gains focus. Tapping the scroll area hides the soft keyboard.
 */
package com.drarivik.ShouJiKongService.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.common.report.FeedbackReport;
import com.drarivik.common.utils.PackageUtils;

public class FeedBackActivity extends Activity {
	private TextView mtvQqQun = null;
	EditText metContent = null;
	private EditText metQQ = null;
	Button mBtnCommit = null;

	/**
	 * mbInitBtn limits the pre-draw margin adjustment to one run; mbClearTip limits clearing the
	 * content field to its first focus gain.
	 */
	boolean mbInitBtn = false;
	View mScrollView = null;
	private LinearLayout mScrollLayout = null;
	boolean mbClearTip = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initView();
	}

	private void initView() {
		mScrollView = findViewById(R.id.sv_input_scroll);
		mScrollLayout = (LinearLayout) findViewById(R.id.ll_input_scroll);
		mScrollLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSearchInputStatus(false, getCurrentFocus());
			}
		});

		mtvQqQun = (TextView) findViewById(R.id.tv_qq_qun);
		mtvQqQun.setText(Html.fromHtml(getString(R.string.feed_back_intro)));

		mBtnCommit = (Button) findViewById(R.id.btn_commit);
		mBtnCommit.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {

						if (!mbInitBtn) {
							mbInitBtn = true;

							// This is the gap left below the button: scroll view height minus
							// button bottom minus 10dp. For example, a height of 800px, a bottom
							// of 500px and 10dp of 30px give a 270px top margin, pushing the
							// button down. A zero or negative gap leaves the layout unchanged.
							int viewHeight = mScrollView.getMeasuredHeight()
									- mBtnCommit.getBottom()
									- PackageUtils.dpToPx(10.0F);
							if (viewHeight > 0) {
								LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBtnCommit
										.getLayoutParams();
								lp.topMargin = viewHeight;
								mBtnCommit.setLayoutParams(lp);
							}
						}

						// Returning true lets the current draw pass go ahead.
						return true;
					}
				});
		mBtnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish runs whatever onCommit did, so empty content closes the screen without a
				// report or a toast.
				onCommit();
				finish();
			}
		});

		metContent = (EditText) findViewById(R.id.et_content);
		metContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Once the field has been cleared, later focus changes keep the user's text;
				// losing focus before the first gain does nothing.
				if (mbClearTip) {
					return;
				}

				if (hasFocus) {
					mbClearTip = true;
					metContent.setText("");
					metContent.setTextColor(getResources().getColor(
							R.color.blue6));
				}
			}
		});

		metQQ = (EditText) findViewById(R.id.et_qq);

		View backView = findViewById(R.id.ll_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * A true state shows the soft keyboard and false hides it. A null view, such as when nothing
	 * has focus, does nothing. Without a window token the keyboard is forced through showSoftInput
	 * plus a toggle; with a token, the view is focused first and the toggle targets its window.
	 */
	final void setSearchInputStatus(boolean state, final View inputContent) {
		if (inputContent == null) {
			return;
		}

		IBinder token = inputContent.getWindowToken();
		InputMethodManager imm = (InputMethodManager) FeedBackActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (state) {
			if (token == null) {
				imm.showSoftInput(inputContent,
						InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			} else {
				inputContent.requestFocus();
				imm.toggleSoftInputFromWindow(inputContent.getWindowToken(),
						InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		} else {
			imm.hideSoftInputFromWindow(inputContent.getWindowToken(), 0);
		}
	}

	final void onCommit() {
		FeedbackReport report = new FeedbackReport();

		String content = metContent.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			report.setFeedback(content);

			// The number defaults to 0 when its field is empty or does not parse as a long; for
			// example, "12a" fails to parse and 0 is sent.
			long qq = 0;
			String strQQ = metQQ.getText().toString();
			if (!TextUtils.isEmpty(strQQ)) {
				try {
					qq = Long.parseLong(strQQ);
				} catch (NumberFormatException e) {
				}
			}
			report.setQqNum(qq);

			// The report and the thank-you toast happen only when the content is non-empty.
			report.report();

			Toast.makeText(this, R.string.txt_commit_feedback_thanks,
					Toast.LENGTH_LONG).show();
		}
	}

}
