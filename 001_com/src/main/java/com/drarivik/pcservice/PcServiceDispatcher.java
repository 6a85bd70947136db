/*
 * Routes calls between the app and the loaded plugin. JarLoader installs the plugin's ITransverter
 * through putTransverter(); until then, the methods that forward to it do nothing or return
 * UNINITIALIZED or -1. In the other direction, load results and connection changes are fanned out
 * to the ConnectCallback listeners kept in mCallback. Trust questions go to those same listeners
 * until one answers true. Event notifications iterate over a copy of the list, so a listener may
 * register or unregister while an event is being delivered.
 */
package com.drarivik.pcservice;

import android.util.Log;

import com.drarivik.pcservice.callback.ConnectCallback;
import com.drarivik.pcservice.callback.ConnectState;
import com.drarivik.pcservice.model.LoadState;
import com.drarivik.pcservice.callback.ResponseCallback;
import com.drarivik.pcservice.jar.PcServicePrefs;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class PcServiceDispatcher {
	private static final PcServiceDispatcher mInstance = new PcServiceDispatcher();
	
	/**
	 * Registered listeners; a Vector, so single adds, removes and index reads are synchronized.
	 */
	private final Vector<ConnectCallback> mCallback = new Vector<ConnectCallback>();
	/**
	 * Connection state sent as the previous state with the next event; null until the first
	 * onConnectStateChange.
	 */
	private ConnectState mLastConnectState;
	private ITransverter mTransverter;
	
	private PcServiceDispatcher() {
		
	}
	
	public static PcServiceDispatcher getInstance() {
		return mInstance;
	}
	
	/**
	 * 使传递过来的transverter生效
	 */
	protected static void putTransverter(ITransverter t) {
		getInstance().mTransverter = t;
	}
	
	/**
	 * 连接设备。jar未加载时返回UNINITIALIZED；transverter返回-1时由callback提供结果。
	 */
	public  ResultCode  connectDevice(String ip, String identity, ResponseCallback callback)
	{
		ResultCode connectState = ResultCode.UNINITIALIZED;
		if (mTransverter != null) {
			int ret = mTransverter.connectDevice(ip, identity);
			//返回-1时交由callback处理
			if (ret == -1 && callback != null) {
				ret = callback.getConnectResult(ip, identity);
			}
			// Example: the transverter returns -1 and the callback returns 0, so fromCode(0) is
			// used; with a null callback, -1 itself is converted.
			connectState = ResultCode.fromCode(ret);
		}
		return connectState;
	}
	
	public  void disconnectDevice() {
		if (mTransverter != null) {
			mTransverter.disconnectDevice();
		}
	}
	
	public  void setActiveDevice(String ip, String identity,
            String name) {
		if (mTransverter != null) {
			mTransverter.setActiveDevice(ip, identity, name);
		}
	}

  /**
   * Announces in the app the name of the device the phone is connected to over Wi-Fi ("" after a
   * disconnect).
   */
  public void broadcastDeviceName(String devName) {
    android.content.Context context = PcServiceApplication.getInstance();
    if (context != null) {
      // setPackage restricts delivery to receivers in this app's own package; the name travels in
      // the devName extra.
      context.sendBroadcast(new android.content.Intent("com.drarivik.pcservice.ACTION_DEVICE_NAME")
          .setPackage(context.getPackageName()).putExtra("devName", devName));
    }
  }

  public  void notifyPCInfo(JSONObject jsonObject) {
  }

	public  boolean notifyWifiConnection(JSONObject devInfo) {
    return false;
	}

  public  void notifyTrustInfoChanged(String devIdentity, boolean isTrust) {
    if (mTransverter != null) {
			mTransverter.notifyTrustInfoChanged(devIdentity, isTrust);
		}
  }

  public  void reportCleanResult(HashMap<String, String> statInfoMap) {
  }

	public  void reportSmsFunUseNum(int num) {
  }

	public int getJarVerCode() {
		// -1 signals that no plugin is loaded.
		return (mTransverter != null) ? mTransverter.getJarVerCode() : -1;
	}
	
  public  void registerCallback(ConnectCallback callback) {
    synchronized (mCallback) {
      // Null and already-registered listeners are ignored, so each listener is stored at most
      // once.
      if (callback != null && !mCallback.contains(callback)) {
        mCallback.add(callback);
        Log.d("PCService", "registerCallback size: " + mCallback.size());
      }
    }
  }
  
  public  void unregisterCallback(ConnectCallback callback) {
    synchronized (mCallback) {
      if (callback != null && mCallback.contains(callback)) {
        mCallback.remove(callback);
        Log.d("PCService", "unregisterCallback size: " + mCallback.size());
      }
    }
  }
  
  public void onLoadFinished(LoadState state) {
    Log.d("PCService", "onLoadFinished State : " + state);
    if (state == LoadState.LOADED_SUCCESS) {
      // JarLoader installs the transverter before calling this, so the saved version is the newly
      // loaded jar's.
      PcServicePrefs.saveJarFileVersion(getJarVerCode());
    }
    try {
      // The loop runs over a snapshot; an exception from one listener ends it, so later listeners
      // miss this event.
      final Vector<ConnectCallback> callbackList = new Vector<ConnectCallback>(mCallback);
      for (ConnectCallback cb : callbackList) {
        cb.onLoadStateChanged(state);
      }
    } catch (Exception e) {
      Log.d("PCService", "onJarStateChanged  error  = " + e.toString());
    }
  }
	
  public void onConnectStateChange(int connectType) {
    ConnectState connectState = mLastConnectState;
    // 0 and 1 map to USB_CONNECTED and 2 to WIFI_CONNECTED; any other code keeps the last state.
    // Example: last WIFI_CONNECTED and code 1 gives listeners (WIFI_CONNECTED, USB_CONNECTED).
    switch (connectType) {
    case 0:
    case 1:
      connectState = ConnectState.USB_CONNECTED;
      break;
    case 2:
      connectState = ConnectState.WIFI_CONNECTED;
      break;
    }
    try {
      final Vector<ConnectCallback> callbackList = new Vector<ConnectCallback>(mCallback);
      for (ConnectCallback cb : callbackList) {
        cb.onConnectStateChanged(mLastConnectState, connectState);
      }
    } catch (Exception e) {
      Log.d("PCService", "onConnectStateChanged  error  = " + e.toString());
    }
    // Stored after delivery, so listeners receive the state from before this event as preState.
    mLastConnectState = connectState;
  }

  /**
   * 判断是否是信任的
   */
  public boolean isTrustInfo(String devIdentity) {
    boolean result = false;
    try {
      // Reads the live list by index; returns false when no listener is registered, or when one
      // throws before any said true.
      for (int i = 0; i < mCallback.size(); i++) {
        final ConnectCallback connectCallback = mCallback.get(i);
        Log.d("PCService", "EventDispatcher isTrustInfo  hasNext : it.next() "
            + mCallback.size() + " devIdentity = " + devIdentity
            + "connectCallback " + connectCallback);
        result = connectCallback.isTrustInfo(devIdentity);
        // 只要其中一個返回true，就跳出循環，判定可信。
        if (result == true) {
          break;
        }
      }
    } catch (Exception e) {
      Log.d("PCService", "EventDispatcher isTrustInfo Iterator hasNext  error  = "
          + e.toString());
    }
    return result;
  }

  /**
   * 设置信任关系
   */
  public boolean setTrustInfo(JSONObject jsonObj) {
    boolean result = false;
    try {
      // Same first-true rule as isTrustInfo; a null jsonObj throws on toString() once a listener
      // exists, and the result stays false.
      for (int i = 0; i < mCallback.size(); i++) {
        final ConnectCallback connectCallback = mCallback.get(i);
        Log.d("PCService", "EventDispatcher setTrustInfo jsonObj : "
            + jsonObj.toString());
        result = connectCallback.setTrustInfo(jsonObj);
        // 只要其中一個處理成功，就跳出循環。
        if (result == true) {
          break;
        }
      }
    } catch (Exception e) {
      Log.d("PCService", "onJarStateChanged  error  = " + e.toString());
    }
    return result;
  }
}
