/*
 * Shows a feedback screen whose button copies a fixed group name to the clipboard and opens the
 * WeChat app so the user can paste it there. Before that, the button checks that the app named by
 * UiUtil.wechatPackage is installed, and shows a toast instead if it is not. The back text in the
 * title bar finishes the activity. The clipboard manager is fetched on first use and kept in a
 * field.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

/**
 * 投诉与建议
 * 
 */
public class FeedBackWeChatActivity extends Activity implements OnClickListener {

	private static final String TAG = FeedBackWeChatActivity.class
			.getSimpleName();
	private TextView backButton;
	private Button mFeedback;

	private ClipboardManager clip = null;
	private static final String WECHATGROUP = "examplegroup";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.feedback_wechat);
		initView();
	}

	private void initView() {
		backButton = (TextView) findViewById(IdRes.title_bar)
				.findViewById(IdRes.title_back);
		backButton.setOnClickListener(this);
		backButton.setText(StringRes.feedback_wechat_title);
		mFeedback = (Button) findViewById(IdRes.wechat_feedback_button);
		mFeedback.setOnClickListener(this);
	}
	// 检查第三方应用是否存在
	public boolean checkPackage(String packageName) {
		// Null or empty names return false without asking the package manager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// A NameNotFoundException from this lookup means the package is absent; any normal
			// return counts as installed.
			this.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.wechat_feedback_button) {
			if (checkPackage(UiUtil.wechatPackage)) {
				// The clipboard is filled before the launch, so the text is already there when the
				// other app comes forward.
				confirm();
				startWeixin();
			} else {
				Toast.makeText(this, getResources().getText(
						StringRes.wechat_not_installed), Toast.LENGTH_SHORT).show();
			}
		} else if (id == IdRes.title_back) {
			finish();
		}

	}
	private void confirm() {
		if (clip == null) {
			// Fetched only once; later clicks reuse the same manager.
			clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		}
		// This is the older android.text ClipboardManager, which holds plain text only.
		clip.setText(WECHATGROUP);
	}
	private void startWeixin() {
		try {
			Intent intent = new Intent("jssjzs");
			intent.setClassName("com.tencent.mm",
					"com.tencent.mm.ui.LauncherUI");
			intent.putExtra("LauncherUI_From_Biz_Shortcut", true);

			// NEW_TASK lets the target run in its own task; SINGLE_TOP reuses its launcher
			// activity if it is already on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.error(TAG, e);

		} catch (SecurityException e) {
			Logger.error(TAG, e);

		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}
}
