package com.drarivik.ShouJiKong.AndroidDaemon.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

/**
 * Inflates its ViewStub the first time it is shown, not at construction. A click on the panel
 * calls the retry listener; the settings button opens system settings.
 */
public class RetryView implements View.OnClickListener{
    private ImageView iconView = null;
    private TextView tipsView = null;
    private TextView settingsButton = null;
    private RetryViewType type = RetryViewType.NoNetwork;
    private Handler handler = null;
    private RetryCallback listener = null;
	
    private ViewStub stub = null;
	View contentView;
	private Context context;
	
    public RetryView(ViewStub stub) {
		context = stub.getContext();
		this.stub = stub;
	}
    
    /**
     * Kept as a single instance so that hide() can cancel a delayed show with removeCallbacks.
     */
    private Runnable showRunnable = new Runnable() {
		
		@Override
		public void run() {
			makeVisible();
		}
	};

	public void show(RetryViewType type) {
	    showDelayed(type, 0);
    }
	
	/**
	 * A time of zero or less shows the panel at once. A larger value shows it after that many
	 * milliseconds.
	 */
	public void showDelayed(RetryViewType type, long time){
		if (stub != null) {
			inflateStub();
		}
        // Icon, tips and button visibility are rebuilt only when the type differs from the stored
        // one.
        boolean needUpdate = this.type != type;
        this.type = type;
        if (needUpdate) {
            updateContent();
        }
        
        if(time <= 0){
        	makeVisible();
        }else{
        	postShow(time);
        }
	}
	
	private void postShow(long time){
		if(handler == null){
			// Created on the first delayed show and bound to the Looper of the calling thread.
			handler = new Handler();
		}
		handler.postDelayed(showRunnable, time);
	}

    private void makeVisible(){
    	contentView.setVisibility(View.VISIBLE);
    }
    
    private void updateContent() {
        int imageId = type.getImageDrawableId();
        iconView.setBackgroundResource(imageId);
        settingsButton.setVisibility(
                (type == RetryViewType.NoNetwork) ? View.VISIBLE : View.GONE);
        tipsView.setText(type.getTipsId());
    }

    public void hide() {
    	// Until the stub is inflated there is no content view, so hide does nothing.
    	if(stub == null){
    		if(handler != null){
    			handler.removeCallbacks(showRunnable);
    		}
    		contentView.setVisibility(View.GONE);
    	}
    }

    public void setRetryListener(RetryCallback listener) {
        this.listener = listener;
    }

    private void inflateStub() {
    	contentView = stub.inflate();
    	// A ViewStub can be inflated only once; a null stub marks inflation as done.
    	stub = null;
    	
        settingsButton = (TextView) contentView.findViewById(IdRes.retry_settings_button);
        settingsButton.setOnClickListener(this);
        
        RelativeLayout root = (RelativeLayout) contentView.findViewById(IdRes.retry_layout);
        root.setOnClickListener(this);
        
        iconView = (ImageView) contentView.findViewById(IdRes.retry_image);
        tipsView = (TextView) contentView.findViewById(IdRes.retry_tips);
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == IdRes.retry_settings_button){
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			context.startActivity(intent);
		}else if(v.getId() == IdRes.retry_layout){
			if(listener != null){
				listener.onRetry();
			}
		}
	}

	public enum RetryViewType {
		NoNetwork{
	        @Override
	        public int getImageDrawableId() {
	            return DrawableRes.retry_no_network;
	        }

	        @Override
	        public int getTipsId() {
	        	return StringRes.retry_no_network_tips;
	        }
		}, 
		NoData{
	        @Override
	        public int getImageDrawableId() {
	            return DrawableRes.retry_no_data;
	        }

	        @Override
	        public int getTipsId() {
				return StringRes.retry_no_data_tips;
			}
		};

	    public abstract int getImageDrawableId();
	    public abstract int getTipsId();
	}
}
