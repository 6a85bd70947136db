/*
 * List view that keeps a section header drawn over its top edge. The adapter must implement
 * DownloadItemCallback; setAdapter casts it, so any other adapter throws ClassCastException. After
 * each layout, updatePinnedHeader asks the adapter for the state of the first visible item, binds
 * the header to that item with an alpha and positions it. dispatchDraw then paints the header
 * after the list children so it sits on top. Every constructor disables the scrolling cache and
 * adds the footer.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;

public class PinnedHeaderListView2 extends ListView {
    private Context context;
    private View headerView;
    private boolean headerPinned;
    private int headerWidth;
    private int headerHeight;
    private DownloadItemCallback pinnedAdapter;

    public PinnedHeaderListView2(Context context) {
        super(context);
        setScrollingCacheEnabled(false);
        this.context = context;
        addFooter();
    }

    public PinnedHeaderListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollingCacheEnabled(false);
        this.context = context;
        addFooter();
    }

    public PinnedHeaderListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScrollingCacheEnabled(false);
        this.context = context;
        addFooter();
    }

    /**
     * A null view turns pinning off; a non-null one removes the fading edge, and the layout
     * request gets the header measured.
     */
    public void setPinnedHeader(View view) {
        headerView = view;
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        pinnedAdapter = (DownloadItemCallback) adapter;
    }

    // 添加尾部
    private void addFooter() {
        View footer = LayoutInflater.from(context).inflate(LayoutRes.list_footer, null, false);
        addFooterView(footer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is measured with the list's own specs and its size cached for onLayout.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    public void updatePinnedHeader(int firstVisiblePosition) {
        if (headerView == null) {
            return;
        }

        // Turns the list position into an adapter index by subtracting the added header views.
        int i = firstVisiblePosition - getHeaderViewsCount();
        // 0 hides the header, 1 pins it fully opaque at the top, 2 lets the next row push it up.
        int state = pinnedAdapter.getPinnedHeaderState(i);

        switch (state) {
            case 0:
                // 往上拉看不到
                headerPinned = false;
                break;
            case 1:
                // 固定在顶部
                pinnedAdapter.bindItem(headerView, i, 255);

                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerPinned = true;
                break;
            case 2:
                // 推动顶部
                View firstView = getChildAt(0);
                int bottom = 0;
                if (firstView != null) {
                    bottom = firstView.getBottom();
                }
                // This local shadows the field: the push math uses the height from the last
                // layout, while the layout call below uses the measured field.
                int headerHeight = headerView.getHeight();
                int y;
                int alpha;

                // Example: header 60 px tall, first child bottom at 45 → y = -15 and alpha = 255 ×
                // 45 / 60 = 191, so the header slides up and fades as the row scrolls off.
                if (bottom < headerHeight) {
                    // 实现覆盖效果
                    y = bottom - headerHeight;
                    alpha = 255 * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = 255;
                }

                pinnedAdapter.bindItem(headerView, i, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, y + this.headerHeight);
                }
                headerPinned = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn last so it covers the rows; skipped while state 0 has left headerPinned false.
        if (headerPinned && headerView != null) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
