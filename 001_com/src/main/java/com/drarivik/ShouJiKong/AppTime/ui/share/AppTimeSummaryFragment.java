/*
 * A summary page that fills its text views with yesterday's unlock and run figures against cloud
 * averages and rank, or shows a local card when any of that data is missing. onCreateView binds
 * views, including the week view from the parent fragment and the title bar from the activity,
 * then calls refresh; refresh runs updateSummary, which sets hasCloudData, and then picks which
 * layout to show. The share button clears the title bar, shows a dialog and, 50 ms later, captures
 * the window, builds a share image with a footer and restores the title. The screenshot bitmap is
 * shared state, recycled when the dialog is dismissed and in onDestroy.
 */
package com.drarivik.ShouJiKong.AppTime.ui.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogDismissListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogHelper;
import com.drarivik.ShouJiKong.AppTime.bean.AppTimeCloudBean;
import com.drarivik.ShouJiKong.AppTime.report.AppStatHelper;
import com.drarivik.ShouJiKong.AppTime.report.DailyUsageSummary;
import com.drarivik.ShouJiKong.AppTime.report.ScreenUnlockHelper;
import com.drarivik.ShouJiKong.AppTime.report.YesterdayReportLoader;
import com.drarivik.ShouJiKong.AppTime.util.DensityUtil;
import com.drarivik.ShouJiKong.AppTime.ui.BaseTimeFragment;
import com.drarivik.ShouJiKong.AppTime.view.AppTimeWeekView;
import com.drarivik.stat.KInfocHelper;

import java.util.Calendar;

/**
 * Of all clicks, only the share_button id is handled.
 */
public class AppTimeSummaryFragment extends BaseTimeFragment implements View.OnClickListener {
	private RelativeLayout cardLayout;
	private ScrollView scrollView;
	private AppTimeWeekView weekView;
	private TextView unlockTimeText;
	private TextView unlockCountText;
	private TextView todayCountText;

	private TextView rankText; // 排名
	private TextView rankDiffText; // 排名文案

	private TextView durationDiffText;
	private TextView todayDiffText;

	private TextView countDiffText;
	private TextView countHintText;
	private RelativeLayout titleLayout;
	private TextView dateText, hintText;

	/**
	 * Yesterday's unlock duration in minutes, set by updateSummary.
	 */
	private int unlockDuration;
	private int unlockCount;
	/**
	 * Set from the run count of yesterday's usage summary, not from today's data.
	 */
	private int todayUnlockCount;

	/**
	 * Boxed, and null until updateSummary runs; refresh unboxes it only after that call, so it is
	 * set by then.
	 */
	private Boolean hasCloudData;
	/**
	 * The share image built by drawShareImage, or null when there is none; shareScreenshot reads
	 * it and recycleScreenshot clears it.
	 */
	Bitmap screenshot;
	/**
	 * Set by captureScreen and read by dpToPx, so it is 0 until a capture has run.
	 */
	private float scale;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutRes.fragment_app_time_summary, container, false);
		bindViews(v);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		recycleScreenshot();
	}

	private void bindViews(View v) {
		this.unlockTimeText = (TextView) v.findViewById(IdRes.summary_unlock_duration);
		this.rankText = (TextView) v.findViewById(IdRes.summary_rank);
		this.rankDiffText = (TextView) v.findViewById(IdRes.summary_rank_hint);
		this.todayCountText = (TextView) v.findViewById(IdRes.summary_run_count);
		this.todayDiffText = (TextView) v.findViewById(IdRes.summary_run_diff);
		this.durationDiffText = (TextView) v.findViewById(IdRes.summary_run_diff_hint);
		this.unlockCountText = (TextView) v.findViewById(IdRes.summary_unlock_count);
		this.countDiffText = (TextView) v.findViewById(IdRes.summary_unlock_count_diff);
		this.countHintText = (TextView) v.findViewById(IdRes.summary_unlock_count_diff_hint);
		this.cardLayout = (RelativeLayout) v.findViewById(IdRes.summary_local_layout);
		this.scrollView = (ScrollView) v.findViewById(IdRes.summary_scroll);

		// Needs the parent link from getChildFragmentManager and a parent view that already
		// exists, since the week view belongs to the parent's layout.
		this.weekView = (AppTimeWeekView) getParentFragment().getView().findViewById(IdRes.week_view);
		this.titleLayout = (RelativeLayout) getActivity().findViewById(IdRes.title_layout);
		this.dateText = (TextView) weekView.findViewById(IdRes.week_date);
		this.hintText = (TextView) weekView.findViewById(IdRes.week_hint);
		// Filling the views here means the first display already shows data.
		refresh();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void refresh() {
		updateSummary();
		if (hasCloudData) {
			showCloudView();
		} else {
			showLocalView();
		}

	}

	private void updateSummary() {
		// The flag starts from the session check, and each early return clears it so refresh shows
		// the local card; the text views then keep whatever they held before.
		hasCloudData = YesterdayReportLoader.isSameUnlockSession();
		if (hasCloudData) {
			AppTimeCloudBean reportBean = YesterdayReportLoader.getReport(false);
			if (reportBean == null) {
				hasCloudData = false;
				return;
			}
			AppTimeCloudBean.AppTimeCloudData mCloudData = reportBean.getData();
			if (mCloudData == null) {
				hasCloudData = false;
				return;
			}
			// This local variable shadows the inherited field, which stays untouched.
			DailyUsageSummary usage = AppStatHelper.buildSummary(DateUtils.dayOffsetAsLong(-1));
			final ScreenUnlockData yestodayScreenData = ScreenUnlockHelper.queryUnlockData(DateUtils.dayOffsetAsLong(-1));
			// 没有昨天的解锁屏数据
			if (yestodayScreenData == null) {
				hasCloudData = false;
				return;
			}

			unlockDuration = DateUtils.secondsToMinutes(yestodayScreenData.getUnlockDuration());
			unlockCount = yestodayScreenData.getUnlockCount();
			todayUnlockCount = usage.getRunCount();

			// The cast truncates each value; avg_count is compared with the unlock count below,
			// and apprun_avg_count with the run count.
			int avgDurationAfterUnlock = (int) mCloudData.getAvg_count();
			int rankDelta = (int) mCloudData.getRank_per();
			int openProcessDurationAfterUnlock = (int) mCloudData.getApprun_avg_count();

			int highlightColor;
			// Example: 76 to 100 picks high and 51 to 75 picks medium; 50, any negative value and
			// anything over 100 pick low.
			if (rankDelta > 75 && rankDelta <= 100) {
				highlightColor = ColorRes.rank_high;
			} else if (rankDelta > 50 && rankDelta <= 75) {
				highlightColor = ColorRes.rank_medium;
			} else {
				highlightColor = ColorRes.rank_low;
			}

			if (unlockDuration == 0) {
				// 0是特殊情况，排版固定
				String tmpStr = getString(StringRes.unlock_duration_zero);
				// The fixed zero string is highlighted in every character except its last.
				unlockTimeText.setText(highlight(0, tmpStr.length() - 1, ColorRes.highlight_number, tmpStr));
			} else {
				String tmpStr = getString(StringRes.unlock_duration_format, unlockDuration);
				// The span covers the leading digits and assumes the formatted text starts with
				// the number: 125 highlights characters 0 to 3.
				unlockTimeText.setText(highlight(0, String.valueOf(unlockDuration).length(), ColorRes.highlight_number, tmpStr));
			}

			String tmpStr = getString(StringRes.count_format, todayUnlockCount);
			todayCountText.setText(highlight(0, String.valueOf(todayUnlockCount).length(), ColorRes.highlight_number, tmpStr));
			tmpStr = getString(StringRes.count_format, unlockCount);
			unlockCountText.setText(highlight(0, String.valueOf(unlockCount).length(), ColorRes.highlight_number, tmpStr));

			// 排名
			if (rankDelta >= 50) {
				String rankStr = getString(StringRes.percent_format, rankDelta);
				tmpStr = getString(StringRes.rank_ahead, rankStr);
				rankText.setText(highlight(5, 5 + rankStr.length(), highlightColor, tmpStr));
				rankDiffText.setText(getString(StringRes.rank_ahead_hint));
			} else {
				String rankStr = getString(StringRes.percent_format, 100 - rankDelta);
				tmpStr = getString(StringRes.rank_behind, rankStr);
				rankText.setText(highlight(2, 2 + rankStr.length(), highlightColor, tmpStr));
				rankDiffText.setText(getString(StringRes.default_hint));
			}

			// 开进程次数与平均开进程次数的差值
			final int todayRunDiff = todayUnlockCount - openProcessDurationAfterUnlock;
			if (todayRunDiff > 0) {
				String diffStr = getString(StringRes.count_format, todayRunDiff);
				tmpStr = getString(StringRes.more_than_average, diffStr);
				todayDiffText.setText(highlight(10, 10 + diffStr.length(), highlightColor, tmpStr));
				durationDiffText.setText(getString(StringRes.run_more_hint));
			} else {
				String diffStr = getString(StringRes.count_format, -todayRunDiff);
				tmpStr = getString(StringRes.less_than_average, diffStr);
				todayDiffText.setText(highlight(8, 8 + diffStr.length(), highlightColor, tmpStr));
				durationDiffText.setText(getString(StringRes.default_hint));
			}

			// 解锁次数与平均解锁次数的差值
			final int usageCountDiff = unlockCount - avgDurationAfterUnlock;
			if (usageCountDiff > 0) {
				String diffStr = getString(StringRes.count_format, usageCountDiff);
				tmpStr = getString(StringRes.more_than_average, diffStr);
				countDiffText.setText(highlight(10, 10 + diffStr.length(), highlightColor, tmpStr));
				countHintText.setText(getString(StringRes.unlock_more_hint));
			} else {
				String diffStr = getString(StringRes.count_format, -usageCountDiff);
				tmpStr = getString(StringRes.less_than_average, diffStr);
				countDiffText.setText(highlight(8, 8 + diffStr.length(), highlightColor, tmpStr));
				countHintText.setText(getString(StringRes.default_hint));
			}
		}
	}

	private void showCloudView() {
		// INVISIBLE keeps each hidden layout's space, so switching views does not shift the
		// layout.
		scrollView.setVisibility(View.VISIBLE);
		cardLayout.setVisibility(View.INVISIBLE);
	}

	private void showLocalView() {
		scrollView.setVisibility(View.INVISIBLE);
		cardLayout.setVisibility(View.VISIBLE);
	}

	private SpannableString highlight(int start, int end, int color, String tmpStr) {
		SpannableString sp = new SpannableString(tmpStr);
		// The end index is exclusive and must not exceed the string's length, or setSpan throws;
		// the size span sets 22 in dip units.
		sp.setSpan(new ForegroundColorSpan(this.getResources().getColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new AbsoluteSizeSpan(22, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	@Override
	public int getPageType() {
		return 0;
	}

	final Bitmap captureScreen() {
		// The window's drawing cache is the source; the top of the visible frame gives the status
		// bar height to crop.
		View v = getActivity().getWindow().getDecorView();
		v.setDrawingCacheEnabled(true);
		Bitmap b;

		b = v.getDrawingCache();

		Rect outRect = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		int statusBarHeight = outRect.top;
		int width = b.getWidth();
		int height = b.getHeight();
		// No crop is made if that height is negative or would leave no more than itself: a 100 px
		// cache with a 60 px top is not cropped.
		if (statusBarHeight < 0 || (height - statusBarHeight) <= statusBarHeight) {
			statusBarHeight = 0;
		}
		Matrix m = new Matrix();
		// Example: a 1080x1920 cache with a 72 px bar becomes 1080x1848, then 810x1386 after
		// scaling by 0.75.
		if (width >= 1080) {
			scale = 0.75f;
		} else {
			scale = 1.0f;
		}
		m.postScale(scale, scale);
		Bitmap shot = Bitmap.createBitmap(b, 0, statusBarHeight, width, height - statusBarHeight, m, true);
		v.destroyDrawingCache();

		if (b != null) {
			b.recycle();
		}
		return shot;
	}

	private void drawShareImage(Bitmap origin) {
		int width = origin.getWidth();
		int height = origin.getHeight();
		// The image is made 80 dp (scaled) taller for a footer. It is filled with the border
		// colour, and a white rectangle inset by 1 px leaves the border showing.
		screenshot = Bitmap.createBitmap(width, height + dpToPx(80), Bitmap.Config.ARGB_4444);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		Canvas canvas = new Canvas(screenshot);
		canvas.drawColor(getActivity().getResources().getColor(ColorRes.share_border));
		canvas.drawRect(1, 1, screenshot.getWidth() - 2, screenshot.getHeight() - 2, paint);
		canvas.drawBitmap(origin, 0, 0, paint);
		if (origin != null) {
			// This recycles the caller's bitmap, so captureScreen's result must not be used after
			// this call.
			origin.recycle();
		}

		BitmapDrawable mBitmapDrawable = (BitmapDrawable) getActivity().getResources().getDrawable(DrawableRes.share_logo);
		Rect src = new Rect(0, 0, mBitmapDrawable.getBitmap().getWidth(), mBitmapDrawable.getBitmap().getHeight());
		// The logo is a 25 dp square, 69 dp left of centre and 44 dp below the shot. The title and
		// subtitle baselines sit 30 dp and 65 dp below it.
		int start = width / 2 - dpToPx(68 + 1);
		int top = height + dpToPx(44);
		Rect dst = new Rect(start, top, start + dpToPx(25), top + dpToPx(25));
		// 画图标
		canvas.drawBitmap(mBitmapDrawable.getBitmap(), src, dst, paint);

		paint.setColor(getActivity().getResources().getColor(ColorRes.share_title_text));
		paint.setTextSize(dpToPx(22));
		canvas.drawText(getActivity().getResources().getString(StringRes.share_title), width / 2 - dpToPx(125), height + dpToPx(30), paint);

		paint.setColor(Color.BLACK);
		paint.setTextSize(dpToPx(18));
		canvas.drawText(getActivity().getResources().getString(StringRes.share_subtitle), width / 2 - dpToPx(38), height + dpToPx(65), paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
	}

	private int dpToPx(int dp) {
		// Example: 80 dp at density 3 is 240 px, or 180 px at scale 0.75.
		return (int) (DensityUtil.dpToPx(getActivity(), dp) * scale);

	}

	private void showShareDialog() {
		View view = View.inflate(getActivity(), LayoutRes.dialog_share, null);
		// The title swap comes before the delayed capture, so the shot shows yesterday's date in
		// place of the title bar.
		updateDate();
		showDialog(view);
		postCapture(view);
	}

	private void updateDate() {
		// Nothing changes unless all three views were found in bindViews.
		if (dateText != null && hintText != null && titleLayout != null) {
			titleLayout.setVisibility(View.INVISIBLE);
			hintText.setVisibility(View.GONE);

			Calendar calendar = Calendar.getInstance();
			// 显示昨天的日期
			calendar.add(Calendar.DATE, -1);
			// One is added to the month because Calendar months start at 0.
			dateText.setText(this.getResources().getString(StringRes.date_format, calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
		}
	}

	private void showDialog(View view) {
		DialogHelper.showEmptyViewExtra(getActivity(), view, new DialogDismissListener() {
			@Override
			public void onDialogDismiss(DialogInterface dialog, int whichButton) {
				// Button 1 shares and the others only report; every dismissal then reports 5 and
				// recycles the image, so sharing has to finish first.
				if (whichButton == 1) {
					shareScreenshot();
					KInfocHelper.reportShare(2);
				} else if (whichButton == 2) {
					KInfocHelper.reportShare(3);
				} else if (whichButton == 0) {
					KInfocHelper.reportShare(4);
				}
				KInfocHelper.reportShare(5);
				recycleScreenshot();
			}
		});
	}

	private void postCapture(final View view) {
		// The Handler binds to the calling thread's looper. The 50 ms delay lets the title change
		// draw before the capture.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				// An existing image is reused; a dismissal clears it, so each new dialog captures
				// a fresh one.
				if (screenshot == null) {
					Bitmap b = captureScreen();
					drawShareImage(b);
					((ImageView) view.findViewById(IdRes.share_preview_image)).setImageBitmap(screenshot);
				}
				// The title is restored even when no capture was made.
				restoreTitle();
			}
		}, 50L);
	}

	final void restoreTitle() {
		if (dateText != null && hintText != null && titleLayout != null) {
			dateText.setText(getResources().getString(StringRes.week_title));
			hintText.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	final void shareScreenshot() {
		if (screenshot == null) {
			return;
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/png");
		// Writes the image into the media store and shares the returned content address. A failed
		// insert returns no address, and then nothing is shared.
		String address = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), this.screenshot, null, null);
		if (address == null) {
			return;
		}
		Uri uri = Uri.parse(address);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// NEW_TASK is set on the share intent; the chooser Intent that startActivity launches
		// wraps it.
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(shareIntent, getActivity().getResources().getString(StringRes.share_chooser_title)));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.share_button) {
			showShareDialog();
			KInfocHelper.reportShare(1);
		}
	}

	final void recycleScreenshot() {
		// Nulling the field after recycle makes a second call, or a later share, a no-op.
		if (screenshot != null) {
			screenshot.recycle();
			screenshot = null;
		}
	}
}
