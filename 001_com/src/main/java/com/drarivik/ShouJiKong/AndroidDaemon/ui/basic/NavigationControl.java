/*
 * Lays its children side by side as full-size pages and lets the user swipe between them. A drag
 * is detected in onInterceptTouchEvent once movement passes the touch slop. During the drag,
 * onTouchEvent moves targetScrollX and computeScroll eases the real scroll toward it. On release,
 * velocity and position pick a page, animateToPage starts a Scroller animation and records
 * pendingPage, and computeScroll commits that page to currentPage when the animation ends. Drawing
 * caches are turned on for the pages involved while moving and off again afterwards.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

public class NavigationControl extends ViewGroup {

    /**
     * Resting state: no drag is in progress and touches pass through to the children.
     */
    private static final int TOUCH_STATE_REST = 0;
    /**
     * Set by onInterceptTouchEvent once a drag is recognised; computeScroll follows targetScrollX
     * only in this state.
     */
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Marks pendingPage as empty, meaning no page animation is waiting to be committed.
     */
    private static final int INVALID_SCREEN = -1;

    
    //子view的最小速度为400
    private static final int SNAP_VELOCITY = 400;           

    private Scroller scroller;
    private VelocityTracker velocityTracker;

    /**
     * 当前页的索引
     */
    private int currentPage;

    private int touchState = TOUCH_STATE_REST;

    /**
     * Forces the first layout to scroll to currentPage, even when the layout has not changed.
     */
    private boolean needsScrollToCurrent = true;
    
    /**
     * Last finger position, recorded at ACTION_DOWN and moved forward as the drag proceeds; deltas
     * are measured from it.
     */
    private float lastTouchX;
    private float lastTouchY;
    private int touchSlop;



    // For smooth scrolling
    private float targetScrollX;
    /**
     * Time in seconds of the last change to targetScrollX. computeScroll uses it to scale how far
     * the page eases toward targetScrollX, the drag target scroll position.
     */
    private float lastScrollTime;
    /**
     * Page chosen by animateToPage, held here until computeScroll sees the Scroller finish and
     * copies it into currentPage.
     */
    private int pendingPage = INVALID_SCREEN;
    /**
     * Worked value: ln(0.6) is about -0.51, so this is about -0.031. After a 16 ms frame,
     * exp(0.016 / flingDecay) equals 0.6.
     */
    private static final float flingDecay = (float)(0.016 / Math.log(0.60000002384185791D));             //一个负数

    /**
     * True from ACTION_DOWN until a drag starts or the gesture ends; when a drag starts, the
     * children's long press is cancelled once.
     */
    private boolean pendingLongPress;

    private OnIndexChangeListener listener;
    private int maxFlingVelocity;
    /**
     * Horizontal gap added after each visible child in onLayout.
     */
    private int pageSpacing = 0;

    // 0 = intercept when either direction exceeds the touch slop
    // 1 = intercept only when x exceeds the touch slop and y does not
    private int interceptMode = 1;

    public NavigationControl(Context context) {
        super(context);
        initialize();
    }

    public NavigationControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public NavigationControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Sets up the Scroller with the ease-out-back interpolator and reads the platform touch slop
     * and maximum fling velocity for this display.
     */
    private void initialize() {
        // 初始化成员变量
        // 绑定成员变量scroller并给他赋予一种特别的插值器EaseOutBackInterpolator调用了Scroller的构造函数
        Context context = getContext();
        scroller = new Scroller(context, new EaseOutBackInterpolator());
        currentPage = 0;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());

        touchSlop = configuration.getScaledTouchSlop();                         //认为是用户在滑动的最小距离
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();      //用户在屏幕上滑动的最大速度
    }

    /**
     * 水平依次排列子view
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each visible child is placed at the running left edge, and gone children take no space.
        // For example, two 480 px children with no spacing get left edges 0 and 480.
        int childLeft = 0;
        final int count = getChildCount();      //view块的个数
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);       //获取子view
            if (child.getVisibility() != View.GONE) {       //子view是可见的
                final int childWidth = child.getMeasuredWidth();        //子view获取测量的宽度
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth + pageSpacing;      //childLeft 就是子view要放置的位置
                
            }
        }
        // Needs currentPage to be a valid child index whenever there is at least one child.
        if (needsScrollToCurrent || changed) {               //needsScrollToCurrent 和changed两个量用来确保，是子view的布局在改变，进行滑动
            if (count > 0) {
                scrollTo(getChildAt(currentPage).getLeft(), 0);
            }
            needsScrollToCurrent = false;
        }
    }

    //测量模型view的宽和高
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with this view's own specs, so every page is as large as the
        // control.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0, size = getChildCount(); i < size; ++i) {
            final View v = getChildAt(i);
            v.measure(widthMeasureSpec, heightMeasureSpec);     //直接使用父view的测量模式和测量大小（widthMeasureSpec和heightMeasureSpec）作为自己的测量模式和测量大小
            
        }
    }

    /**
     * 消费处理触屏事件
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // 速度计的初始化
        addVelocitySample(event);

        // Every event is added to the velocity tracker before this switch, so ACTION_UP can read a
        // fling speed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        // 按下屏幕瞬间
        case MotionEvent.ACTION_DOWN:
            if (!scroller.isFinished()) {
                // abortAnimation()停止滑动。
                scroller.abortAnimation();
            }

            lastTouchX = event.getX();
            // The state can already be scrolling here when onInterceptTouchEvent caught a running
            // animation; the current page and its neighbours are then cached for the drag.
            if (touchState == TOUCH_STATE_SCROLLING) {
                enableChildCacheRange(currentPage - 1, currentPage + 1);
            }
            break;
        // 离开屏幕瞬间
        case MotionEvent.ACTION_UP:
            // 滑动
            if (touchState == TOUCH_STATE_SCROLLING) {
                // 计算速度
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is computed in pixels per second and capped at the platform maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                // 当前水平方向速度
                final int velocityX = (int) velocityTracker.getXVelocity();
                
                // 当前view的宽度
                final int width = getWidth();
                
                // 当前view滑动过的宽度
                final int horizontalScroll = getScrollX();
                
                // 计算当前页面（根据这个变量值，当前页面有可能并不是上一步计算出来的那个值）
                final int whichScreen = (horizontalScroll + width / 2) / width;
                
                // The fractional page position, compared with whichScreen, the nearest page. For
                // example, with a width of 480 and scrollX 900, whichScreen is (900 + 240) / 480 =
                // 2 and scrolledPos is 1.875.
                final float scrolledPos = (float) horizontalScroll / width;

                // 向左滑动
                if (velocityX > SNAP_VELOCITY && currentPage > 0) { 
                    // A rightward fling (positive velocityX) goes back a page. With currentPage 2
                    // and the numbers above, 1.875 <= 2 picks 1, and min(2, 1) gives page 1.
                    final int finalScreen = Math.min(whichScreen, scrolledPos <= whichScreen ? currentPage - 1 : currentPage);
                    animateToPage(finalScreen, velocityX, true);
                // 向右滑动
                } else if (velocityX < -SNAP_VELOCITY && currentPage < getChildCount() - 1) { 
                    // A leftward fling moves forward a page, mirroring the case above, and the max
                    // keeps it from landing before the nearest page.
                    final int finalScreen = Math.max(whichScreen, scrolledPos >= whichScreen ? currentPage + 1 : currentPage);
                    animateToPage(finalScreen, velocityX, true);
                } else {
                    // Slower than SNAP_VELOCITY, or already at the first or last page: settle on
                    // the nearest page with no velocity.
                    animateToPage(whichScreen, 0, true);
                }
            }
            touchState = TOUCH_STATE_REST; // 滑动标志位为0，未滑动。
            recycleVelocityTracker();
            break;
        // 手机点在屏幕上移动
        case MotionEvent.ACTION_MOVE:
            // Dragging does not scroll directly; it only moves targetScrollX, and computeScroll
            // eases the real scroll after each invalidate.
            if (touchState == TOUCH_STATE_SCROLLING) {
                float x = event.getX();
                float deltaX = lastTouchX - x;                                          //得到滑动的距离
                lastTouchX = x;
                // The finger moved right. The target moves left but stops at 0, so the first
                // page's left edge never passes the view's left edge.
                if (deltaX < 0) {
                    if (targetScrollX > 0) {
                        targetScrollX += Math.max(-targetScrollX, deltaX);
                        lastScrollTime = System.nanoTime() / 1E9f;
                        invalidate();
                    }
                } else if (deltaX > 0) {
                    // Room left before the last child's right edge meets this view's right edge;
                    // the target may move right by at most this much.
                    float availableToScroll = getChildAt(getChildCount() - 1).getRight() - targetScrollX - getWidth();
                    if (availableToScroll > 0) {
                        targetScrollX += Math.min(availableToScroll, deltaX);
                        lastScrollTime = System.nanoTime() / 1E9f;
                        invalidate();
                    }
                }
            }
            break;
        // A cancelled drag snaps to the nearest page with no fling.
        case MotionEvent.ACTION_CANCEL:
            // 在ACTION_MOVE时，滑动标志位为1，滑动。
            if (touchState == TOUCH_STATE_SCROLLING) {
                final int width = getWidth();
                int whichScreen = (getScrollX() + width / 2) / width;
                animateToPage(whichScreen, 0, true);      //滑动 
            }
            touchState = TOUCH_STATE_REST;                      //标记位重置（这个标记位是在onInterceptTouchEvent方法中发生滑动时置为1的）
            recycleVelocityTracker();
            break;
        default:
            break;
        }
        // All events are consumed, so this view keeps the rest of any gesture it receives.
        return true;
    }

    
    
    /**
     * 在速度追踪器中添加一个触屏事件
     * @param ev
     */
    private void addVelocitySample(MotionEvent ev) {
        // The tracker is obtained lazily and released in recycleVelocityTracker when a gesture
        // ends.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * 速度追踪类用完后需要回收，把我们的引用指向null
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 为指定范围内的子view开启绘制缓存
     * @param start
     * @param end
     */
    private void enableChildCacheRange(int start, int end) {
        //确保start end的大小关系
        if (start > end) {
            // Swaps the bounds so callers can pass them in either order; animateToPage passes the
            // current page first even when going backwards.
            int n = end;
            end = start;
            start = n;
        }
        int count = getChildCount();
        // Clamps the range to existing children, so currentPage - 1 at page 0 starts at 0.
        start = Math.max(start, 0);
        end = Math.min(end, count-1);
        for (int i=start; i<=end; i++) {
            View v = getChildAt(i);
            v.setDrawingCacheEnabled(true);
        }
        setChildrenDrawnWithCacheEnabled(true);
    }

    /**
     * 关闭所有子view的绘制缓存
     */
    private void disableChildCache() {
        int count = getChildCount();
        for (int i=0; i<count; i++) {
            View v = getChildAt(i);
            v.setDrawingCacheEnabled(false);
        }
        setChildrenDrawingCacheEnabled(false);
    }

    /**
     * Animates to the page with zero velocity, which gives the default duration.
     */
    private void scrollToPage(int whichPage) {
        animateToPage(whichPage, 0, false);
    }

    /**
     * currentPage is not changed here: it stays the old page until computeScroll sees the
     * animation end. The listener is told about the change as soon as the animation starts.
     */
    private void animateToPage(int whichPage, int velocity, boolean settle) {
    	
    	// 判断需要滑动到哪个view，并做相应的处理
        whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));

        // 把drawingcache设置true，象征着要绘制了
        enableChildCacheRange(currentPage, whichPage);

        //设置了滑动完毕后的目标view索引
        pendingPage = whichPage;

        final View focusedChild = getFocusedChild();
        // If focus sits on the page being left, it is cleared.
        if (focusedChild != null && whichPage != currentPage && focusedChild == getChildAt(currentPage)) {
            focusedChild.clearFocus();
        }

        // 滑动的偏移量
        final int change = Math.max(1, Math.abs(whichPage - currentPage));
        final int delta = getChildAt(whichPage).getLeft() - getScrollX();
        // Each page crossed adds 180 ms, with a floor of one page: moving one page gives 360 ms
        // and moving three gives 720 ms.
        final int duration = (change + 1) * 180;

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // With velocity v, the time is duration + duration / (v / 2500) * 0.4. At 360 ms, 2500
        // px/s gives 504 ms and 5000 px/s gives 432 ms; zero velocity gives duration + 100, which
        // is 460 ms.
        final int absVelocity = Math.abs(velocity);
        // 0.4是	自定义的值,增加幅度(如果速度慢,视图间距离较大,动画时间要长,反之亦然)
        int y = absVelocity > 0 ? (int) ((duration + (duration / (absVelocity / (SNAP_VELOCITY * 6.25f))) * 0.4f)) : (duration + 100);
        scroller.startScroll(getScrollX(), 0, delta, 0, y);
        
        
        // The page was already clamped above, so this second clamp changes nothing; a call with
        // the page already showing skips the listener.
        pendingPage = Math.max(0, Math.min(pendingPage, getChildCount() - 1));
        if (pendingPage != currentPage && listener != null) {
        	// 通知listener页面切换
            listener.onIndexChanged(currentPage, pendingPage);
        }
        invalidate();
    }

    // notifyListener指是否触发listener，true为触发
    public void setCurrentPage(int currentPage, boolean immediate, boolean notifyListener) {
        // Moves to a page, with two behaviours. If immediate is true, it animates through
        // scrollToPage, and the listener fires on any page change whatever notifyListener says.
        // Otherwise it jumps with scrollTo, updates currentPage at once, and calls the listener
        // only when notifyListener is true. Either path needs at least one child.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        if (immediate) {
            scrollToPage(currentPage);
        } else {
            int page = Math.max(0, Math.min(currentPage, getChildCount() - 1));
            boolean changePage = page != this.currentPage;
            this.scrollTo(getChildAt(page).getLeft(), 0);
            if (changePage) {
                if (listener != null && notifyListener) {
                    listener.onIndexChanged(this.currentPage, page);
                }
                this.currentPage = page;
            }
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // There are three cases: the Scroller animation is still running; it has just ended with a
        // page pending; or a drag is easing toward targetScrollX.
        if (scroller.computeScrollOffset()) {
            // Keeps the drag target in step with the animation, so a drag that catches a moving
            // page continues from where it is.
            targetScrollX = scroller.getCurrX();
            lastScrollTime = System.nanoTime() / 1E9f;
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        // 滑动完成
        } else if (pendingPage != -1) {
            // Commits the animated page once the Scroller reports it has finished.
            this.currentPage = Math.max(0, Math.min(pendingPage, getChildCount() - 1));
            pendingPage = INVALID_SCREEN;

            disableChildCache();
        // 拖动状态，平滑跟随目标位置
        } else if (touchState == TOUCH_STATE_SCROLLING) {
            float now = System.nanoTime() / 1E9f;

            // The step factor comes from the time since the last update: after 16 ms it is 0.6, so
            // a 100 px gap closes by 60 px.
            float e = (float) Math.exp((now - lastScrollTime) / flingDecay);
            float dx = targetScrollX - getScrollX();
            scrollTo(getScrollX() + (int) (e * dx), getScrollY());
            lastScrollTime = now;

            // Keep redrawing while not yet close to the target.
            if (dx > 1.f || dx < -1.f) {
                // Redrawing, and so this easing, stops once the view is within 1 px of the target.
                postInvalidate();
            }
        }
    }

    /**
     * 判断是否拦截触屏事件：滑动距离超过touchSlop时置为滑动状态并拦截，交给onTouchEvent处理
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) 
    {
        // Decides whether this view takes over the gesture from its children. A move past the
        // slop, or a touch-down during a running animation, switches to the scrolling state and
        // intercepts.
        final int action = event.getAction();
        //正在滑动时的ACTION_MOVE直接拦截
        if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {      //ACTION_MOVE && TOUCH_STATE_SCROLLING
            // Already dragging: moves are taken without sampling here, because onTouchEvent
            // samples them.
            return true;
        }

        // 添加滑动事件
        addVelocitySample(event);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                //获取滑动距离
                final float x = event.getX();
                final float y = event.getY();
                // Distances are measured from the ACTION_DOWN point, since lastTouchX and
                // lastTouchY are not updated by moves that stay under the slop.
                final int xDiff = (int) Math.abs(x - lastTouchX);
                final int yDiff = (int) Math.abs(y - lastTouchY);
                //判断它的距离是不是大于Touchslop,如果大于touchslop就是说，用户是想滑动
                if (shouldIntercept((float) xDiff, (float) yDiff)) 
                {
                    touchState = TOUCH_STATE_SCROLLING;                 // 这个标志会在onTouchEvent和computeScroll里被用到
                    lastTouchX = x;
                    // The drag starts from the current scroll, so the page does not jump when
                    // targetScrollX starts to be followed.
                    targetScrollX = getScrollX();
                    lastScrollTime = System.nanoTime() / 1E9f;
                    enableChildCacheRange(currentPage - 1, currentPage + 1);
                    if (pendingLongPress) {
                        pendingLongPress = false;
                        cancelLongPress();
                    }
                    disallowParentIntercept();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                final float onDownX = event.getX();
                final float onDownY = event.getY();
                lastTouchX = onDownX;
                lastTouchY = onDownY;
                pendingLongPress = true;
                // 滑动动画未结束时直接进入滑动状态
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                // A touch-down on a moving page is claimed straight away, and the parent is told
                // not to take the gesture.
                if (touchState == TOUCH_STATE_SCROLLING) {
                    disallowParentIntercept();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ends any gesture: caches off, back to rest, and the tracker released.
                disableChildCache();
                touchState = TOUCH_STATE_REST;
                pendingLongPress = false;
                recycleVelocityTracker();
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return touchState != TOUCH_STATE_REST;

    }

    /**
     * Asks the direct parent not to intercept touch events for the rest of this gesture; a null
     * parent is skipped.
     */
    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent == null) return;
        parent.requestDisallowInterceptTouchEvent(true);
        while (parent != null) {
            parent = parent.getParent();
            if (parent == null) return;
        }
    }

    /**
     * Tests whether the movement counts as a drag. Mode 0 accepts movement past the slop on either
     * axis; mode 1 accepts only horizontal movement past the slop with vertical movement within
     * it; any other mode returns false. With a slop of 16, a move of (20, 5) passes in mode 1 and
     * a move of (20, 20) does not.
     */
    protected boolean shouldIntercept(float xDiff, float yDiff) {
        final int touchSlop = this.touchSlop;
        boolean xPaged = xDiff > touchSlop;
        boolean yPaged = yDiff > touchSlop;

        if (interceptMode == 0) {
            return xPaged || yPaged;
        }
        else if (interceptMode == 1) {
            return xPaged && !yPaged;
        }
        return false;
    }
    
    /**
     * Only one listener is kept; a new one replaces the old, and null turns notifications off.
     */
    public void setOnPageChangeListener(OnIndexChangeListener listener)
    {
        this.listener = listener;
    }
}
