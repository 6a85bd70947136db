/*
 * Receives a request's outcome tagged with its action and view ids: one final response, and
 * progress reports that use the four state constants with step and total counts.
 */
package com.drarivik.ShouJiKongService.upgrade;

import com.drarivik.common.net.Response;

public interface HttpDataListener {
   
    public void onResult(int actionId, int viewId, Response response);
    
    public static final int STATE_START = 0;
    public static final int STATE_SEND_IN_PROGRESS = 1;
    public static final int STATE_RECV_IN_PROGRESS = 2;
    public static final int STATE_FINISH = 3;
    public void onStateChange(int actionId, int viewId, 
            int state, long step, long total);
    
}
