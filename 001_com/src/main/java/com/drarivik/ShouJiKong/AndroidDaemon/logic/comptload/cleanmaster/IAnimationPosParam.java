package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster;

import android.graphics.Bitmap;

/**
 * Start position, size and picture of a "fly to downloads" animation.
 */
public interface IAnimationPosParam {
    int getFromX();

    void setFromX(int fromX);

    int getFromY();

    void setFromY(int fromY);

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    Bitmap getBitmap();

    void setBitmap(Bitmap bitmap);

    Object realObj();
}
