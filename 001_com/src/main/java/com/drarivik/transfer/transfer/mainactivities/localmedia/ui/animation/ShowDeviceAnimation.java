/*
 * Lays out discovered devices as a row of fixed-width items, one inflated view per device, and
 * grows each new item from zero width to full width over 750 ms before showing it. addDeviceItem
 * queues the device in list and places it unless an animation is running; when an item finishes
 * (at once, or in onAnimationEnd) it is taken off the queue and isHasNext feeds the next queued
 * device back through addDeviceItem. So items appear one after another, and the last-connected
 * device stays pinned at the front of the row.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.animation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.core.bean.DeviceInfo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Vector;

public class ShowDeviceAnimation {
	/**
	 * Queue of devices still waiting to be shown; a device stays here until its item is fully
	 * visible.
	 */
	Vector<DeviceInfo> list = new Vector<DeviceInfo>();

	private LinearLayout mLnParent;
	private Context mContext;
	private int itemWidth;
	private int animationTime = 750;
	/**
	 * Set while a width animation runs, so addDeviceItem only queues and the chain started by
	 * onAnimationEnd places the rest.
	 */
	boolean isAnimationing = false;
	private boolean isHasLastestConnected = false;
	private boolean isScanningFinish = false;
	OnItemClick onItemClick;

	public ShowDeviceAnimation(LinearLayout linearLayout, Context context,
			int width, OnItemClick onItemClick) {
		list.clear();
		// Each item takes the given width divided by 3.4, truncated: for a width of 1080 that is
		// 317 px, so a little over three items fit.
		this.itemWidth = (int) (width / 3.4);
		mContext = context;
		mLnParent = linearLayout;
		this.onItemClick = onItemClick;
	}

	public void reset() {
		list.clear();
		isHasLastestConnected = false;
		isScanningFinish = false;
		mLnParent.removeAllViews();
	}

	public synchronized void addDeviceItem(DeviceInfo info, boolean isAnim) {
		list.add(info);
		// Insert position: the last-connected device goes to slot 0, later devices to slot 1 just
		// after it, otherwise to slot 0. Adding A, then last-connected B, then C gives B, C, A.
		if (!isAnimationing) {
			if (info.isLastConnected()) {
				isHasLastestConnected = true;
				addItemView(mLnParent, info, 0, isAnim);
			} else if (isHasLastestConnected) {
				addItemView(mLnParent, info, 1, isAnim);
			} else {
				addItemView(mLnParent, info, 0, isAnim);
			}
		}
	}

	public synchronized void addItemView(LinearLayout linearlayout,
			final DeviceInfo info, int index, boolean isAnim) {
		View v = LayoutInflater.from(mContext).inflate(LayoutIds.deviceItem, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth,
				ViewGroup.LayoutParams.FILL_PARENT);
		v.setLayoutParams(layoutParams);
		TextView tv = (TextView) v.findViewById(ViewIds.deviceName);
		tv.setText(info.getDisplayName(true));

		if (info.isLastConnected()) {
			tv.setTextColor(mContext.getResources().getColor(IdRes.idIcon));
		}

		ImageView img = (ImageView) v.findViewById(ViewIds.deviceIcon);
		img.setBackgroundResource(info.getIconResId(false));

		// Kept invisible while its slot widens, so only the growing gap shows until the item is
		// revealed.
		v.setVisibility(View.INVISIBLE);
		linearlayout.addView(v, index);

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (onItemClick != null) {
					onItemClick.onItemClick(info, true);
				}
			}
		});
		if (isAnim) {
			performAnimate(v, 0, itemWidth, itemWidth, itemWidth, info);
		} else {
			v.setVisibility(View.VISIBLE);
			// Without animation the item is finished at once, so it leaves the queue and the next
			// queued device is placed straight away.
			list.remove(info);
			isHasNext();
		}
	}

	private synchronized void performAnimate(final View view, final int start,
			final int end, int colorStart, int colorEnd, final DeviceInfo info) {
		isAnimationing = true;
		// Animates 1 to 100 rather than the width itself; each value is turned into a fraction and
		// then into a width.
		ValueAnimator anim = ValueAnimator.ofInt(new int[] { 1, 100 });
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			private IntEvaluator mEvaluator = new IntEvaluator();

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				// Value 1 gives fraction 0.01, so with start 0 and end 317 the first frame sets
				// the width to 3 px and the last one to 317 px.
				float fraction = ((Integer) animator.getAnimatedValue()).intValue() / 100f;
				int width = mEvaluator.evaluate(fraction, start, end);
				view.getLayoutParams().width = width;
				view.requestLayout();
			}
		});

		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				view.setVisibility(View.VISIBLE);
				list.remove(info);
				isAnimationing = false;
				isHasNext();
			}

			public void onAnimationCancel(Animator animator) {
			}
		});
		anim.setDuration(animationTime).start();
	}

	final void isHasNext() {
		if (list.size() > 0) {
			// Takes the oldest queued device; once scanning is marked finished, the rest are
			// placed without animation.
			addDeviceItem(list.remove(0), isScanningFinish() ? false : true);
		}
	}

	public boolean isScanningFinish() {
		return isScanningFinish;
	}

	public void setScanningFinish(boolean isScanningFinish) {
		this.isScanningFinish = isScanningFinish;
	}

	public interface OnItemClick {
		public void onItemClick(DeviceInfo info, boolean isClickConnect);
	}
}
