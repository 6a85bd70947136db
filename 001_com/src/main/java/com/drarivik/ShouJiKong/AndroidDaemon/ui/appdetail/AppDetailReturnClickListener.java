/*
 * Returns the detail screen's current app bean to its caller when the return control is clicked.
 * The bean goes into the activity's own launch intent, that intent is set as the result with
 * RESULT_OK, and the activity is then closed through UiInstance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

class AppDetailReturnClickListener
  implements View.OnClickListener
{
  final AppDetailActivity activity;

  AppDetailReturnClickListener(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    // Reuses the launching intent so the caller keeps its extras and also gets the bean under
    // "appbean".
    Intent localIntent = this.activity.getIntent();
    Bundle localBundle = new Bundle();
    localBundle.putSerializable("appbean", this.activity.currentListBean);
    localIntent.putExtras(localBundle);
    // The result has to be set before the activity finishes, because it is delivered when the
    // activity finishes.
    this.activity.setResult(Activity.RESULT_OK, localIntent);
    UiInstance.getInstance().finishActivity(1, this.activity);
  }
}
