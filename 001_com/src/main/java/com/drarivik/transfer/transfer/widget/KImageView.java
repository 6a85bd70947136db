/*
 * Draws a translucent white cover over the image and shrinks it frame by frame as progress rises,
 * so the picture is revealed from one edge. setProgress only moves a target value. Each onDraw
 * call steps the shown value toward that target and posts another invalidate until it catches up,
 * which is what drives the animation. setState decides whether the cover is drawn, and
 * setDirection picks the edge it retreats toward. The view is forced square, and an optional
 * overlay drawable is painted across its top after the cover.
 */
package com.drarivik.transfer.transfer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drarivik.transfer.DeviceIconRes;

public class KImageView extends ImageView{
	
	private ImageState		state			= ImageState.IDLE;
	private int 			viewWidth 		= 0;
	private int				viewHeight		= 0;
	private Rect 			clipRect 		= new Rect();
	private Paint			paint			= new Paint();
	
	/**
	 * Time of the last one-unit step on the slow path in onDraw, used to space steps by at least
	 * 100/gap ms.
	 */
	private long	lastStepTime	= 0;
	private int 	clipHeight		= 0;
	private boolean drawing 		= false;
	private DrawDirection direction			= DrawDirection.DRAW_UP;
	private int				maxProgress				= 100;
	/**
	 * displayProgress is what gets painted and targetProgress is the latest accepted value; onDraw
	 * moves the first toward the second.
	 */
	private int 			displayProgress			= 0;
	private int 			targetProgress			= 0;
	private Drawable 		overlayDrawable 		= null;
	private boolean 		overlayVisible 			= false;
	
	public KImageView(Context context) {
		this(context, null);
	}
	
	public KImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public KImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setDirection(DrawDirection _direction){
		direction = _direction;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		viewWidth = getWidth();
		viewHeight = getHeight();
		if(state != ImageState.DONE){
			drawing = true;
		}
		if(state == ImageState.IDLE){
			if(drawing){
				displayProgress = 0;
				targetProgress = 0;
				drawProgress(canvas);
			}
		}else if(state == ImageState.DOING){
			if(!drawing){	
				return;
			}
			
			// move the displayed progress step by step towards the target
			if(displayProgress < targetProgress){
				// Once the target is maxProgress-1 or more, the display jumps two per frame
				// without timing, or one if two would pass max: from 97 it goes 99, then 100.
				if(targetProgress >= (maxProgress - 1)){
					if(displayProgress + 2 <= maxProgress){
						displayProgress += 2;
					}else{
						displayProgress += 1;
					}
				}else{
					// Otherwise one step is allowed only after more than 100/gap ms, so a larger
					// gap steps faster: display 30 and target 50 give 5 ms, and a gap of 1 gives
					// 100 ms; the gap is at least 1 here, so there is no division by zero.
					long delta = 100/(targetProgress-displayProgress);
					long currentTime = System.currentTimeMillis();
					if(currentTime - lastStepTime > delta){
						lastStepTime = currentTime;
						displayProgress += 1;
					}
				}
			}else{
				// A display at or above the target snaps to it.
				displayProgress = targetProgress;
			}
			drawProgress(canvas);
		}else if(state == ImageState.ERROR){
		}
		
		// The overlay is loaded on first use, then stretched to the view width at its own
		// intrinsic height and pinned to the top.
		if(overlayVisible){
			if(overlayDrawable == null){
				overlayDrawable = getResources().getDrawable(DeviceIconRes.imageOverlay);
			}
			overlayDrawable.setBounds(0, 0, viewWidth, overlayDrawable.getIntrinsicHeight());
			overlayDrawable.draw(canvas);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		 
	    // The height is set to the width spec's size, so the view is square whatever height spec
	    // it gets.
	    int width=MeasureSpec.getSize(widthMeasureSpec);
	    setMeasuredDimension(width,width);
	}
	
	public void setState(ImageState _state){
		if(state != _state){
			state = _state;
			postInvalidate();
		}
	}
	
	public void setProgress(int progress){
		// Only increases are accepted. Accepted values are capped at 95, so passing 100 yields 95,
		// and only a value above maxProgress, such as 101, sets the full 100 that triggers the
		// fast finish in onDraw.
		if(progress <= maxProgress && progress > targetProgress){
			if(progress < 95){
				targetProgress = progress;
				postInvalidate();
			}else{
				targetProgress = 95;
				postInvalidate();
			}
	    }else if(progress > maxProgress){
			targetProgress = maxProgress;
			postInvalidate();
	    }
	    
	}
	
	public void setOverlayVisible(boolean visible){
		overlayVisible = visible;
	}
	
	private void drawProgress(Canvas canvas){
		switch (direction) {
		case DRAW_UP:
			drawUp(canvas);
			break;
		case DRAW_DOWN:
			drawDown(canvas);
			break;
		}
	}
	
	private void drawUp(Canvas canvas){
		// The cover fills the top (max-display)/max of the height: with height 200 and display 25
		// it is 150 px tall, so the image shows from the bottom up.
		clipHeight = viewHeight * (maxProgress-displayProgress)/maxProgress;
		canvas.save();
		
		clipRect.set(0, 0, viewWidth, clipHeight);
		paint.setARGB(153, 255, 255, 255);
		canvas.drawRect(clipRect, paint);
		
		canvas.restore();
		// Requesting another frame while the display still lags the target keeps the animation
		// running.
		if(displayProgress < targetProgress){  
			this.postInvalidate();
		}
	}
	
	private void drawDown(Canvas canvas){
		// The cover runs from display/max of the height down to the bottom: with height 200 and
		// display 25 its top edge sits at 50, so the top is revealed first.
		clipHeight = viewHeight * displayProgress /maxProgress;
		canvas.save(); 
		
		clipRect.set(0, clipHeight, viewWidth, viewHeight);
		paint.setARGB(153, 255, 255, 255);
		canvas.drawRect(clipRect, paint);
		
		canvas.restore();
		if(displayProgress < targetProgress){  
           this.postInvalidate();
        }
	}
}
