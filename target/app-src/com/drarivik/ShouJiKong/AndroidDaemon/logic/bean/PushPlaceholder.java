package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * Has no fields or methods; PushMessage declares a field of this type.
 */
public class PushPlaceholder {
}
