/*
 * Vertical ScrollView that declines to intercept drags that are mostly sideways, which leaves
 * horizontal gestures to child views. It also shows no fading edge.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView
{
  private final String TAG = CustomScrollView.class.getSimpleName();
  /**
   * Last pointer position. It is reset on each down and updated on each move, so every move is
   * compared with the previous move rather than with the gesture start.
   */
  private float lastX;
  private float lastY;

  public CustomScrollView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    setFadingEdgeLength(0);
  }

  public CustomScrollView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    setFadingEdgeLength(0);
  }

  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
  {
    if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
    {
      this.lastX = paramMotionEvent.getX();
      this.lastY = paramMotionEvent.getY();
    }
    if (paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE)
    {
      float f1 = paramMotionEvent.getX();
      float f2 = paramMotionEvent.getY();
      // Example: a move from (100,200) to (130,210) gives dx 30 and dy 10, so the event is not
      // intercepted.
      float f3 = f1 - this.lastX;
      float f4 = f2 - this.lastY;
      this.lastX = f1;
      this.lastY = f2;
      // Horizontal moves are left to the children.
      if (Math.abs(f3) > Math.abs(f4))
        return false;
    }
    // Down events and moves that are more vertical than horizontal fall through to normal
    // ScrollView interception.
    return super.onInterceptTouchEvent(paramMotionEvent);
  }
}
