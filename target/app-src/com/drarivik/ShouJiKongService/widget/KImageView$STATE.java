package com.drarivik.ShouJiKongService.widget;

/**
 * DONE is the only state drawn without the dark mask, and ERROR adds the error icon.
 */
public enum KImageView$STATE {
    IDLE,DOING,DONE,ERROR
}
