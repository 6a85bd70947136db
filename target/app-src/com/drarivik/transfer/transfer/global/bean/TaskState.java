package com.drarivik.transfer.transfer.global.bean;

/**
 * Lifecycle of a task. ERROR is separate from DONE.
 */
public enum TaskState {
    IDLE, //未开始
    DOING, //正在进行
    DONE //已完成
    , ERROR
}
