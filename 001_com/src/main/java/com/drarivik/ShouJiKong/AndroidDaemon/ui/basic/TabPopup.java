/*
 * Shows a single full-width popup of four tab rows at the bottom of the screen, built lazily and
 * kept in static state shared by all callers. Tapping a row dismisses the popup, switches the main
 * tab through tabSwitcher and dispatches action 1 with the stored activity. The row for the main
 * activity's current tab is highlighted when the popup is built. Each show schedules an automatic
 * dismiss, and any dismissal clears popupWindow so the next show builds a fresh popup.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StyleRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppLog;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;

/**
 * 首页tab的展开列表
 * 
 * 
 */
public class TabPopup {
	protected static final String TAG = TabPopup.class.getSimpleName();

	/**
	 * Only one popup exists at a time; null means show must build it again.
	 */
	static PopupWindow popupWindow;
	/**
	 * Activity from the latest show call, passed to each tab dispatch; dismiss does nothing while
	 * it is null.
	 */
	static Activity activity;
	/**
	 * Set from outside this class; while it is null, a tap only dismisses and logs.
	 */
	static TabSwitcher tabSwitcher = null;

	/**
	 * Inflates the popup layout and wires the four rows, in layout order, to tab indexes 0 to 3.
	 */
	private static void buildPopup(final Context context) {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context)
				.inflate(LayoutIds.tabPopup, null);
		final RelativeLayout recommendationLayout = (RelativeLayout) linearLayout
				.findViewById(IdRes.popRecommendationLayout); // 推荐
		recommendationLayout
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Dismissed before switching tabs, so the popup is gone whatever the
						// switch does.
						dismiss();

						if (tabSwitcher != null) {
							tabSwitcher
									.setMainTabCurrentTab(0);
							ActionDispatcher.getInstance().dispatch(1, activity);
						}

						AppLog.Logger.debug(TAG,
								"poprecommendationLayout onclick!");
					}
				});
		final RelativeLayout topTenLayout = (RelativeLayout) linearLayout
				.findViewById(IdRes.popTopTenLayout);
		topTenLayout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (tabSwitcher != null) {
					tabSwitcher.setMainTabCurrentTab(1);
					ActionDispatcher.getInstance().dispatch(1, activity);
				}

				AppLog.Logger.debug(TAG, "poptoptenLayout onclick!");
			}
		});
		final RelativeLayout catagorLayout = (RelativeLayout) linearLayout
				.findViewById(IdRes.popCategoryLayout);
		catagorLayout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
				if (tabSwitcher != null) {
					tabSwitcher
							.setMainTabCurrentTab(2);
					ActionDispatcher.getInstance().dispatch(1, activity);
				}

				AppLog.Logger.debug(TAG, "popcatagorLayout onclick!");
			}
		});
		final RelativeLayout managerLayout = (RelativeLayout) linearLayout
				.findViewById(IdRes.popManagerLayout); // 管理
		managerLayout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

				if (tabSwitcher != null) {
					tabSwitcher
							.setMainTabCurrentTab(3);
					ActionDispatcher.getInstance().dispatch(1, activity);
				}

				AppLog.Logger.debug(TAG, "popmanagerLayout onclick!");
			}
		});

		// Highlights the row for the main activity's current tab index; an index outside 0 to 3
		// leaves the rows as inflated.
		int tv = DaemonApplication.mContext.getResources().getColor(
				ColorRes.selectedTabText);
		if (MainTabActivity.instance.getCurrentTabIndex() == 0) {
			recommendationLayout.setSelected(true);
			topTenLayout.setSelected(false);
			catagorLayout.setSelected(false);
			managerLayout.setSelected(false);
			TextView textView = (TextView) recommendationLayout
					.findViewById(IdRes.tabText);
			textView.setTextColor(tv);
		} else if (MainTabActivity.instance.getCurrentTabIndex() == 1) {
			recommendationLayout.setSelected(false);
			topTenLayout.setSelected(true);
			catagorLayout.setSelected(false);
			managerLayout.setSelected(false);
			TextView textView = (TextView) topTenLayout
					.findViewById(IdRes.tabText);
			textView.setTextColor(tv);
		} else if (MainTabActivity.instance.getCurrentTabIndex() == 2) {
			recommendationLayout.setSelected(false);
			topTenLayout.setSelected(false);
			catagorLayout.setSelected(true);
			managerLayout.setSelected(false);
			TextView textView = (TextView) catagorLayout
					.findViewById(IdRes.tabText);
			textView.setTextColor(tv);
		} else if (MainTabActivity.instance.getCurrentTabIndex() == 3) {
			recommendationLayout.setSelected(false);
			topTenLayout.setSelected(false);
			catagorLayout.setSelected(false);
			managerLayout.setSelected(true);
			TextView textView = (TextView) managerLayout
					.findViewById(IdRes.tabText);
			textView.setTextColor(tv);
		}
		popupWindow = new PopupWindow(linearLayout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(StyleRes.popupAnimation);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		popupWindow.setBackgroundDrawable(null);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Any dismissal, by an outside tap or through dismiss(), clears the reference, so
				// the next show rebuilds the popup and reads the current tab again.
				popupWindow = null;

			}
		});
	}

	/**
	 * 显示pop
	 */
	public static void show(View anchor, Context context, Activity activity) {
		if (context == null || activity == null) {
			return;
		}
		try {
			// Stored before building because the row listeners read it later.
			TabPopup.activity = activity;
			if (popupWindow == null) {
				buildPopup(context);
			}

			// Nothing is shown twice or for a finishing activity; a popup built for a finishing
			// activity stays stored.
			if (popupWindow == null || popupWindow.isShowing() || activity.isFinishing()) {
				return;
			}

			try {
				// A failure to show is swallowed, and the automatic dismiss is still scheduled.
				popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
			} catch (Exception e) {
			}
			Message msg = Message.obtain();
			msg.what = 0;

			// 1.1秒后自动关闭
			ActionDispatcher.getInstance().postDelayed(msg, 1100L,
					new MessageHandler() {

						@Override
						public void handleMessage(Message msg) {
							// Goes through dismiss(), so it does nothing harmful if the user
							// already closed the popup.
							TabPopup.dismiss();
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * 关闭pop
	 */
	public static void dismiss() {
		try {

			// While the activity is null, the popup is left as it is. A finishing activity's popup
			// is still dismissed, and the stored references are then cleared.
			if (activity == null) {
				return;
			}
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
				// Cleared here as well as in the dismiss listener, so a later show builds a fresh
				// popup.
				popupWindow = null;
			}
			if (activity.isFinishing()) {
				popupWindow = null;
				activity = null;
			}
		} catch (Exception e) {
		}
	}

}
