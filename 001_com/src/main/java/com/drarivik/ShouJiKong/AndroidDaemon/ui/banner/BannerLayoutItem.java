/*
 * Banner item that shows one fixed inflated layout. It inflates the view on the first createView
 * call and returns the same view afterwards. Its click handler, visibility hook and exposure hook
 * are all empty.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;

public class BannerLayoutItem extends BannerItem2 {
	@Override
	public View createView(Context context, AutoSwitchListener listener,
			boolean reuse) {
		this.context = context;
		
		// The reuse flag and listener are ignored; the cached itemView is returned whenever it
		// exists.
		if (itemView == null) {
			itemView = LayoutInflater.from(this.context).inflate(LayoutIds.banner_layout_item, null);
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		
		return itemView;
	}

	@Override
	public void onVisibilityChanged(boolean visible, boolean isNetAllowed) {
		
	}
	
	@Override
	public void reportExposure() {
		
	}
}
