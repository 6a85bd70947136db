/*
 * Displays one hot-search word as a centered horizontal row of an optional icon and a single-line
 * title over a GradientDrawable background. bind copies the word's text, text color and fill color
 * and starts the icon load, while reset returns the view to a placeholder state for reuse. Icons
 * come from ImageLoader, either at once when it returns a bitmap or later through
 * HotSearchImageCallback. Pressing darkens the background through a color filter set in
 * refreshDrawableState.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HotSearchWord;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

public class HotSearchItemView extends LinearLayout{
	private ImageView iconView;
	private TextView titleView;
	private HotSearchWord item = null;
	private byte viewType;
	private byte viewStyle;
	
	public HotSearchItemView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		//set icon view
		initIconView();
		
		//set title view
		initTitleView();
		
		initBackground();
	}
	
	/**
	 * Requires a non-null item; its title string is what bindIcon hands to ImageLoader as the icon
	 * source.
	 */
	public void bind(HotSearchWord item){
		this.item = item;
		setTitleText(item.getWord(), item.getTextColor());
		setFillColor(item.getBackgroundColor());
		bindIcon(item);
		
	}
	
	/**
	 * Puts back the placeholder icon and clears text and item, so reloadIcon does nothing until
	 * the next bind.
	 */
	public void reset(){
		this.iconView.setImageResource( DrawableRes.ao);
		this.titleView.setText("");
		this.item = null;
	}
	/**
	 * The second argument is applied as the text color.
	 */
	public void setTitleText(String text, int sz){
		this.titleView.setTextColor(sz);
		this.titleView.setText(text);
	}
	public void setFillColor(int fillColor){
		// Works only because initBackground installed a GradientDrawable; mutate() there keeps
		// this color change from reaching other users of the same drawable resource.
		GradientDrawable bg = ((GradientDrawable)getBackground());
		bg.setColor(fillColor);
	}
	
	public void reloadIcon(){
		// Nothing to reload without a bound item that has a non-empty title.
		if(this.item == null || TextUtils.isEmpty(this.item.getTitle()))
				return;
		// Reuses a CachedBitmap kept as a view tag while its bitmap exists and is not recycled;
		// otherwise asks ImageLoader again, showing a returned bitmap at once and leaving later
		// results to HotSearchImageCallback.
		CachedBitmap cb = (CachedBitmap) iconView.getTag(2130706432);
		if(cb != null && cb.getBitmap() != null && !cb.isRecycled()){			
			cb.showOnImageView(iconView, 11);
		}else{
			CachedBitmap obj;
			obj = ImageLoader.getInstance().loadImageByUrl(11, this.item.getTitle(),
					StringUtil.md5OfChars(this.item.getTitle()), 22, 
					new HotSearchImageCallback(this, iconView), true);
			if (obj != null)
			{
				obj.showOnImageView(iconView, 11);
			}
		}
	}
	
	public void setIconResource(int resId){
		iconView.setVisibility(View.VISIBLE);
		iconView.setImageResource(resId);
	}
	
	public void setViewType( byte max_hot_lines){
		this.viewType  = max_hot_lines;
	}
	
	public void setViewStyle( byte max_item_per_line ){
		this.viewStyle = max_item_per_line;
	}
	
	public byte getViewType(){
		return this.viewType;
	}
	
	public byte getViewStyle(){
		return this.viewStyle;
	}
	public HotSearchWord getItem(){
		return this.item;
	}
	
	public void bindIcon(HotSearchWord item){
		// An empty title hides the icon with GONE, so it takes no space and the title is centered
		// alone.
		if(TextUtils.isEmpty(item.getTitle())){
			iconView.setVisibility(View.GONE);
		}else{
			iconView.setVisibility(View.VISIBLE);
			CachedBitmap obj;
			obj = ImageLoader.getInstance().loadImageByUrl(11, item.getTitle(),
					StringUtil.md5OfChars(item.getTitle()), 22, 
					new HotSearchImageCallback(this, iconView), true);
			if (obj != null)
			{
				obj.showOnImageView(iconView, 11);
			}
		}
	}
	
	private void initIconView(){
		
		iconView = new ImageView(getContext());
		iconView.setImageResource(DrawableRes.ao);
		// The icon is a square of size DimenRes.A with a right margin of DimenRes.z;
		// HotSearchManager adds these two dimensions when it measures item widths.
		int sz = (int)getResources().getDimension(DimenRes.A);
		int space  = (int)getResources().getDimension(DimenRes.z);
		LinearLayout.LayoutParams params = 
				new LinearLayout.LayoutParams(sz, sz);
		params.setMargins(0, 0, space, 0);
		addView(iconView,0, params);
	}
	
	private void initTitleView(){
		titleView = new TextView(getContext());
		titleView.setSingleLine();
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		addView(titleView);
	}
	
	private void initBackground(){
		setBackgroundCompat((GradientDrawable) getResources().getDrawable(DrawableRes.aB).mutate());
	}
	
	@Override
	public void refreshDrawableState(){
		super.refreshDrawableState();
		// The pressed matrix subtracts 50 from the red, green and blue channels of the background,
		// while the identity matrix restores the normal colors.
		if(super.isPressed()){
			this.getBackground().setColorFilter(new ColorMatrixColorFilter( pressedColorMatrix));
		}else{
			this.getBackground().setColorFilter(new ColorMatrixColorFilter( normalColorMatrix));			
		}
	}
	
	public final float pressedColorMatrix[] = new float[]
    { 
        1,0,0,0,-50,   
        0,1,0,0,-50,   
        0,0,1,0,-50,  
        0,0,0,1,0  
    }; 
	
	public final float normalColorMatrix[] = new float[]
    { 
        1,0,0,0,0,   
        0,1,0,0,0,
        0,0,1,0,0,
        0,0,0,1,0  
    }; 
	
	@SuppressLint("NewApi")
	private void setBackgroundCompat(Drawable drawable){
		// setBackground is used above JELLY_BEAN and setBackgroundDrawable otherwise.
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN){
			this.setBackground(drawable);
		}else{
			this.setBackgroundDrawable(drawable);
		}
	}
}
