/*
 * Handles the delayed message sent by SearchActivity.showInputMethod. For code 5 it makes the
 * search box focusable, focuses it and opens the soft keyboard; other codes are ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

class ShowKeyboardMessageHandler
  implements MessageHandler
{
  final SearchActivity activity;

  ShowKeyboardMessageHandler(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 5:
      // Does nothing when the activity's box field is null.
      if (this.activity.inputEditText != null)
      {
        this.activity.inputEditText.setFocusable(true);
        this.activity.inputEditText.requestFocus();
        BasicActivity.showInputMethod(this.activity, this.activity.inputEditText);
      }
      break;
    default:
      break;
    }
  }
}
