/*
 * Opens a topic page for the extra item whose ExtraItemBean is stored as the clicked view's tag,
 * then reports the click through sendTabShow.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ExtraItemBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicPageParams;

class ExtraItemClickListener
  implements View.OnClickListener
{
  final AppDetailActivity activity;

  ExtraItemClickListener(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    // The view's tag must hold an ExtraItemBean; anything else fails the cast.
    ExtraItemBean localExtraItemBean = (ExtraItemBean)paramView.getTag();
    // The bean is stamped with the current app's package name before it is handed to the page.
    localExtraItemBean.setPkname(this.activity.currentListBean.getPkname());
    TopicPageParams localTopicPageParams = new TopicPageParams();
    localTopicPageParams.setAppId(this.activity.currentListBean.getId());
    localTopicPageParams.setTopicId(localExtraItemBean.getId());
    // Tab id 209 matches the 209 passed to sendTabShow below, which reports the item's id as a
    // string.
    localTopicPageParams.setTabId(209);
    localTopicPageParams.setFromType(6);
    localTopicPageParams.setExtraItem(localExtraItemBean);
    UiInstance.getInstance().openPage(7, 1, localTopicPageParams, this.activity.mMapPath, this.activity);
    this.activity.sendTabShow("n", 209, 0, String.valueOf(localExtraItemBean.getId()), "n", "n", 0, 2);
  }
}
