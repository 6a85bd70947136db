package com.drarivik.ShouJiKongService.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that wraps its adapter in a MultiColumnAdapter. The columns use the width from the
 * first measure, so an adapter set before that pass gets width 0.
 */
@SuppressWarnings("deprecation")
public class HFGridView extends ListView {

    private int columnCount = 1;

    private int headerViewType = -1;

    private int footerViewType = -1;

    private int emptyViewType = -1;

    private int spacing = 4;

    MultiColumnAdapter adapter = null;

    final Context context;

    /**
     * @param context 上下文环境
     * @param attrs   传入一组xml的attributeSet
     */
    public HFGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * @param context 上下文环境
     */
    public HFGridView(final Context context) {
        super(context);
        this.context = context;
    }

    /**
     * @param context  上下文环境
     * @param attrs    传入一组xml的attributeSet
     * @param defStyle 从xml初始化style参数
     */
    public HFGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private int measuredWidth = 0;
    private boolean measured = false;
    ItemsDisposable readyListener;
    public final void setReadyListener(ItemsDisposable listener) {
        readyListener = listener;
    }

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        // Only the first measured width is used for the column layout
        if(!measured) {
            measuredWidth = MeasureSpec.getSize(widthSpec);
            // Fires only once, after the first measure, when measuredWidth is known. A listener
            // set after that pass is never called.
            if (readyListener != null)
                readyListener.readyToDisposeItems();
        }

        measured = true;
    }

    @Override
    public void setAdapter(ListAdapter adp) {
        // Each call wraps adp in a new MultiColumnAdapter using the current columnCount and
        // measuredWidth.
        adapter = new MultiColumnAdapter(context, adp, measuredWidth);
        adapter.setColumnWidth(headerViewType);
        adapter.setNumColumns(columnCount);
        adapter.setHorizontalSpacing(footerViewType);
        adapter.setVerticalSpacing(emptyViewType);
        adapter.setStretchMode(spacing);
        adapter.computeLayout();
        super.setAdapter(adapter);
    }

    public final void switchToColumnMode() {
        columnCount = 2;
        // Without an adapter, the count of 2 takes effect at the next setAdapter.
        if(adapter != null) {
            adapter.setNumColumns(2);
            adapter.computeLayout();
        }
    }
}
