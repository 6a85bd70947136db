/*
 * A small tile for one topic: a title and an image loaded through ImageLoader with
 * TopicIconCallback. The stored position serves as the request id for both the load and
 * applyImage, so setPosition should be called before bind. On a mobile network with image display
 * disabled, a no-image placeholder is shown.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TopicBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;

public class TopicItem extends LinearLayout {

	private AppIconImageViewNew iconView;
    private TextView titleText;
	private Context context;
	/**
	 * Passed to the loader and callback as the request id; -1 until setPosition is called.
	 */
	private int position = -1;
	
    public TopicItem(Context context, AttributeSet attrs) {
        super(context, attrs);   
        initViews();
    }
    
    public TopicItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
    
    public void setPosition(int position){
    	this.position = position;
    }
    
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.h_rank_item, this);
        iconView = (AppIconImageViewNew) findViewById(IdRes.icon);
        titleText = (TextView)findViewById(IdRes.title);
    }
    
    public void bind(TopicBean topic, Boolean selected) {
    	loadIcon(iconView, BitmapUtils.pickTopicImageUrl(topic), topic, selected);
    	// Topics never show a badge, whatever the icon held before.
    	iconView.setBadgeType(-1);
    	
    	Logger.log("test", " type:" + topic.type + " positon:" + topic.position);
    	
    	final String title = topic.tagName;
    	// A null title leaves the previous text in place.
    	if (title != null) {
    		// Titles longer than 12 characters keep their first 8 plus "...", so a 15-character
    		// title becomes 8 characters and "...". Titles of 9 to 12 characters are shown whole.
    		final String str = title.length() > 12 ? (title.substring(0,8) + "...") : title;
    		titleText.setText(str);
    	}
    }
    
    /**
     * Unlike the app row, a false fling flag does not skip the load here; it is handed to the
     * loader as is. A cache miss shows the default icon until the callback applies the image.
     */
    private void loadIcon(AppIconImageViewNew iv, String url, TopicBean topic, boolean fling) {
		if(!AppConfig.isImgDisplayEnabled() && NetworkUtils.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)){
			iv.setIconResource(DrawableRes.icon_no_image);
		} else{
			iv.setImageId(topic.getId());
			TopicIconCallback iconCallback = new TopicIconCallback(this, iv, topic, position);
			CachedBitmap iconBmp = ImageLoader.getInstance().loadImageByNumber(position, url, topic.getId(), 1, iconCallback, fling);
			if (iconBmp != null) {
				iv.applyImage(topic.getId(), iconBmp, position);
			} else {
				iv.setIconResource(DrawableRes.icon_default);
			}
		}
    }

}
