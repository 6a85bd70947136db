/*
 * A vertical index bar that draws 27 entries in equal-height slots. On touch it maps the finger's
 * y position to a slot, reports the letter to the listener, and shows it in an optional TextView.
 * Lifting or cancelling clears the highlight and hides that view.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;

/**
 * 右侧现实的侧栏字母
 */
public class SideLetterBar extends View {
	private static final String TAG = "SideLetterBar";
	/**
	 * The public static array is shared by every bar. The slot count and the hit test both use its
	 * length.
	 */
	public static String[] mLetter = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };; // 要显示的字母

	/**
	 * The index of the highlighted slot, or -1 when nothing is touched.
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint();
	private TextView mLetterTextView;

	public SideLetterBar(Context context) {
		super(context);
	}

	public SideLetterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideLetterBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView view) {
		mLetterTextView = view;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = getHeight();
		int width = getWidth();
		// Integer division. For example, a height of 540 gives 20 px per slot, and any leftover
		// pixels at the bottom stay empty.
		int singleHeight = height / mLetter.length;

		for (int i = 0; i < mLetter.length; i++) {
			mPaint.setColor(ColorRes.side_letter_text);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			mPaint.setAntiAlias(true);
			// Every attribute is set again on each pass because reset at the end of the loop
			// clears them.
			mPaint.setTextSize(DaemonApplication.mContext.getResources()
			                .getDimensionPixelSize(DimenRes.side_letter_text_size));
			if (i == mChoose) {
				// 选中的字母用红色显示
				mPaint.setColor(Color.RED);
			}
			// Centres the glyph horizontally in the bar.
			float xPos = width / 2 - mPaint.measureText(mLetter[i]) / 2;
			// The baseline sits at the bottom of slot i. With 20 px slots, slot 0 draws at y 20
			// and slot 1 at y 40.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(mLetter[i], xPos, yPos, mPaint);
			mPaint.reset(); // 设置完后，记得重设画笔。
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = mChoose;
		final OnTouchingLetterChangedListener listener = mOnTouchingLetterChangedListener;
		// Maps y to a slot index. For example, y 250 on a 540 px bar gives 250 / 540 × 27 = 12.5,
		// truncated to 12, which is "M".
		final int c = (int) (y / getHeight() * mLetter.length);
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			if (mLetterTextView != null) {
				mLetterTextView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// Callbacks fire only when the slot changes, so moving within one letter does not
			// repeat them. Indexes outside 0 to 26 are ignored.
			if (oldChoose != c) {
				if (c >= 0 && c < mLetter.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(mLetter[c]);
					}
					if (mLetterTextView != null) {
						mLetterTextView.setText(mLetter[c]);
						mLetterTextView.setVisibility(View.VISIBLE);
					}

					mChoose = c;
					invalidate();
				}
			}
			break;
		}
		// Always returns true and consumes the events, so the bar keeps receiving the rest of the
		// gesture.
		return true;
	}

	private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener;

	public void setOnTouchingLetterChangedListener(
	                OnTouchingLetterChangedListener listener) {
		this.mOnTouchingLetterChangedListener = listener;
	}

	/** Told the letter under the finger while the bar is touched. */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

}
