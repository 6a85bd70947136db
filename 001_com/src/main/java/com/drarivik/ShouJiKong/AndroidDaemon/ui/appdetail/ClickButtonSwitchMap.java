/*
 * Maps the ordinal of each ClickButton constant to a fixed case number (left 1, cancel 2, right
 * 3), so a switch can use stable numbers even if the enum order changes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil.ClickButton;

class ClickButtonSwitchMap
{
  /**
   * The array is sized from values(), so any constant not set below keeps the value 0.
   */
  static final int[] $SwitchMap$com$drarivik$ShouJiKong$AndroidDaemon$Common$DialogUtil$ClickButton = new int[ClickButton.values().length];

  static
  {
    // If a constant is missing at run time, NoSuchFieldError is thrown; catching it leaves that
    // slot at 0 and lets the other entries still load.
    try
    {
      $SwitchMap$com$drarivik$ShouJiKong$AndroidDaemon$Common$DialogUtil$ClickButton[ClickButton.left.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$drarivik$ShouJiKong$AndroidDaemon$Common$DialogUtil$ClickButton[ClickButton.cancel.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$drarivik$ShouJiKong$AndroidDaemon$Common$DialogUtil$ClickButton[ClickButton.right.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
