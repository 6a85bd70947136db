/*
 * Shows a progress fill whose displayed value creeps toward a target, with a light sprite sweeping
 * across the filled part, and reports progress and completion to a ProgressListener. setTarget
 * records the target and requests a redraw. Each onDraw then advances the displayed value, clips
 * the fill drawable, queues listener messages and draws the light, and that drawing keeps
 * requesting frames while the sweep runs. Listener callbacks go through one static Handler, so
 * they arrive later from its message loop rather than inside onDraw. Completion is signalled
 * either from onDraw once the fill reaches max or by a fallback posted 2000 ms after the target is
 * set to max. Both paths share finishNotified, so once one has run the other is skipped.
 */
package com.drarivik.transfer.transfer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;
import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.common.utils.log.Logger;

public  class KProgressBar extends ImageView {
	//progress
	private Drawable progressDrawable = null;
	private Drawable lightDrawable = null;
	private int displayed = 0;
	private int target = 0;
	private int max = 100;
	private boolean animate = false;
	private ProgressListener listener = null;
	
	private float lightRate = 0.0f;
	private float phase = 0.0f;
	private long lastStepTime = 0;
	
	private Rect clipBounds = new Rect();
	private int lastNotified = -1;
	private boolean finishNotified = false;
	
	private boolean lightBoundsSet = false;
	private int filledWidth;
    private long startTime;
    private long duration;
    private boolean running;
    private float lightX;
    private float lightOffset;
    private boolean finishing;
    private int screenWidth;
	
    /**
     * Message codes work as follows. Code 0 calls onProgressFinished on the listener in obj, code
     * 1 calls onProgressAt with arg1, and code 2 calls notifyFinished on the bar in obj.
     * Exceptions from these calls are caught and ignored.
     */
    private static Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		if (msg.what == 0) {
    			try {
    				if (msg.obj instanceof ProgressListener) {
        				((ProgressListener)msg.obj).onProgressFinished();
        			}
    			} catch(Exception e) {
    			}
    		} else if (msg.what == 1) {
    			try {
    				if (msg.obj instanceof ProgressListener) {
        				((ProgressListener)msg.obj).onProgressAt(msg.arg1);
        			}
    			} catch (Exception e) {
    			}
    		} else if (msg.what == 2) {
				try {
    				if (msg.obj instanceof KProgressBar) {
        				((KProgressBar)msg.obj).notifyFinished();
        			}
    			} catch (Exception e) {
    			}
			}
    	}
    };
    
	public KProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		progressDrawable = getResources().getDrawable(DrawableRes.progress_fill);
		lightDrawable = getResources().getDrawable(DrawableRes.progress_light);
        
        WindowManager wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wmManager != null) {
            screenWidth = wmManager.getDefaultDisplay().getWidth();
            lightRate = (float)screenWidth / (float)200;
            
            Logger.log("KProgressBar", "[KProgressBar] mChasingLightRate=" + lightRate);
        }
	}
	
	public KProgressBar(Context context) {
		this(context, null);
	}

	public KProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing running stops drawLight from requesting more frames after the view leaves the
        // window.
        stopAnimation();
        super.onDetachedFromWindow();
    }
    
    /**
     * Only the first call after a stop resets the cycle. Later calls while running leave the sweep
     * where it is.
     */
    private void startAnimation() {
		if (!running) {
	    	startTime = getDrawingTime();
	    	duration = 1000;
            running = true;
            phase = 0;
            finishing = false;
		}
	}

	private void stopAnimation() {
		running = false;
	}
	
	private void markFinished() {
		finishing = true;
	}
	
	//draw chasing lights
	private void drawLight(Canvas canvas) {
		if (running) {
			long currentTime = getDrawingTime();
			// The cycle length grows with the filled share of the screen width. A 540-pixel fill
			// on a 1080-pixel screen adds 1000 ms to the base 1000 ms, so 500 ms in gives phase
			// 0.25 and lightX 135.
			long duration2 = (long)((float)filledWidth/ (float)screenWidth * 2 * 1000);
			phase = (float)(currentTime - startTime) / (float)(duration + duration2);
			// At the end of a cycle phase is held at 1 and the next cycle restarts from the left.
			// If markFinished has been called, the sweep stops after this frame instead.
			if (phase >= 1.0f) {
				if(finishing) {
					stopAnimation();
				}
				phase = 1.0f;
				startTime = currentTime;
			}
			
			lightX = filledWidth * phase;
			// Shifting by lightOffset centres the sprite on lightX. The shift is undone afterwards
			// so later drawing is not moved.
			canvas.translate(lightX - lightOffset, 0);
			lightDrawable.draw(canvas);
			canvas.translate(-lightX + lightOffset, 0);
			invalidate();
		}
	}
	
	public void setTarget(int target, boolean animate) {
		// Repeating the current target does nothing, so it neither resets finishNotified nor posts
		// another fallback.
		if (target == this.target) {
			return;
		}
		
		this.target = target;
		this.animate = animate;
		finishNotified = false;
		
		// This fallback calls notifyFinished 2000 ms later, even if the animated fill has not
		// reached max by then.
		if (this.target == max) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = this;
			handler.sendMessageDelayed(msg, 2000);
		}
		
		postInvalidate();
	}
	
	final void notifyFinished() {
		if (listener != null && !finishNotified) {
			finishNotified = true;
			listener.onProgressFinished();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Without animation, or when the target is at or below the shown value, displayed jumps
		// straight to the target.
		if (displayed < target &&  animate) {
			// Near the end the fill moves 2 units per frame. Otherwise it moves one unit per step,
			// with step = 100/gap ms: showing 30 toward 50 gives 5 ms between steps.
			if (target >= max - 1) {
				if (displayed + 2 <= target) {
					displayed += 2;
				} else {
					displayed++;
				}
			} else {
				long step = 100/(target - displayed);
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastStepTime > step) {
					lastStepTime = currentTime;
					displayed++;
				}
			}
			
		} else {
			displayed = target;
		}
		
		// The sweep starts once any target of 1 or more is set, and it is told to finish when the
		// fill is full.
		if (displayed == max) {
			markFinished();
		} else if (target >= 1) {
			startAnimation();
		}
		
		int w = getWidth();
		int h = getHeight();
		
		// For example, 40 of 100 on a 300-pixel view gives 120.
		filledWidth = displayed * w / max;
		
		//draw progress
		canvas.save();
		
		
		if (displayed < max) {
			clipBounds.set(0, 0, filledWidth, h);
			canvas.clipRect(clipBounds);
		} else {
			clipBounds.set(0, 0, w, h);
		}
		
		progressDrawable.setBounds(clipBounds);
		progressDrawable.draw(canvas);
		
		canvas.restore();
		
		//notify listener
		if (displayed < max) {
			// Each new displayed value replaces any progress message still pending for this
			// listener. The listener therefore gets the latest value 50 ms later, not every step.
			if (listener != null && animate && lastNotified != displayed) {
				Message msg = null;
				handler.removeMessages(1, listener);
				lastNotified = displayed;
				msg = handler.obtainMessage(1);
				msg.obj = listener;
				msg.arg1 = lastNotified;
				handler.sendMessageDelayed(msg, 50);
			}
		} else {
			// Queues the finished message only once each time the target reaches max.
			if (listener != null && !finishNotified && !handler.hasMessages(0, listener)) {
				finishNotified = true;
				Message msg = handler.obtainMessage(0);
				msg.obj = listener;
				handler.sendMessageDelayed(msg, 50);
			}
		}
		
		
		//Draw chasing lights
		if (!lightBoundsSet) {
			// Light bounds and offset are computed only once, from the height seen on the first
			// draw.
			lightBoundsSet = true;
			
			int lightWidth = lightDrawable.getIntrinsicWidth();
			Rect lightBounds = new Rect(0, 0, lightWidth, h);
			lightDrawable.setBounds(lightBounds);
			
			lightOffset = lightWidth/2;
		}
		
		drawLight(canvas);
	}
	

	public void setProgressListener(ProgressListener listener) {
		setListener(listener);
	}

	/** Moves the bar to progress (0..100), animated or at once. */
	public void setProgress(int progress, boolean animate) {
		setTarget(progress, animate);
	}
}
