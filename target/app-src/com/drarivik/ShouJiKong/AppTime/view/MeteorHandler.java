package com.drarivik.ShouJiKong.AppTime.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MeteorHandler extends Handler 
{
    public MeteorHandler(MeteorShowerView paramMeteorShowerView,
			Looper looper) 
    {
    	super(looper);
    	view = paramMeteorShowerView;    	 
	}

	final MeteorShowerView view;

	public void handleMessage(Message msg) 
    {
      super.handleMessage(msg);
      switch (msg.what) 
      {      
          case 0:
          {  
          	  for (int i = 0; i < view.meteorCount; i++) 
              {
            	  // Each tick moves a meteor 3 px left and sets y so that x + y stays at startX +
            	  // startY, a 45° slide down and left. Starting from (100, 0), ten ticks give (70,
            	  // 30).
            	  view.meteors[i].x = view.meteors[i].x - 3f;
            	  view.meteors[i].y = -view.meteors[i].x + view.meteors[i].startY + view.meteors[i].startX;
              	
            	  // Once 40 px past the left or bottom edge, a meteor is replaced by one with x in
            	  // [w/2, 1.5w) and y in [-h/2, h/2).
            	  if (view.meteors[i].x < -40 || view.meteors[i].y-40 > view.viewHeight ) 
            	  {
            		  view.meteors[i] = new Meteor(view,(float)( Math.random() * view.getMeasuredWidth() + view.getMeasuredWidth()/2),(float)( Math.random() * view.getMeasuredHeight() - view.getMeasuredHeight()/2));
            	  }              
              }
              
              view.invalidate();
              // Clearing pending ticks first keeps only one loop running.
              view.animHandler.removeMessages(0);
              if (view.running) {
            	  view.animHandler.sendEmptyMessageDelayed(0, 20L);
              }
          }
      }
        
    }
}
