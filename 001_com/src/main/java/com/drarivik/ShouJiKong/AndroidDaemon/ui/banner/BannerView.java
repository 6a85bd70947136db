/*
 * Shows a banner area whose content comes from a request answered through resultCallback. The
 * callback fills the banner list and a tag list of up to four entries. Wide screens feed the
 * banners to a looping gallery with page indicators. Screens 320 wide or less rotate them one at a
 * time through a view switcher driven by showNext. createView builds a new view tree on every call
 * and submits the request, and destroy cancels it and drops views and context. Fields such as
 * items, currentIndex, running and animating are shared between the request callback, touch
 * handlers and posted runnables.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.applist.AppMsgFactory;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicPageParams;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.report.StatReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BannerView {

    /**
     * Banner entries from key 1 of the response, with null or unshowable entries removed; every
     * index into it is reduced modulo its size before use.
     */
    List<BannerItem2> items = Collections.synchronizedList(new ArrayList<BannerItem2>());

    /**
     * Tag entries from key 2 of the response, capped at four, each rendered as one
     * BannerTagItemView below the banner.
     */
    List<BannerItem> tags = Collections.synchronizedList(new ArrayList<BannerItem>());

    /**
     * Drawable ids of the tag backgrounds; refreshTags reads entry i for tag i, and because tags
     * holds at most four entries, the index stays within the four ids.
     */
    private List<Integer> tagBackgrounds = Collections
            .synchronizedList(new ArrayList<Integer>());

    /**
     * -1 until the first showNext, which increments it to 0. The gallery selection listener stores
     * raw gallery positions here, which can be very large, so readers reduce it modulo the item
     * count.
     */
    int currentIndex = -1;

    Context context = null;

    /**
     * Created lazily and shown in the switcher when there are no banner items.
     */
    private BannerLayoutItem fallbackView = null;

    private ViewSwitcher switcher = null;

    GalleryFlow gallery = null;

    BannerAdapter adapter = null;

    private LinearLayout rootLayout = null;

    LinearLayout indicatorLayout = null;

    private LinearLayout tagLayout = null;
    /**
     * 是否在进行透明度动画
     */
    boolean animating = false;

    PathTracker referrer = null;

    BannerRefreshListener refreshListener = null;

    private AutoSwitchListener switchListener = null;

    /**
     * Set by startAutoSwitch and cleared by stopAutoSwitch; a later result restarts gallery
     * scrolling when it is still set.
     */
    boolean running = false;

    /**
     * Set by destroy and cleared by createView; results that arrive while it is set are ignored.
     */
    boolean destroyed = false;

    /**
     * Y of the last ACTION_DOWN on the gallery, read by the item click handler for share banners.
     */
    float touchY;

    /**
     * Passed to the adapter, the tag views and each item's setPosition; the adapter copies it in
     * createView, so a later setTabIndex does not reach an adapter that already exists.
     */
    private int tabIndex = -1;

    private ResultCallback resultCallback = new ResultCallback() {

        @Override
        public void onStateChange(int viewType, int packageId, int state,
                long curLen, long totalLen) {
        }

        @Override
        public void onResult(int viewType, int packageId, Response arg2) {
            // Stops a late response from rebuilding views after destroy has released them.
            if (destroyed) {
                return;
            }
            // Returns only when the response both failed and carries no data. Past this point the
            // old items are released and cleared, so a later return leaves the banner list empty.
            if (arg2.getResponseCode() != Response.ResponseCode.Succeed && arg2.getData() == null) {
                return;
            }
            if (!items.isEmpty()) {
                releaseItems();
                items.clear();
            }
            Object obj = arg2.getData();

            List<BannerItem2> bannerItems = new ArrayList<BannerItem2>();
            // handle two sub type banner data
            SparseArray<?> banners = null;
            // The data is expected as a SparseArray with banners under key 1 and tags under key 2;
            // any other type ends handling here.
            if (obj instanceof SparseArray<?>) {
                banners = (SparseArray<?>) obj;
            }
            if (banners == null) {
                return;
            }
            // Banner
            bannerItems = (List<BannerItem2>) banners.get(1);
            // A missing or empty banner list ends handling before tags are read, so tags are only
            // refreshed when banners exist.
            if (bannerItems == null || bannerItems.size() <= 0) {
                return;
            }
            // 设置referrer
            for (BannerItem2 item : bannerItems) {
                if (item == null) {
                    continue;
                }
                item.setRequest(referrer);
            }
            items.addAll(bannerItems);
            // 删除不能显示的对象
            removeEmptyItems();

            // Narrow screens reset the rotation so the next showNext starts again at item 0.
            if (isSmallScreen()) {
                // 较小屏的，不需要滚动和刷新指示器
                currentIndex = -1;
            } else {
                // 刷新指示器
                refreshIndicators();
                // The adapter exists only after createView on a wide screen; without it, only the
                // indicators are refreshed.
                if (null != adapter) {
                    adapter.setItems(items);
                    gallery.setItemCount(items.size());
                    // Restarts scrolling with an immediate first scroll if auto switch was
                    // requested before the data arrived.
                    if (running) {
                        startAutoSwitch(true);
                    }
                    // Selects a virtual position near the middle that maps to item 0. With 5
                    // items: 1073741823 % 5 = 3, so the selection is 1073741820, and 1073741820 %
                    // 5 = 0, leaving about a billion steps in each direction.
                    if (items.size() > 0) {
                        // 从中间位置开始，以便左右循环滚动
                        gallery.setSelection(Integer.MAX_VALUE / 2
                                - (Integer.MAX_VALUE / 2) % items.size());
                    }
                }
            }

            // TAG
            List<BannerItem> tagsData = (List<BannerItem>) banners.get(2);
            // An absent or empty tag list keeps the previous tags; at most the first four are
            // used, one per background drawable.
            if (tagsData != null && tagsData.size() != 0) {
                tags.clear();
                for (int i = 0; i < Math.min(4, tagsData.size()); i++)
                    tags.add(tagsData.get(i));
                refreshTags();
            }
            // The first banner is shown and the listener notified only when at least one showable
            // item remains.
            if (!items.isEmpty()) {
                notifyReady();
            }
        }
    };

    public void setTabIndex(int index) {
        tabIndex = index;
    }

    /**
     * Sends the same message as createView, but through executeSync; either way the answer arrives
     * in resultCallback.
     */
    public void requestBanners() {
        AppRequestManager.getInstance().executeSync(
                AppMsgFactory.createMessage(11, 46,
                        buildRequestParams()), resultCallback);
    }

    /**
     * The request carries only a version parameter of 1.
     */
    private HashMap<String, Object> buildRequestParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("version", 1);
        return params;
    }

    public void setReferrer(PathTracker referrer) {
        this.referrer = referrer;
    }

    /**
     * Collects first and removes afterwards, because removing from the list inside its own
     * for-each loop would throw ConcurrentModificationException.
     */
    final void removeEmptyItems() {
        List<BannerItem2> itemsToRemove = new ArrayList<BannerItem2>();
        for (BannerItem2 item : items) {
            if (item == null || !item.canShow()) {
                itemsToRemove.add(item);
            }
        }
        if (!itemsToRemove.isEmpty()) {
            items.removeAll(itemsToRemove);
        }
    }

    /**
     * Rebuilds every tag view from scratch. Backgrounds are ensured first, even when there is no
     * layout or context yet, in which case nothing is drawn. Tag positions passed to bind are
     * 1-based.
     */
    protected void refreshTags() {
        initTagBackgrounds();
        if (tagLayout == null || context == null)
            return;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) context.getResources().getDimension(
                DimenRes.banner_tag_layout_margin_horizontal);
        int topMargin = (int) context.getResources().getDimension(
                DimenRes.banner_tag_layout_margin_top);
        int bottomMargin = (int) context.getResources().getDimension(
                DimenRes.banner_tag_layout_margin_bottom);
        params.topMargin = topMargin;
        params.bottomMargin = bottomMargin;
        params.leftMargin = margin;
        params.rightMargin = margin;
        tagLayout.setLayoutParams(params);
        tagLayout.removeAllViews();
        int count = tags.size();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < count; i++) {
            final BannerItem tag = tags.get(i);
            BannerTagItemView child = (BannerTagItemView) inflater.inflate(
                    LayoutIds.banner_tag_item, null);
            child.bind(tag, tabIndex, i + 1);
            // i is below four because tags holds at most four entries, matching the four
            // backgrounds.
            child.setBackgroundResource(tagBackgrounds.get(i));
            child.setOnClickListener(tagClickListener);
            int tagMargin = (int) context.getResources().getDimension(
                    DimenRes.banner_tag_margin);
            int height = (int) context.getResources().getDimension(
                    DimenRes.banner_tag_height);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, height);
            layoutParams.weight = 1;
            layoutParams.leftMargin = tagMargin;
            layoutParams.rightMargin = tagMargin;
            tagLayout.addView(child, layoutParams);
        }
    }

    private void initTagBackgrounds() {
        // Refills only when the list does not already hold four entries. Recreates the list
        // once destroy() has set it to null.
        if (tagBackgrounds == null)
            tagBackgrounds = Collections.synchronizedList(new ArrayList<Integer>());
        if (tagBackgrounds.size() == 4)
            return;
        tagBackgrounds.clear();
        tagBackgrounds.add(DrawableRes.banner_tag_bg_1);
        tagBackgrounds.add(DrawableRes.banner_tag_bg_2);
        tagBackgrounds.add(DrawableRes.banner_tag_bg_3);
        tagBackgrounds.add(DrawableRes.banner_tag_bg_4);
    }

    /**
     * 此方法可能会被重复调用，但是调用时所有剩余引用会先都释放
     */
    public View createView(Context context) {
        // 切换context需要重新创建视图
        this.context = context;
        destroyed = false;
        // clearViewRefs nulls rootLayout, so the branch below runs on every call and builds a
        // fresh switcher or gallery for the new context; the old tree is only dropped, not
        // detached.
        clearViewRefs();
        if (rootLayout == null) {
            rootLayout = new LinearLayout(context);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rootLayout.setLayoutParams(param);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            // The choice between switcher and gallery is made once per createView from the current
            // screen width.
            if (isSmallScreen()) {
                // 较小屏，广告显示在ViewSwitcher中
                if (null == switcher) {
                    switcher = new ViewSwitcher(context);
                    // Switcher处理自动切换
                    createSwitchListener();
                    // 在动画时屏蔽所有touch事件
                    switcher.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning true consumes the event, so touches are blocked only while
                            // a fade is running.
                            return animating;
                        }
                    });
                }

                // A view that still has a parent cannot be added to another group, so any existing
                // parent is removed first.
                detachFromParent(switcher);
                rootLayout.addView(switcher);
            } else {
                // After the normal layout, the indicator row is centred horizontally and its
                // bottom edge is placed banner_indicator_bottom_margin pixels below the frame's
                // top value. For example, frame width 720 and row width 100 give left 310 and
                // right 410.
                FrameLayout galleryLayout = new FrameLayout(context) {
                    @Override
                    protected void onLayout(boolean changed, int left,
                            int top, int right, int bottom) {
                        super.onLayout(changed, left, top, right, bottom);
                        if(indicatorLayout != null) {
                            int indicatorLeft = (right - left - indicatorLayout.getWidth())/2;
                            int indicatorRight = (right - left - indicatorLayout.getWidth())/2 + indicatorLayout.getWidth();
                            int indicatorTop = BannerView.this.context.getResources().getDimensionPixelSize(DimenRes.banner_indicator_bottom_margin) + top- indicatorLayout.getHeight();
                            int indicatorBottom = indicatorLayout.getHeight() + indicatorTop;
                            indicatorLayout.layout(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom);
                        }
                    }
                };
                LayoutParams galleryLayoutParams = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                galleryLayout.setLayoutParams(galleryLayoutParams);
                galleryLayout.requestFocus();
                // 较大屏，广告显示为Gallery视图
                // 初始化Gallery，采用无限循环广告的算法
                gallery = new GalleryFlow(context);
                gallery.setSpacing(0);
                gallery.setSoundEffectsEnabled(false);
                gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // position is the virtual gallery position, so it is reduced modulo the
                        // item count; for example, 1073741825 with 3 items selects item 2.
                        if (items != null && items.size() > 0) {
                            final BannerItem2 item = items.get(position
                                    % items.size());
                            if (item == null) {
                                return;
                            }
                            // For share banners, a tap whose down-event Y lies below the
                            // background image's bottom calls onDetach; any other tap calls
                            // onRecycle.
                            if (item instanceof ShareBannerItem) {
                                // 用分享的背景Image的bottom，
                                // 比较touchY，判断点击是否在背景图片内
                                final ImageView imageView = (ImageView) view
                                        .findViewById(IdRes.share_banner_bg);
                                final int bottom = imageView.getBottom();
                                if (bottom < touchY) {
                                    item.onDetach();
                                } else {
                                    item.onRecycle();
                                }
                            } else {
                                item.onRecycle();
                            }
                        }
                    }
                });
                // A press stops auto scrolling and records its Y, and release or cancel restarts
                // it without an immediate first scroll. Returning false leaves scrolling and
                // clicks to the gallery.
                gallery.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            startAutoSwitch(false);
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                            touchY = event.getY();
                            stopAutoSwitch();
                        }
                        return false;
                    }
                });

                // Must come after the gallery is created, because it installs a listener on it.
                registerPageListener();
                adapter = new BannerAdapter(context, tabIndex);

                FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                gallery.setAdapter(adapter);
                // Stores the raw virtual position, which is why other readers of currentIndex
                // apply a modulo.
                gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        currentIndex = position;
                        if (null != adapter) {
                            adapter.notifyItemSelected(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                galleryLayout.addView(gallery, param2);
                // Added with centred gravity, but its final position is set by the frame's
                // onLayout override above.
                indicatorLayout = new LinearLayout(context);
                indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
                FrameLayout.LayoutParams param3 = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                param3.gravity = Gravity.CENTER_HORIZONTAL;
                galleryLayout.addView(indicatorLayout, param3);
                rootLayout.addView(galleryLayout);
            }

            // The tag row is created for both screen sizes and sits below the banner.
            tagLayout = new LinearLayout(context);
            tagLayout.setGravity(Gravity.CENTER);
            tagLayout.setOrientation(LinearLayout.HORIZONTAL);
            rootLayout.addView(tagLayout);
        }
        // Each createView sends a new request; results flow back through resultCallback, which is
        // ignored once destroy has run.
        AppRequestManager.getInstance().submitMessageAsync(
                AppMsgFactory.createMessage(11, 46,
                        buildRequestParams()), resultCallback);
        return rootLayout;
    }

    /**
     * Leaves adapter, tagLayout and fallbackView untouched; createView replaces the first two on
     * wide screens.
     */
    private void clearViewRefs() {
        if (null != gallery) {
            gallery = null;
        }
        if (null != rootLayout) {
            rootLayout = null;
        }
        if (null != switcher) {
            switcher = null;
        }
        if (null != indicatorLayout) {
            indicatorLayout = null;
        }
    }

    /**
     * Rebuilds only when the dot count differs from the item count. With 0 or 1 items the old dots
     * are removed and none are added. The first dot is marked current, matching the middle
     * selection, which maps to item 0.
     */
    final void refreshIndicators() {
        if (indicatorLayout == null) {
            return;
        }
        if (indicatorLayout.getChildCount() == items.size()) {
            return;
        }
        indicatorLayout.removeAllViews();
        ImageView[] ivList = new ImageView[items.size()];

        if (items == null || items.size() <= 1) {
            return;
        }

        int padding_left = context.getResources().getDimensionPixelOffset(
                DimenRes.banner_indicator_padding_left);
        int padding_bottom = context.getResources().getDimensionPixelOffset(
                DimenRes.banner_indicator_padding_bottom);
        for (int i = 0; i < items.size(); i++) {
            ivList[i] = new ImageView(context);
            ivList[i].setPadding(padding_left, 0, 0, padding_bottom);
            if (i == 0) {
                ivList[i].setImageResource(DrawableRes.ic_pageindicator_current);
            } else {
                ivList[i].setImageResource(DrawableRes.ic_pageindicator_default);
            }
            indicatorLayout.addView(ivList[i]);
        }
    }

    /**
     * On each page change the matching dot is marked current: page % count, with count taken from
     * the adapter or 6 when it reports none. For example, page 7 with 3 items marks dot 1. Nothing
     * changes when there is one item or fewer.
     */
    private void registerPageListener() {
        gallery.setSelectionListener(new OnBannerPageListener() {

            @Override
            public void onPageChanged(int page) {
                if (null != adapter && items.size() > 1) {
                    final int count = adapter.getItemCount();
                    final int position = page % (count <= 0 ? 6 : count);

                    if (indicatorLayout != null) {
                        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                            if (i == position) {
                                ((ImageView) indicatorLayout.getChildAt(i))
                                        .setImageResource(DrawableRes.ic_pageindicator_current);
                            } else {
                                ((ImageView) indicatorLayout.getChildAt(i))
                                        .setImageResource(DrawableRes.ic_pageindicator_default);
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * running is set even when there is no gallery or only one item, so a result that arrives
     * later still restarts scrolling.
     */
    public void startAutoSwitch(boolean startImmediately) {
        running = true;
        if (null != gallery && items.size() > 1) {
            gallery.setAutoScrollEnabled(true);
            gallery.setFirstScroll(startImmediately);
            gallery.startAutoScroll();
        }
    }

    /**
     * Clears running first, so a result arriving afterwards does not restart scrolling.
     */
    public void stopAutoSwitch() {
        running = false;
        if (null != gallery) {
            gallery.setAutoScrollEnabled(false);
            gallery.setFirstScroll(false);
            gallery.stopAutoScroll();
        }
    }

    /**
     * Reuses one fallback layout item, giving it the current switch listener so the fallback view
     * can also request the next banner.
     */
    private View createFallbackView(Context context) {
        if (null == fallbackView) {
            fallbackView = new BannerLayoutItem();
        }
        // 兜底视图使用当前的切换监听器
        return fallbackView.createView(context, this.switchListener, true);
    }

    /**
     * Runs through ActionDispatcher's post instead of inline. It shows the first banner without
     * animation, then notifies the refresh listener.
     */
    final void notifyReady() {
        // 采用异步中转
        ActionDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                BannerView.this.showNext(false);
                if (null != BannerView.this.refreshListener) {
                    BannerView.this.refreshListener.onRefresh();
                }
            }
        });
    }

    /**
     * Content requires items plus at least one child in whichever container matches the screen
     * size.
     */
    public boolean hasContent() {
        if (isSmallScreen()) {
            return items.size() > 0 && null != switcher
                    && switcher.getChildCount() > 0;
        } else {
            return items.size() > 0 && null != gallery && gallery.getCount() > 0;
        }
    }

    public synchronized void showNext(boolean animation) {
        // 需要保持动画过程中不触发下一次动画，所以animating为True时，防止动画被打断
        if (context == null || (animating && animation)) {
            return;
        }
        // 如果未初始化
        if (switcher == null) {
            // switcher is only created on narrow screens, so on wide screens this method returns
            // here.
            return;
        }

        // Advances from -1 to 0 on the first call; updateSwitcherView wraps the index into range.
        currentIndex += 1;
        updateSwitcherView();
        // Fades only when an old and a new view are both present. On the first show the switcher
        // has one child and switches without animation.
        if (switcher.getChildCount() > 1 && animation) {
            animating = true;
            this.switcher.setInAnimation(context, android.R.anim.fade_in);
            this.switcher.setOutAnimation(context, android.R.anim.fade_out);
            switcher.getInAnimation().setDuration(300);
            // Only the in-animation carries the listener, so animating clears when the incoming
            // view finishes fading in.
            switcher.getInAnimation().setAnimationListener(animationListener);
            switcher.getOutAnimation().setDuration(300);
        } else {
            animating = false;
            this.switcher.setInAnimation(null);
            this.switcher.setOutAnimation(null);
        }
        switcher.showNext();
    }

    /**
     * Trims the switcher to its current view, then appends the next one, so it never holds more
     * than two children. With 4 items and currentIndex 0, items 1 and 3 are told they are visible
     * and item 2 reports exposure; with 2 items, both neighbours are item 1.
     */
    private void updateSwitcherView() {
        // 只保留当前的view
        if (switcher.getChildCount() > 1) {
            View currentView = switcher.getCurrentView();
            switcher.removeAllViews();
            switcher.addView(currentView);
        }
        if (items.isEmpty()) {
            View fallbackView = createFallbackView(context);
            switcher.addView(detachFromParent(fallbackView));
        } else {
            // 轮转索引对数量取模
            currentIndex %= items.size();
            // currentIndex was wrapped just above; for example, 5 with 3 items becomes 2.
            BannerItem2 currentItem = items.get(currentIndex);
            currentItem.setPosition(tabIndex);
            View view = currentItem.createView(context, switchListener, true);
            // With a single banner, the banner_token_icon view is hidden.
            if (items.size() == 1) {
                // 如果只有一个banner，隐藏token图标
                View tokenIcon = view.findViewById(IdRes.banner_token_icon);
                tokenIcon.setVisibility(View.GONE);
            }
            switcher.addView(detachFromParent(view));
        }
        // 前一个和后一个为即将显示的广告
        final int count = items.size();
        final int lastPosition = count - 1;
        final int nextPosition = (currentIndex + 1 > lastPosition) ? 0
                : currentIndex + 1;
        final int prevPosition = (currentIndex - 1 >= 0) ? currentIndex - 1
                : lastPosition;
        // Network availability is checked once and passed to both neighbours.
        final boolean needNetwork = NetworkUtils.isNetworkAvailable(context);
        for (int i = 0; i < count; i++) {
            // 除当前正在显示的之外，
            // 即将显示的广告通知可见，其余的上报曝光
            final BannerItem2 item = items.get(i);
            if (item == null || i == currentIndex) {
                continue;
            }
            if ((i == prevPosition) || (i == nextPosition)) {
                item.onVisibilityChanged(true, needNetwork);
            } else {
                item.reportExposure();
            }
        }
    }

    /**
     * Returns the same view so calls can be nested inside addView.
     */
    private View detachFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        return view;
    }

    /**
     * Cancels the pending request for the same message pair, then releases item views.
     * stopAutoSwitch runs before the gallery is nulled so its scrolling is stopped first. Once
     * context is null, showNext and refreshTags do nothing until createView is called again; tags,
     * tagLayout and fallbackView are kept.
     */
    public void destroy() {
        destroyed = true;
        AppRequestManager.getInstance().cancelByViewAndAction(11, 46);
        releaseItems();
        items.clear();

        refreshListener = null;
        switchListener = null;
        switcher = null;
        rootLayout = null;
        // initTagBackgrounds recreates this list when refreshTags runs again.
        tagBackgrounds = null;
        stopAutoSwitch();
        if (null != gallery) {
            gallery.setItemCount(0);
            gallery.setAdapter(null);
            gallery = null;

        }
        if (null != adapter) {
            adapter.clearItems();
            adapter = null;
        }
        indicatorLayout = null;
        animating = false;
        context = null;
    }

    /**
     * Skipped before the first shown banner. The index is wrapped first because it may hold a raw
     * gallery position. The current item is then re-bound, and each tag view reloads its icon.
     */
    public void resume() {
        if (!items.isEmpty() && currentIndex >= 0) {
            // 根据当前的轮转索引，获取当前item对象并且调用onBindView
            currentIndex %= items.size();
            BannerItem2 item = items.get(currentIndex);
            item.onBindView();
        }
        // 刷新tag icon
        if (tagLayout != null) {
            final int childCount = tagLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View childAt = tagLayout.getChildAt(i);
                if (childAt == null
                        || !(childAt instanceof BannerTagItemView)) {
                    continue;
                }
                ((BannerTagItemView) childAt).refreshIcon();
            }
        }
    }

    /**
     * Clears the animation flag so the next animated showNext is not blocked, then resumes.
     */
    public void restart() {
        animating = false;
        resume();
    }

    /**
     * Runs before items.clear() in both callers, so each old item drops its view before it leaves
     * the list.
     */
    final void releaseItems() {
        for (BannerItem2 item : items) {
            item.clearView();
        }
    }

    public void setRefreshListener(BannerRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Called only from the narrow-screen branch of createView. Items and the fallback view receive
     * this listener in createView and call onSwitch to advance the rotation; destroy nulls it.
     */
    public void createSwitchListener() {
        switchListener = new AutoSwitchListener() {
            @Override
            public void onSwitch(boolean animation) {
                showNext(animation);
            }
        };
    }

    /**
     * Attached only to the switcher's in-animation, in showNext.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
        }
    };

    /**
     * The threshold of 320 is compared against UiUtil.getScreenWidth(), and it decides both the
     * view structure and how results are applied.
     */
    public static boolean isSmallScreen() {
        return UiUtil.getScreenWidth() <= 320;
    }

    /**
     * Every field is fixed except apppage, which carries the clicked tag's page name.
     */
    private void reportClick(final String pageName) {
        final Bundle bundle = new Bundle();
        bundle.putString("tabname", "n");
        bundle.putInt("softid", 0);
        bundle.putInt("area", 1003);
        bundle.putString("apppage", pageName);
        bundle.putString("content1", "n");
        bundle.putString("content2", "n");
        bundle.putInt("site", 1);
        bundle.putInt("action", 34);
        StatReporter.report(bundle);
    }

    /**
     * tag的点击事件
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cast holds because refreshTags attaches this listener only to BannerTagItemView
            // children.
            final BannerTagItemView tagView = (BannerTagItemView) v;
            final BannerItem item = tagView.getItem();
            TopicPageParams bundle = new TopicPageParams();
            bundle.setTopicId(item.getTopicId());
            bundle.setPageName(item.getPageName());
            bundle.setPosition(1000);
            bundle.setSource(5);
            // Topic 184 is dispatched with action 40 and every other topic with action 7. Both
            // casts require context to be an Activity.
            if (item.getTopicId() == 184) {
                ActionDispatcher.getInstance().dispatch(
                        40, 1,
                        bundle, referrer, (Activity) context);
            } else {
                ActionDispatcher.getInstance().dispatch(
                        7, 1, bundle,
                        referrer, (Activity) context);
            }
            // 上报点击事件
            reportClick(item.getPageName());
        }
    };

}
