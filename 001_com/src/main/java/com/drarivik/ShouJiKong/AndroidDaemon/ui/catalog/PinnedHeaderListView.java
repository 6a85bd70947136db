/*
 * ListView that draws an extra header view pinned over its top edge, with its content and
 * placement decided by an adapter that must also implement PinnedHeaderAdapter. The header is not
 * a child of the list. onMeasure measures it alongside the list, onLayout places it at the top and
 * passes the first visible position to configureHeaderView, and dispatchDraw paints it after the
 * rows so it sits above them. Within this class, onLayout is the only caller of
 * configureHeaderView.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

public class PinnedHeaderListView extends ListView {

    private final String TAG = PinnedHeaderListView.class.getSimpleName();

    private PinnedHeaderAdapter pinnedAdapter;
    private View headerView;
    private boolean headerVisible = true;
    private int headerWidth;
    private int headerHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
        setScrollingCacheEnabled(false);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollingCacheEnabled(false);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScrollingCacheEnabled(false);
    }

    /** Sets the view drawn pinned at the top; it is laid out again right away. */
    public void setHeaderView(View view) {
        headerView = view;
        if (headerView != null) {
            // Setting any view turns off the fading edges, and clearing the header does not turn
            // them back on.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Throws ClassCastException unless the adapter also implements PinnedHeaderAdapter. A null
        // adapter casts without error and leaves configureHeaderView doing nothing.
        pinnedAdapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (headerView != null) {
            // 测量
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            // The measured size is cached and reused by every later layout call on the header.
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (headerView != null) {
            // 布局
            headerView.layout(0, 0, headerWidth, headerHeight);

            // Runs after each list layout, so the header matches the row that is currently first.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Skipped while state 0 has hidden the header.
        if (headerView != null && headerVisible) {
            // 绘制悬浮栏
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    /**
     * 分类条目更新处理逻辑
     */
    public void configureHeaderView(int position) {
        if (headerView == null || pinnedAdapter == null) {
            return;
        }

        int state = pinnedAdapter.getHeaderState(position);
        switch (state) {
            // header hidden
            case 0: {
                headerVisible = false;
                break;
            }

            // header shown at the top of the list
            case 1: {
                // Both visible states pass an alpha of 0.
                pinnedAdapter.configureHeader(headerView, position, 0);
                headerVisible = true;
                headerView.layout(0, 0, headerWidth, headerHeight);
                break;
            }

            // header shown, pushed up by the first visible item
            case 2: {
                pinnedAdapter.configureHeader(headerView, position, 0);
                headerVisible = true;
                View firstView = getChildAt(0);
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    // This local hides the measured field and holds the header's current laid-out
                    // height, while the layout call below uses the measured field.
                    int headerHeight = headerView.getHeight();
                    int y;
                    // Example: with a 40 px header and the first row's bottom at 25, y = 25 - 40 =
                    // -15, so the header slides up 15 px as the row leaves. Once the bottom is at
                    // 40 or more, y is 0.
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                    } else {
                        y = 0;
                    }

                    Logger.log(TAG, "bottom: " + bottom);
                    Logger.log(TAG, "height: " + headerHeight);
                    Logger.log(TAG, "y: " + y);
                    Logger.log(TAG, "mMeasuredWidth: " + headerWidth);
                    Logger.log(TAG, "mMeasuredHeight: " + this.headerHeight);

                    // Lays the header out again only when its offset has changed.
                    if (headerView.getTop() != y) {
                        headerView.layout(0, y, headerWidth, this.headerHeight + y);
                    }
                }
                break;
            }

            default:
                break;
        }
    }

}
