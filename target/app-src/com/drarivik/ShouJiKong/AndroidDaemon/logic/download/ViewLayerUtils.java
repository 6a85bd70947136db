package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

/**
 * Reflection lets this class load on platforms before API 11, where these View methods do not
 * exist.
 */
public class ViewLayerUtils {
  // 硬件加速时切换为软件层 (layer type 1)
  public static void enableHardwareLayer(View view)
  {
    // Only hardware-accelerated views are changed. Any reflection failure is swallowed and leaves
    // the view as it was.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      try
      {
        boolean isHwAccelerated = (Boolean)View.class.getMethod("isHardwareAccelerated", new Class[0]).invoke(view, new Object[0]);
        if (isHwAccelerated)
          View.class.getMethod("setLayerType", new Class[]{Integer.TYPE, Paint.class}).invoke(view, new Object[]{Integer.valueOf(1), null});
      }
      catch (Exception e)
      {
      }
  }

  /**
   * Returns false below API 11 or if the reflective call fails.
   */
  public static boolean isViewHardwareAccelerated(View view)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      try
      {
        return (Boolean)View.class.getMethod("isHardwareAccelerated", new Class[0]).invoke(view, new Object[0]);
      }
      catch (Exception e)
      {
      }
    return false;
  }
}
