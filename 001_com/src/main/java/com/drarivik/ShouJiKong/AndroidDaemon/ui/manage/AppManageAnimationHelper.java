/*
 * Collapses an app header as an ObservableScrollView scrolls. The icon, info and action areas fade
 * and move up while the header shrinks; once the header is fully collapsed they are hidden, and a
 * tab bar and a fade area slide and fade in. bindViews must run first, then setup once the header
 * has been measured, because the height, threshold and base margins it records drive every later
 * step. onScrollChanged applies the effect for each scroll offset, and scrollToEdge snaps a
 * partial collapse to fully open or fully collapsed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.view.ObservableScrollView;
import com.nineoldandroids.view.ViewHelper;

public class AppManageAnimationHelper {

	private View headerView = null;
	private View iconView = null;//图标区域
	private View actionView = null;//hide
	private View infoView = null;
	private View tabView = null;//下拉时候的选项卡区域
	private View fadeView = null;
	private View hintView = null;

	private float iconBaseMargin = 0.0f;
	private float infoBaseMargin = 0.0f;

	private int headerHeight = 0;
	private int scrollThreshold = 0;

	private boolean tabHidden = false;

	enum ScrollOrientation {
		SCROLL_ORIENTATION_NONE,
		SCROLL_ORIENTATION_UP,//向上滚动
		SCROLL_ORIENTATION_DOWN,//向下滚动
	}

	public void bindViews(View root) {
		actionView = root.findViewById(IdRes.action_area);
		infoView = root.findViewById(IdRes.info_area);
		headerView = root.findViewById(IdRes.header_area);
		iconView = root.findViewById(IdRes.icon_area);
		tabView = root.findViewById(IdRes.tab_area);
		fadeView = root.findViewById(IdRes.fade_area);
		hintView = root.findViewById(IdRes.hint_area);
	}

	public final int getHeaderHeight() {
		return headerHeight;
	}

	public final int getScrollThreshold() {
		return scrollThreshold;
	}

	/**
	 * Must run after layout, because it reads the header's measured height; with a height of 0
	 * every threshold would be computed from nothing.
	 */
	public void setup() {
		//总高度
		setHeaderHeight(headerView.getMeasuredHeight());
		computeThresholds();
		//记录信息区域 iconView 的边距
		readMargins();
		
	}

	/**
	 * tabHidden is reset on every call. It is set only when the scroll is past the collapse point
	 * while the tab bar is still GONE, and in that case the fully collapsed state is applied at
	 * once.
	 */
	public void onScrollChanged(ObservableScrollView scrollView, int left, int top, int oldl, int oldt) {
		tabHidden = false;

		//头部还未收起到临界点
		if (isPastThreshold(top)) {
			//计算滚动进度 alpha
			applyScrollProgress(top);
			//根据滚动距离计算 margin 和 header 高度
			applyOffsets(top);
		} //否则，如果标签tab已经处于隐藏状态(被动更改了未滚动y)
		else if (View.GONE == tabView.getVisibility()) {
			tabHidden = true;
			
			applyScrollProgress(getMaxScroll());
			applyOffsets(getMaxScroll());
		}
	}

	/**
	 * Acts only while the scroll is short of the collapse point, and scrollView must be an
	 * ObservableScrollView because it is cast for the smooth scroll. With no direction it goes to
	 * the nearer end: with a maximum of 234, a scroll of 117 or more collapses and anything less
	 * reopens. An upward scroll collapses and a downward scroll reopens.
	 */
	public void scrollToEdge(View scrollView, ScrollOrientation orientation) {
		//头部还未完全收起
		if (getMaxScroll() > scrollView.getScrollY()) {
			int target = 0;

			switch (orientation) {
			case SCROLL_ORIENTATION_NONE: {
				//如果当前滚动y大于目标位置的一半
				if (scrollView.getScrollY() >= getMaxScroll() / 2) {
					//滚动到底部
					target = getMaxScroll();
				}
			}
				break;
			case SCROLL_ORIENTATION_UP: {
				//滚动到底部
				target = getMaxScroll();
			}
				break;
			case SCROLL_ORIENTATION_DOWN: {
				target = 0;
			}
				break;
			}

			((ObservableScrollView) scrollView).smoothScrollTo(0, target);
		}
	}

	//滚动到底部..
	public final void scrollToCollapsed(ObservableScrollView scrollView) {
		if (scrollView != null) {
			scrollView.scrollTo(0, getMaxScroll());
		}
	}

	public final boolean isTabHidden() {
		return tabHidden;
	}

	private void setHeaderHeight(int height) {
		this.headerHeight = height;
	}

	/**
	 * For example, a 400 px header and a 100 px tab give (400-100)/2+16 = 166, so the header
	 * collapses over 234 px of scroll.
	 */
	private void computeThresholds() {
		//获取tab view 高度
		int tabHeight = (int) (headerView.getResources().getDimension(DimenRes.tab_height));
		//[ 整体高度-标签高度]/2 + 16
		scrollThreshold = ((headerHeight - tabHeight) / 2) + (16);
	}

	//header 剩余高度是否仍大于临界值
	final private boolean isPastThreshold(int scrollY) {
		// True while the header still has more than scrollThreshold pixels left, which means while
		// scrollY is below getMaxScroll().
		return headerHeight - scrollY > scrollThreshold;
	}
	
	//最大滚动位置
	final private int getMaxScroll() {
		return headerHeight - scrollThreshold;
	}

	private void readMargins() {
		//信息区域上边距
		infoBaseMargin = ((RelativeLayout.LayoutParams) infoView.getLayoutParams()).topMargin;
		//图标区域上边距
		iconBaseMargin = ((RelativeLayout.LayoutParams) iconView.getLayoutParams()).topMargin;
	}

	/**
	 * Maps the scroll offset to a value that falls from 1 at top 0 to 0 at getMaxScroll(); for
	 * example, top 117 out of 234 gives 0.5.
	 */
	private void applyScrollProgress(int top) {
		//透明度比例滚动进度
		float verticalScrollProgress = (float) (top * 1.0 / getMaxScroll());

		//透明度顺序增加
		verticalScrollProgress = 1 - verticalScrollProgress;

		setAlphas(verticalScrollProgress);
		toggleViews(verticalScrollProgress);
	}


	/**
	 * The hint shows only at exactly 1, that is, when nothing has been scrolled.
	 */
	private void setAlphas(float value) {
		//前面headview的三个主要区域 ，顺序设置透明度，滚动完图标与信息才完全隐藏
		ViewHelper.setAlpha(iconView, value);
		ViewHelper.setAlpha(infoView, value);
		ViewHelper.setAlpha(actionView, value);
		//未滚动时才显示提示内容
		if (value == 1) {
			ViewHelper.setAlpha(hintView, 1.0f);
		} else {
			ViewHelper.setAlpha(hintView, 0.0f);
		}
	}

	/**
	 * A value of 0 or below is the collapsed state: the header areas are hidden and the tab and
	 * fade areas are shown and animated in, again on every such call. Any other value restores the
	 * header areas and hides the tab bar.
	 */
	private void toggleViews(float value) {
		//已经滚动了界面//已经完全滑上去了
		if (value <= 0) {
			//整个信息区域在顶部者不需要显示了
			setIconVisibility(View.GONE);
			//显示下面的标签栏区域
			setTabVisibility(View.VISIBLE);
			//启动[渐现+移动]
			startEntryAnimations();
		} else {
			setIconVisibility(View.VISIBLE);
			setTabVisibility(View.GONE);
			clearAnimations();
		}
	}

	private void startEntryAnimations() {
		animateFadeIn();
		animateTabIn();
	}

	private void animateTabIn() {

		//水平平移
		TranslateAnimation transAnim = new TranslateAnimation( (float)(headerView.getWidth()/ 2.0) - tabView.getWidth(), 0, 0, 0);
		transAnim.setDuration(200);

		//渐现
		AlphaAnimation anim2 = new AlphaAnimation(0.0f, 1.0f);
		anim2.setDuration(500);
		AnimationSet transitionAnimation = new AnimationSet(true);
		transitionAnimation.addAnimation(transAnim);
		transitionAnimation.addAnimation(anim2);

		tabView.startAnimation(transitionAnimation);
	}

	//信息区域渐现
	private void animateFadeIn() {
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(1000);
		fadeView.startAnimation(anim);
	}

	//清除动画效果
	private void clearAnimations() {
		fadeView.clearAnimation();
		tabView.clearAnimation();
	}

	//控制下方标签显示
	private void setTabVisibility(int visible) {
		tabView.setVisibility(visible);
		fadeView.setVisibility(visible);
	}

	//控制图标区域显示
	private void setIconVisibility(int visible) {
		iconView.setVisibility(visible);
		infoView.setVisibility(visible);
		actionView.setVisibility(visible);
	}

	/**
	 * The header loses one pixel of height per scrolled pixel, the icon area rises by top/5 and
	 * the info area by top/10, both measured from the margins stored in setup. For example, top
	 * 117 lifts the icon by 23.4 px and the info by 11.7 px before each new margin is truncated to
	 * an int.
	 */
	private void applyOffsets(int top) {
		applyIconMargin(top);
		applyInfoMargin(top);
		applyHeaderHeight(top);
	}

	private void applyHeaderHeight(int top) {
		ViewGroup.LayoutParams params = headerView.getLayoutParams();
		params.height = headerHeight - top;
		headerView.setLayoutParams(params);
	}

	//滚动同步修改上边距
	private void applyInfoMargin(int top) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoView.getLayoutParams();
		
		//上边距偏移
		double rate = top / 10.0;
		//基础边距
		float margin = this.infoBaseMargin;
		
		//计算新的上边距
		params.topMargin = (int) (margin - rate);
		//perform
		infoView.setLayoutParams(params);
	}

	//图标区域图标边距
	private void applyIconMargin(int top) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
		
		double rate = top / 5.0;
		float margin = this.iconBaseMargin;
		params.topMargin = (int) (margin - rate);
		iconView.setLayoutParams(params);
	}

}
