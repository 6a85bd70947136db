package com.drarivik.common.broadcast;

/**
 * 网络变化回调接口
 *
 */
public interface NetworkChangeListener {
	/**
	 * 网络变化时的回调，type为当前的网络状态
	 * @param type 	0：无法获取
					1：移动网络（GPRS、EDGE、UMTS、1xRTT）
					2：其它移动网络
					3：WIFI
					4：其它或未连接
	 */
    public void NetworkChangeNotify(int type);
}
