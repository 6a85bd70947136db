package com.drarivik.ShouJiKongService.ui.commons;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个动画控制多个数据。
 *
 */
public class ValueAnimatorMultiple {
	// 动画对象
	ValueAnimator mValueAnimator = null;
	// 动画时间
	int mDuration = 0;
	// 监听数据的变化，当要刷新UI。
	AnimUpdateListener mUpdateListener = null;
	// 可以注册多个数据
	private List<ValueData> mValueDataList = new ArrayList<ValueData>();

	/**
	 * 要控制的数据的类。
	 */
	class ValueData {

		/**
		 * currentValue starts at fromValue, so reading a value before start returns the start
		 * value. difference is computed once for every frame.
		 */
		public ValueData(float fromValue, float toValue) {
			this.fromValue = 0;
			this.toValue = 0;
			this.difference = 0;
			this.currentValue = 0;
			
			this.fromValue = fromValue;
			this.currentValue = fromValue;
			this.toValue = toValue;
			this.difference = toValue - fromValue;
		}
		// 开始值
		private float fromValue;
		// 结束值
		private float toValue;
		// 差值
		private float difference;
		// 属性：当前的值
		private float currentValue;

		public float getFromValue() {
			return this.fromValue;
		}

		public float getDifference() {
			return this.difference;
		}

		public void setCurrentValue(float currenValue) {
			this.currentValue = currenValue;
		}

		public float getCurrentValue() {
			return this.currentValue;
		}
	}

	/**
	 * 监听数据的变化，当要刷新UI。
	 */
	public interface AnimUpdateListener {
		public void onAnimationUpdate();
	}

	public void setUpdateListener(AnimUpdateListener listener) {
		this.mUpdateListener = listener;
	}

	/**
	 * 注册数据。
	 * 
	 * @param fromValue
	 *            : 开始的值
	 * @param toValue
	 *            : 结束的值
	 */
	public void registerData(float fromValue, float toValue) {
		ValueData aniData = new ValueData(fromValue, toValue);
		// The index used by getCurrentValue is the order of registration, starting at 0.
		mValueDataList.add(aniData);
	}

	/**
	 * 设置动画时间。
	 * 
	 * @param time
	 */
	public void setDuration(int time) {
		mDuration = time;
	}

	/**
	 * 获得属性。
	 * 
	 * @param index
	 *            ：属性的索引，根据注册数据的顺序。
	 */
	public float getCurrentValue(int index) {
		float ret;
		// An index outside the registered range throws IndexOutOfBoundsException.
		ret = mValueDataList.get(index).getCurrentValue();
		return ret;
	}

	/**
	 * 开始动画。
	 */
	public void start() {
		// Each call creates a new animator, and cancel only stops the latest one. The duration is
		// 0 unless setDuration was called first.
		mValueAnimator = ValueAnimator.ofFloat(0f, 1f);
		mValueAnimator.setDuration(mDuration);
		mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float currentFraction = (Float) animation.getAnimatedValue();
				// Values are updated before the listener runs, so the listener reads this frame's
				// values.
				updateAll(currentFraction);
				if (mUpdateListener != null) {
					mUpdateListener.onAnimationUpdate();
				}
			}
		});
		mValueAnimator.start();
	}
	
	/**
	 * 取消动画。
	 */
	public void cancel() {
		if (mValueAnimator != null) {
			mValueAnimator.cancel();
			// After this is cleared, a second cancel does nothing.
			mValueAnimator = null;
		}
	}

	/**
	 * 当动画数据更新的时候调用。
	 * 
	 * @param fraction
	 *            : 动画成功百分止，这个参数的范围是: 0 至 1
	 */
	final void updateAll(float fraction) {
		for (ValueData data : mValueDataList) {
			// 设置当前的值。
			data.setCurrentValue(data.getFromValue()
					+ data.getDifference() * fraction);
		}
	}
}
