/*
 * Footer control area inflated from footer_view into this LinearLayout. setState switches the
 * visibility of the container, the optional divider, the action text and the footer itself, and
 * the footer starts in state 1. Tapping the action text asks UiInstance to start activity 9 over
 * the current top activity. A listener passed to setOnClickListener is stored and also handed to
 * the base view.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;

/** 
 * 主窗口底部的控制区
 *   
 */

public class FooterView extends LinearLayout{
	private Context context;
	private LinearLayout container;
	/**
	 * The divider may be absent from the layout, so every use is null-checked.
	 */
	private View divider=null;
	private TextView actionText;
	/**
	 * Holds the last value passed to setState, even one that matched no case.
	 */
	private int state;
	OnClickListener clickListener;
	
	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initViews();
	}

	private void initViews(){
		// attachToRoot is true, so the inflated children join this view and the findViewById calls
		// below can find them.
		LayoutInflater.from(context).inflate(LayoutRes.footer_view,this,true);
		container=(LinearLayout) findViewById(IdRes.footer_container);
		divider=container.findViewById(IdRes.footer_divider);
		actionText=(TextView)findViewById(IdRes.footer_action_text);
		actionText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				UiInstance.getInstance().startActivity(9, -1, null, null, UiInstance.getInstance().getTopActivity());
			}		
		});		
		// The starting state shows the container and divider and hides the action text.
		setState(1);
	}
	
  @Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener=l;
		super.setOnClickListener(clickListener);
	}

	/**
	 * 更新主界面底部中间的区域按钮的状态
	 * @param showState,当前所处的状态
	 */	
   public void setState(int showState){
		state=showState;
		// States 1 and 2 render the same way. State 3 shows the footer with only the action text.
		// Other values change nothing but state.
		switch(showState){
		case 0:
			container.setVisibility(View.GONE);
			if(divider!=null)
				divider.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);
			setVisibility(View.GONE);
			break;
		case 1:
			container.setVisibility(View.VISIBLE);
			if(divider!=null)
				divider.setVisibility(View.VISIBLE);
			actionText.setVisibility(View.GONE);
			setVisibility(View.VISIBLE);
			break;
		case 2:
			container.setVisibility(View.VISIBLE);
			if(divider!=null)
				divider.setVisibility(View.VISIBLE);
			actionText.setVisibility(View.GONE);
			setVisibility(View.VISIBLE); 
			break;
		case 3:
			container.setVisibility(View.GONE);
			if(divider!=null)
				divider.setVisibility(View.GONE);
			actionText.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
			break;
			default:
				break;
		}
    }
}
