package com.drarivik.pcservice.model;

import org.json.JSONObject;

/**
 * 连接服务的回调
 */
public interface PcServiceCallback {

    /**
     * 连接状态变化
     * @param oldState
     * @param newState
     */
    void onStateChanged(ConnectionState oldState, ConnectionState newState);

    /**
     * 加载依赖的jar通知
     */
    void onLoadStateChanged(LoadState failed);

    // 需要返回值的
    boolean isTrustInfo(String devId);   // 是否信任的
    /**
     * The implementation reads devIdentity, devName, devMac, devCategory and devModel, and
     * optionally from.
     */
    boolean setTrustInfo(JSONObject json);  // 保存托管信息
}
