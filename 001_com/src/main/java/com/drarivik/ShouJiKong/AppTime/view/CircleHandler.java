/*
 * Runs the circle animation loop. Each message 0 advances the arc angles, redraws, and reschedules
 * itself 20 ms later while the view's running flag stays set.
 */
package com.drarivik.ShouJiKong.AppTime.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CircleHandler extends Handler 
{
    public CircleHandler(MutilCircleView view, Looper looper) 
    {
    	super(looper);
    	this.view = view;
	}

	final MutilCircleView view;

	public void handleMessage(Message msg) 
    {
      super.handleMessage(msg);
      switch (msg.what) 
      {      
          case 0:
          {  
                view.advanceAnimation(); 
                view.invalidate();
                // Clearing queued ticks first keeps a single loop alive.
                view.animHandler.removeMessages(0);
                if (view.running) {
                  view.animHandler.sendEmptyMessageDelayed(0, 20);
                }
          }
      }
        
    }
    
    
}
