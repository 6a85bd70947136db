package com.drarivik.transfer.transfer.global.bean;

/**
 * Result of a single operation on an item.
 */
public enum OperationStatus {
    UNDO, //等待操作
    DONE, //处理完成
    FAILED //操作失败
}
