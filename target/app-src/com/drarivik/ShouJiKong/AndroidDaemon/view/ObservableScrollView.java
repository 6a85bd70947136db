package com.drarivik.ShouJiKong.AndroidDaemon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that forwards every scroll change to a single observer.
 */
public class ObservableScrollView extends ScrollView  {
    private ScrollListener scrollObserver = null;
	public ObservableScrollView(Context context) {
		super(context);
	}
	public ObservableScrollView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollObserver != null) {
            scrollObserver.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
    
    /**
     * Only one observer is held. Passing null stops notifications.
     */
    public void setScrollObserver(ScrollListener scrollObserver) {
        this.scrollObserver = scrollObserver;
    }

}
