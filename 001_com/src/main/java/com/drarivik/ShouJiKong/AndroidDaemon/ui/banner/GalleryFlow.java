/*
 * A Gallery that moves one item per fling and can advance automatically on a Timer. Flings go to
 * scrollLeft or scrollRight, which fake a scroll of scrollDistance plus a D-pad key press. They
 * then post the new selected position to the listener after the animation delay. startAutoScroll
 * schedules a task that sends message 1 to a GalleryFlowHandler; stopAutoScroll cancels the timer
 * and drops it, and a later start creates a new one. Item counts use a BannerAdapter's real count
 * when one is present, so paging and scrolling stop with one item or none.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.Gallery;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.util.Timer;
import java.util.TimerTask;

public class GalleryFlow extends Gallery {
	/**
	 * In milliseconds. It is the repeat period of auto-scroll, and also the first delay unless a
	 * short delay was requested.
	 */
	private final long defaultInterval = 6000;
	private long interval = defaultInterval; // 自动滚动间隔时长
	private Timer timer;
	private TimerTask autoScrollTask;
	/**
	 * Milliseconds to wait before reporting a page change, so the selected position is read after
	 * the move.
	 */
	private final int animDuration = 250;
	private int scrollDistance;
	private boolean autoScrollEnabled = true;
	/**
	 * One-shot flag; the next startAutoScroll uses it and then clears it.
	 */
	private boolean shortDelayNext = false;
	OnPageChangeListener listener = null;

	private int itemCount = 0;

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		timer = new Timer();
		initSpacing(context);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		timer = new Timer();
		initSpacing(context);
	}

	/**
	 * 设置是否自动滚动
	 * 
	 * @param set
	 */
	public void setAutoScroll(boolean set) {
		autoScrollEnabled = set;
	}

	/**
	 * 设下次自动滚动是否使用短延时
	 * 
	 * @param setShortDelay
	 */
	public void setShortDelay(boolean setShortDelay) {
		shortDelayNext = setShortDelay;
	}

	/**
	 * The resource dimension is passed through UiUtil.dpToPx and then doubled. If the resource is
	 * missing, the stack trace is printed and scrollDistance stays 0.
	 */
	private void initSpacing(Context context) {
		try {
			// 此处计算滑动的间距
			scrollDistance = UiUtil.dpToPx(context, Float.valueOf(
					context.getResources().getDimension(DimenRes.gallery_scroll_distance)).floatValue());
			scrollDistance *= 2;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	private void scrollLeft() {
		// Paging needs more than one item; with one item or none, nothing moves and
		// no page change is reported.
		if ((itemCount = getItemCount()) <= 1) {
			return;
		}

		// The negative distance scrolls toward earlier items, and the left key press moves the
		// selection back by one.
		onScroll(null, null, -scrollDistance, 0);
		onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		scheduleNext();
	}

	final void scrollRight() {
		if ((itemCount = getItemCount()) <= 1) {
			return;
		}

		onScroll(null, null, scrollDistance, 0);
		onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		scheduleNext();
	}

	/**
	 * The position is read only when the delayed runnable runs. The listener is checked again
	 * there because it may have been cleared in the meantime.
	 */
	private void scheduleNext() {
		if (listener != null) {
			UiInstance.getInstance().postDelayed(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onPageChanged(getSelectedItemPosition());
					}
				}
			}, animDuration);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A swipe to the right (end x greater than start x) goes to the previous item. If either
		// event is null, the gallery moves forward. It returns false in every case.
		if (e2 != null && e1 != null) {
			if (e2.getX() > e1.getX()) {
				scrollLeft();// 左
			} else {
				scrollRight();// 右
			}
		} else {
			scrollRight();
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Refreshes the cached itemCount and blocks any scroll when there is nothing to page
		// through.
		if ((itemCount = getItemCount()) <= 1) {
			return false;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	public void stopAutoScroll() {
		// 先释放掉资源
		if (timer != null) {
			// Cancelling the Timer also drops its scheduled task. A cancelled Timer cannot
			// schedule again, so it is nulled for startAutoScroll to rebuild.
			timer.cancel();
			timer = null;
		}
	}

	public void startAutoScroll() {
		if (autoScrollEnabled) {
			if (timer == null) {
				timer = new Timer();
			}
			// The previous task is cancelled so that only one auto-scroll task stays scheduled.
			if (autoScrollTask != null) {
				autoScrollTask.cancel();
			}
			// The short delay only applies to the first tick. With setShortDelay(true), ticks come
			// at 3 s, 9 s, 15 s and so on; otherwise at 6 s, 12 s, 18 s.
			if (shortDelayNext) {
				interval = 3000;
				shortDelayNext = false;
			} else {
				interval = defaultInterval;
			}
			autoScrollTask = new TimerTask() {
				public void run() {
					// Runs on the Timer thread, so instead of scrolling here it dispatches message
					// 1 through UiInstance to a new GalleryFlowHandler.
					Message message = Message.obtain();
					message.what = 1;
					UiInstance.getInstance().dispatchMessageDelayed(message, 0,
							new GalleryFlowHandler(GalleryFlow.this));
				}
			};
			timer.schedule(autoScrollTask, interval, defaultInterval);
		}
	}

	/**
	 * With no adapter the count is 0, so every scroll is blocked.
	 */
	private int getItemCount() {
		Adapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		} else if (adapter instanceof BannerAdapter) {
			return ((BannerAdapter) adapter).getRealCount();
		} else {
			return adapter.getCount();
		}
	}
}
