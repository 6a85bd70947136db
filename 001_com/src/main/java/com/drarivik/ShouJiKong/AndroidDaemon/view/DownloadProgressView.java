/*
 * Progress bar whose secondary progress creeps toward a target on a timer. setTargetProgress
 * stores the target, marks it pending and starts a timer that fires every 80 ms. On the first tick
 * after a new target, the step is recomputed as the remaining distance divided by 15, with a
 * minimum of 1. Each tick adds the step until secondary reaches the limit or the target. For
 * example, secondary 10 and target 100 give a step of 6, so the target is reached in 15 ticks,
 * about 1.2 s.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadProgressView extends ProgressBar {
	private Timer timer = null;

	private TimerTask timerTask = null;

	private boolean running = false;
	private boolean pending = false;
	private boolean held = false;
	int secondary = 0;
	int target = 0;
	private int divisor = 15;
	int limit = 0;
	private int step = 0;

	public DownloadProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Secondary progress never starts below 10.
	 */
	public void setSecondaryStart(int start) {
		if (start < 10) {
			this.secondary = 10;
		} else {
			this.secondary = start;
		}
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void reset() {
		setPending(false);
		stopTimer();
	}

	public void setTargetProgress(int target) {
		this.target = target;
		// A target below the current value, or a first non-zero target, restarts the animation
		// from the target itself, raised to at least 10.
		if (this.target < secondary) {
			setSecondaryStart(target);
		} else if (secondary == 0 && this.target != 0) {
			setSecondaryStart(target);
		}

		if (isHeld()) {
			setSecondaryStart(target);
			setHeld(false);
		}

		setPending(true);
		startTimer();
	}

	private void setPending(boolean pending) {
		this.pending = pending;
	}

	private boolean isPending() {
		return pending;
	}

	public void setHeld(boolean held) {
		this.held = held;
	}

	private boolean isHeld() {
		return held;
	}

	public synchronized void startTimer() {
		// Only one timer runs. A new target while it runs keeps the same timer, and the pending
		// flag makes the next tick recompute the step.
		if (timer == null && timerTask == null) {
			timer = new Timer();

			timerTask = new TimerTask() {
				@Override
				public void run() {
					int step = computeStep();
					secondary += step;
					setSecondaryProgress(secondary);
					synchronized (DownloadProgressView.this) {
						// The timerTask identity check stops a cancelled task from stopping a
						// newer one. Because limit defaults to 0, setLimit must be given a higher
						// value or the timer stops after its first tick.
						if (timerTask == this && (secondary >= limit || secondary >= target)) {
							stopTimer();
						}
					}
				}
			};

			// The first tick runs at once on the Timer's own thread, then repeats every 80 ms.
			timer.schedule(timerTask, 0L, 80L);
			running = true;
		}
	}

	final int computeStep() {
		if (secondary >= target) {
			return 0;
		}
		int ret = 0;
		if (!isPending()) {
			ret = this.step;
		} else {
			setPending(false);
			this.step = (target - secondary) / divisor;
			if (this.step <= 0) {
				this.step = 1;
			}
			ret = this.step;
		}
		return ret;
	}

	public synchronized void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		running = false;
	}

}
