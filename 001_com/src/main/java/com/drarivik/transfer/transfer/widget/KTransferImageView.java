/*
 * Wraps a KImageView in a square layout with an error overlay and passes state and progress
 * through to it. The two-argument constructor reads the fill direction from a styled attribute
 * before inflating the layout, and the one-argument constructor reaches it with null attributes.
 * setState shows the error layout and icon only for ERROR and hides them for every other state.
 */
package com.drarivik.transfer.transfer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.StyleableIds;

public class KTransferImageView extends RelativeLayout implements View.OnClickListener 
{
	private DrawDirection 		drawDirection	= DrawDirection.DRAW_UP;
	private KImageView 			imageView 	= null;
	private LinearLayout		errorLayout	= null;
	private ImageView			errorIcon	= null;
	public KTransferImageView(Context context) {
		this(context,null);
	}
	
	public KTransferImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Any value other than DRAW_UP's code 1, including the default 0 when the attribute is
		// unset, selects DRAW_DOWN.
		TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.transferImageView);
		int temp = array.getInt(StyleableIds.transferImageViewDirection, 0);
		if(temp == DrawDirection.DRAW_UP.getValue()){
			drawDirection = DrawDirection.DRAW_UP;
		}else{
			drawDirection = DrawDirection.DRAW_DOWN;
		}
		// The direction must be known before init, which hands it to the image view.
		array.recycle();
		init(context);
	}
	
	/**
	 * Unlike the other two constructors, this one neither inflates the layout nor looks up the
	 * child views.
	 */
	public KTransferImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void init(Context context)
	{
		LayoutInflater.from(context).inflate(LayoutIds.transferImageView, this,true);
		imageView = (KImageView)findViewById(IdRes.transferImage);
		errorLayout = (LinearLayout)findViewById(IdRes.errorLayout);
		errorIcon = (ImageView)findViewById(IdRes.stateIcon);
		
		imageView.setDirection(drawDirection);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		// The measured width becomes an EXACTLY spec for both dimensions, so children are laid out
		// in a square as wide as the parent allows, and the incoming height spec is discarded.
		setMeasuredDimension(getDefaultSize(0,widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	    int childWidthSize = getMeasuredWidth(); 
	    int childHeightSize = getMeasuredHeight();
	    
	    // square: both dimensions take the measured width
	    widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
	    heightMeasureSpec = widthMeasureSpec;
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setState(ImageState state){
		imageView.setState(state);
		if(state == ImageState.ERROR){
			errorLayout.setVisibility(View.VISIBLE);
			errorIcon.setVisibility(View.VISIBLE);
		}else{
			errorLayout.setVisibility(View.INVISIBLE);
			errorIcon.setVisibility(View.INVISIBLE);
		}
		
	}
	
	public void setProgress(int progress){
		imageView.setProgress(progress);
	}
	
	public KImageView getImageView(){
		return imageView;
	}
	

	@Override
	public void onClick(View arg0) {}
	
}
