package com.drarivik.pcservice.model;

/**
 * 加载状态\进度
 */
public enum LoadState {
    /** 未加载 */
    UNLOAD,
    /** 加载中 */
    LOADING,
    /** 加载成功 */
    LOADED_SUCCESS,
    /** 加载失败 */
    LOADED_FAILED;
}
