/*
 * Shows a three-tab bar above a ViewPager and keeps the two in step in both directions. A tab
 * click moves the pager to the position stored in the tab's tag. A page selection checks the
 * matching tab, tells the adapter which page is selected, and reports a tab statistics event. The
 * constructor builds the pager adapter once, using the current index. init hides the pager and
 * bindView shows it again once the bar is inflated, so bindView is expected to follow init.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.cache.ImageCacheHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.TabController;
import com.drarivik.stat.report.StatReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理3个tab的展示 and tabview的切换
 */
public class GameTabsFragment extends TabController
{
  protected GameTabPagerAdapter pagerAdapter = null;
  private List<CheckedTextView> tabViews = new ArrayList();

  /**
   * The tag is the pager position that bindView stores, from 0 to 2. Clicking the tab that is
   * already current does nothing. Otherwise setCurrentItem makes the pager fire onPageSelected,
   * which updates the checked tab.
   */
  private View.OnClickListener tabClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View paramAnonymousView) { int i = ((Integer)paramAnonymousView.getTag()).intValue();

      if ((GameTabsFragment.this.viewPager == null) || (GameTabsFragment.this.viewPager.getCurrentItem() == i))
        return;

      GameTabsFragment.this.viewPager.setCurrentItem(i);
    }
  };

  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrollStateChanged(int paramAnonymousInt)
    {
    }

    @Override
    public void onPageScrolled(int paramAnonymousInt1, float paramAnonymousFloat, int paramAnonymousInt2)
    {
    }

    // Sending swipes through selectTab keeps the checked tab in step with pages changed by a
    // swipe, not only those changed by a click.
    @Override
    public void onPageSelected(int paramAnonymousInt) {
      GameTabsFragment.this.selectTab(paramAnonymousInt);
    }
  };

  public GameTabsFragment(ViewPager paramViewPager, FragmentActivity paramFragmentActivity) {
    super(paramFragmentActivity, paramViewPager);
    // Set before initPager because the adapter constructor receives getCurrentIndex().
    // reportStatistics also uses it as the view key for cancelling and releasing.
    this.currentIndex = 34;
    initPager();
  }

  public void initPager() {
    // The adapter and listener are attached only once, even if initPager is called again.
    if (this.pagerAdapter != null)
      return;

    this.pagerAdapter = new GameTabPagerAdapter(this.activity.getSupportFragmentManager(), this.viewPager.getId(), getCurrentIndex());
    this.viewPager.setAdapter(this.pagerAdapter);
    // With the limit equal to the page count, every page stays alive off screen. For example, 3
    // pages give a limit of 3, so no page is destroyed when the user switches tabs.
    this.viewPager.setOffscreenPageLimit(this.pagerAdapter.getCount());
    this.viewPager.setOnPageChangeListener(this.pageChangeListener);
  }

  @Override
  public void bindView(LinearLayout paramLinearLayout) {
    // Removing the old children first means a repeated bindView replaces the bar instead of adding
    // a second one.
    if (paramLinearLayout.getChildCount() > 0) {
      paramLinearLayout.removeAllViews();
    }
    LayoutInflater.from(this.activity).inflate(LayoutIds.game_tab_bar, paramLinearLayout, true);
    View localView1 = paramLinearLayout.findViewById(IdRes.game_tab_first);
    localView1.setTag(Integer.valueOf(0));
    localView1.setOnClickListener(this.tabClickListener);
    View localView2 = paramLinearLayout.findViewById(IdRes.game_tab_second);
    localView2.setTag(Integer.valueOf(1));
    localView2.setOnClickListener(this.tabClickListener);
    View localView3 = paramLinearLayout.findViewById(IdRes.game_tab_third);
    localView3.setTag(Integer.valueOf(2));
    localView3.setOnClickListener(this.tabClickListener);

    // The tabViews index must equal the pager position, so the text views are added in the same
    // first, second, third order as the tags 0, 1, 2.
    this.tabViews.clear();
    this.tabViews.add((CheckedTextView)paramLinearLayout.findViewById(IdRes.game_tab_first_text));
    this.tabViews.add((CheckedTextView)paramLinearLayout.findViewById(IdRes.game_tab_second_text));
    this.tabViews.add((CheckedTextView)paramLinearLayout.findViewById(IdRes.game_tab_third_text));

    // Checks the tab for whatever page is already current, then shows the pager that init hid (0
    // is View.VISIBLE).
    selectTab(this.viewPager.getCurrentItem());
    this.viewPager.setVisibility(0);
  }

  @Override
  public void init()
  {
    // 8 is View.GONE. The pager stays hidden until bindView has built the tab bar.
    this.viewPager.setVisibility(8);
    FaceImageManager.getInstance().cancelPendingRequests();
  }

  @Override
  public void onShow()
  {
    reportStatistics();
  }

  /**
   * Reports nothing. It cancels pending app and image requests and releases cached images, all
   * keyed by the current index.
   */
  public void reportStatistics()
  {
    AppRequestManager.getInstance().cancelByView(getCurrentIndex());
    ImageLoader.getInstance().cancelRequests(getCurrentIndex());
    ImageCacheHelper.releaseByView(getCurrentIndex());
  }

  final void selectTab(int paramInt) {
    // Positions outside the bound tabs are ignored. Before bindView, tabViews is empty, so even
    // position 0 is skipped and the adapter is not told.
    if (paramInt < this.tabViews.size()) {
      this.pagerAdapter.selectPage(paramInt);
      for (CheckedTextView localCheckedTextView : this.tabViews) {
        localCheckedTextView.setChecked(false);
      }
      this.tabViews.get(paramInt).setChecked(true);

      reportTab(paramInt);
    }
  }

  private void reportTab(int paramInt) {
    // Positions 0, 1 and 2 map to areas 2000, 2100 and 2200, and any other position sends no
    // event. The tab name is "2_", the section title, "_" and the tab title joined together.
    if (paramInt == 0)
      reportEvent("2_" + getStringById(StringRes.game_section) + "_" + getStringById(StringRes.game_tab_first_title), 2000);
    else if (paramInt == 1)
      reportEvent("2_" + getStringById(StringRes.game_section) + "_" + getStringById(StringRes.game_tab_second_title), 2100);
    else if (paramInt == 2)
      reportEvent("2_" + getStringById(StringRes.game_section) + "_" + getStringById(StringRes.game_tab_third_title), 2200);
  }

  private void reportEvent(String paramString, int paramInt)
  {
    // Only tabname and area change between calls. Every other field is sent as the same constant
    // each time.
    Bundle localBundle = new Bundle();
    localBundle.putString("tabname", paramString);
    localBundle.putInt("softid", 0);
    localBundle.putInt("area", paramInt);
    localBundle.putString("apppage", "n");
    localBundle.putString("content1", "n");
    localBundle.putString("content2", "n");
    localBundle.putInt("site", 0);
    localBundle.putInt("action", 1);
    StatReporter.report(localBundle);
  }

  @Override
  public boolean onKeyEvent(KeyEvent paramKeyEvent)
  {
    // Returning false leaves every key event unconsumed, so the caller goes on handling it.
    return false;
  }
}
