/*
 * Display states that KImageView's onDraw reads to choose which overlay to paint.
 */
package com.drarivik.ShouJiKongService.widget;

public enum KImageViewState {
    IDLE,DOING,DONE,ERROR
}
