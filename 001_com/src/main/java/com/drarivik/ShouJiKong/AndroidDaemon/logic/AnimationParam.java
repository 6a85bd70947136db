/*
 * Holds where a flying image starts, how large it is and which bitmap it shows, all exposed
 * through the IAnimationPosParam getters and setters. Both constructors and setPosition store the
 * given y minus half the height, so fromY is the top edge when y is a vertical center; for y = 500
 * and height = 80, fromY is 460.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;

public class AnimationParam implements IAnimationPosParam{
    public int fromX = 0;
    public int fromY = 0;
    public int width = 0;
    public int height = 0;
    public Bitmap bitmap = null;

    public AnimationParam(int x, int y, int width, int height, Drawable imageDrawable){
        fromX = x;
        // Integer division rounds odd heights down: height 81 subtracts 40.
        this.fromY = y-height/2;
        this.width = width;
        this.height = height;
        // Leaves bitmap null unless the drawable is a BitmapDrawable holding a non-null bitmap.
        setDrawable(imageDrawable);
    }
    public AnimationParam(int x, int y, int width, int height, Bitmap bitmap){
        fromX = x;
        this.fromY = y-height/2;
        this.width = width;
        this.height = height;
        // Stores what BitmapUtils.copyBitmap returns, not the argument; setBitmap, by contrast,
        // stores its argument directly.
        this.bitmap = BitmapUtils.copyBitmap(bitmap);
    }

    public void setPosition(int x, int y){
        fromX = x;
        // Uses the current height, so if the height also changes, call setHeight first or the
        // offset is taken from the old height.
        this.fromY =y-height/2;
    }

    public void setDrawable(Drawable imageDrawable){
        // A null or non-bitmap drawable leaves the current bitmap unchanged.
        if(imageDrawable == null)return;
        if(imageDrawable instanceof BitmapDrawable){
            Bitmap b = ((BitmapDrawable)imageDrawable).getBitmap();
            if(b != null){
                bitmap = BitmapUtils.copyBitmap(b);
            }
        }
    }

    @Override
    public int getFromX() {
        return fromX;
    }

    @Override
    public void setFromX(int fromX) {
        this.fromX = fromX;
    }

    @Override
    public int getFromY() {
        return fromY;
    }

    @Override
    public void setFromY(int fromY) {
        // Stores the value as given, without the half-height offset that the constructors and
        // setPosition apply.
        this.fromY = fromY;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Object realObj() {
        // Returns this instance itself.
        return this;
    }
}
