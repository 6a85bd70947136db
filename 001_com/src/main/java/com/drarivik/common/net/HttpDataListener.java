package com.drarivik.common.net;

public interface HttpDataListener {

	/**
	 *
	 * @param stateid 当前状态
	 * @param sequenceid  序号
	 * @param lengh
	 * @param count
	 */
	void onStateChange(int stateid, int sequenceid, long lengh, long count);

	/**
	 * HTTP请求返回
	 *
	 * @param sequenceid 序号
	 * @param reslt 请求回结果
	 */
	void onResult(int sequenceid, Response reslt);
}
