/*
 * Shows icons delivered asynchronously from the cache, accepting one only when its id matches
 * expectedId, so results for an item the view no longer shows are dropped. Drawing errors are
 * logged instead of propagated.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

public class AppIconImageView extends ImageView {

    private final String logTag = AppIconImageView.class.getSimpleName();

    /**
     * Zero until setExpectedId is called; applyImage shows an image only for the id stored here.
     */
    private int expectedId = 0;

    public AppIconImageView(Context context) {
        super(context);
    }

    public AppIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppIconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public int getExpectedId() {
		return expectedId;
	}

	public void setExpectedId(int expectedId) {
		this.expectedId = expectedId;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Logger.e(logTag, "ondraw:" + e.getLocalizedMessage());
        }
    }
    
    /**
     * Synchronized so the id check and showOnImageView run as one step per view; a null cbitmap is
     * ignored without logging.
     */
    public synchronized void applyImage(int id, CachedBitmap cbitmap, int number){
    	if (cbitmap != null) {
            if (this.expectedId == id) {
                if (cbitmap != null && !cbitmap.isRecycled()) {
                    Logger.debug(logTag, "set image success:" + id
                            + "id:" + expectedId);
                    cbitmap.showOnImageView(this, number);
                } else {
                    Logger.debug(logTag, "set image fail:" + id
                            + "id:" + expectedId);
                }
            } else {
                Logger.debug(logTag, "set image fail:" + id
                        + "id:" + expectedId);
            }
        }
    }

	
}
