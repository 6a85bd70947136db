/*
 * Singleton listener that, once registered with ScreenBroadcastReceiver, syncs and then refreshes
 * the cloud config each time the screen turns on, so later reads such as PromoManager's see
 * updated values. getInstance keeps the Context from its first call and ignores later ones.
 * register and unregister add and remove this same instance, so both must be called on the object
 * returned by getInstance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.promo;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ScreenBroadcastReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ScreenBroadcastReceiver.ScreenEventType;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ScreenEventListener;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigManager;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigSync;

public class ScreenListener implements ScreenEventListener {

    private static ScreenListener instance = null;
    private Context context = null;
    
    // 单例模式
    public static synchronized ScreenListener getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenListener(context);
        }
        
        return instance;
    }
    
    private ScreenListener(Context context) {
        this.context = context;
    }
    
    // 注册屏幕事件
    public void register() {
        ScreenBroadcastReceiver.addScreenEventListener(this);
    }
    
    // 卸载屏幕事件
    public void unregister() {
        ScreenBroadcastReceiver.removeScreenEventListener(this);
    }
    
    @Override
    public void onScreenEvent(ScreenEventType type) {
		// Events other than screen-on are ignored.
		if(type == ScreenEventType.Screen_On) {
			DeepCloudConfigSync.getInstance().sync();
			DeepCloudConfigManager.getInstance().refresh();
		}
    }
}
