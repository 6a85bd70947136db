/*
 * Regroups the items of a wrapped ListAdapter into rows, each a horizontal LinearLayout holding up
 * to numColumns child views. Change notices from the wrapped adapter are passed on, so a list
 * using this adapter refreshes along with it. The setters record column width, count and spacing,
 * with -1 meaning unset, and computeLayout resolves them against maxColumnWidth. getView uses
 * whatever values are current, so computeLayout should run after the setters and before rows are
 * drawn.
 */
package com.drarivik.ShouJiKongService.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public final class MultiColumnAdapter extends BaseAdapter {
    final Context context;
    final ListAdapter adapter;
    /**
     * The width available for a whole row, against which every column count and spacing is
     * computed.
     */
    final int maxColumnWidth;
    private int columnWidth;
    private int numColumns;
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * 3 and 4 select automatic column counting in computeLayout; any other value leaves a -1 count
     * unchanged.
     */
    private int stretchMode;
    /**
     * Holds 1 and serves both as a fallback width and as the spacing term in computeNumColumns.
     */
    private int defaultNumColumns;
    private int defaultSpacing;

    public MultiColumnAdapter(Context context, ListAdapter adapter, int maxColumnWidth) {
        this.columnWidth = -1;
        this.numColumns = 1;
        this.horizontalSpacing = -1;
        this.verticalSpacing = -1;
        this.stretchMode = 4;
        this.defaultNumColumns = 1;
        this.defaultSpacing = 1;
        this.context = context;
        this.adapter = adapter;
        this.maxColumnWidth = maxColumnWidth;
        // Forwarding keeps the row count and row views in step with the wrapped data.
        adapter.registerDataSetObserver(new DataSetObserver() {
            public final void onChanged() {
                MultiColumnAdapter.this.notifyDataSetChanged();
            }

            public final void onInvalidated() {
                MultiColumnAdapter.this.notifyDataSetInvalidated();
            }
        });
    }

    public final int getCount() {
        // Rounds up so a partial last row is counted: 10 items in 3 columns gives 3 full rows plus
        // 1. numColumns must not be zero here, or this throws ArithmeticException.
        int count = this.adapter.getCount() / this.numColumns;
        if (this.adapter.getCount() % this.numColumns > 0) {
            return count + 1;
        }
        return count;
    }

    /**
     * Rows have no single item or stable id, so these return null and 0.
     */
    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout rowLayout;
        if (convertView == null) {
            rowLayout = new LinearLayout(this.context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        } else {
            rowLayout = (LinearLayout) convertView;
        }
        // A recycled row is emptied and refilled, while the child views are always built fresh
        // with a null convertView.
        rowLayout.removeAllViews();
        int childWidth = 0;
        LinearLayout.LayoutParams lp = null;
        ViewGroup.LayoutParams childParams = null;
        for (int i = 0; i < this.numColumns; i++) {
            // Row position 3 with 3 columns covers indices 9 to 11; with 10 items the loop stops
            // after 9, leaving a short last row.
            int index = (this.numColumns * position) + i;
            if (index >= this.adapter.getCount()) {
                break;
            }
            View child = this.adapter.getView(index, null, parent);
            if (childParams == null) {
                childParams = child.getLayoutParams();
                // Width and height come from the first child's params and apply to every child. A
                // columnWidth of 0 defers to that child's width, and an unresolved -1 reaches
                // LayoutParams as MATCH_PARENT.
                childWidth = this.columnWidth != 0 ? this.columnWidth : childParams.width;
            }
            if (lp == null) {
                // One LayoutParams instance is shared by all children of the row.
                lp = new LinearLayout.LayoutParams(childWidth, childParams.height);
            }
            // Spacing is applied as left and top margins on each child, so the row has no gap on
            // its right.
            lp.setMargins(this.horizontalSpacing, this.verticalSpacing, 0, 0);
            rowLayout.addView(child, lp);
        }
        return rowLayout;
    }

    public final void setColumnWidth(int columnWidth) {
        // Clamped so one column never exceeds the row width.
        if (columnWidth > this.maxColumnWidth) {
            columnWidth = this.maxColumnWidth;
        }
        this.columnWidth = columnWidth;
    }

    public final void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public final void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public final void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public final void setStretchMode(int stretchMode) {
        this.stretchMode = stretchMode;
    }

    public final void computeLayout() {
        int i;
        int requestColumnWidth;
        // An unset width falls back to defaultNumColumns, which is 1, for the spacing estimate
        // below.
        if (this.columnWidth != -1) {
            requestColumnWidth = this.columnWidth;
        } else {
            requestColumnWidth = this.defaultNumColumns;
        }
        if (this.horizontalSpacing != -1) {
            i = this.horizontalSpacing;
        } else {
            i = this.defaultSpacing;
        }
        this.horizontalSpacing = i;
        if (this.verticalSpacing != -1) {
            i = this.verticalSpacing;
        } else {
            i = this.defaultSpacing;
        }
        this.verticalSpacing = i;
        if (this.numColumns == -1) {
            // automatic column count, depending on the stretch mode
            switch (this.stretchMode) {
                case 3:
                    computeNumColumns();
                    break;
                // Mode 4 also copies the computed horizontal spacing into the vertical one.
                case 4:
                    computeNumColumns();
                    this.verticalSpacing = this.horizontalSpacing;
                    break;
                default:
                    break;
            }
        } else {
            // This is the spacing left when numColumns columns of the requested width share the
            // row. If none is left, it retries with width 1 and then settles on 1.
            i = computeSpacing(requestColumnWidth, this.numColumns);
            if (i <= 0) {
                i = computeSpacing(this.defaultNumColumns, this.numColumns);
                if (i <= 0) {
                    i = this.defaultNumColumns;
                }
            }
            // Spacing is only lowered here, never raised.
            if (this.horizontalSpacing > i) {
                this.horizontalSpacing = i;
            }
            // The widest column that fits with that spacing: max 480, spacing 10 and 3 columns
            // give (480 - 40) / 3 = 146.
            requestColumnWidth = (this.maxColumnWidth - (this.horizontalSpacing * (this.numColumns + 1))) / this.numColumns;
            if (requestColumnWidth <= 0) {
                requestColumnWidth = this.defaultNumColumns;
            }
            // A width that was set is kept unless it is wider than what fits.
            if (this.columnWidth == -1 || this.columnWidth > requestColumnWidth) {
                this.columnWidth = requestColumnWidth;
            }
            // The count is then cut back to what fits: (480 - 10) / (146 + 10) = 3, so 3 columns
            // stay.
            i = computeColumnCount(this.columnWidth, this.horizontalSpacing);
            if (i <= 0) {
                i = 1;
            }
            if (this.numColumns > i) {
                this.numColumns = i;
            }
        }
    }

    /**
     * An unset width becomes the full row width, which fits one column: (480 - 1) / (480 + 1) = 0
     * is raised to 1, with spacing (480 - 480) / 2 = 0. Width 100 instead gives (480 - 1) / 101 =
     * 4 columns and spacing (480 - 400) / 5 = 16.
     */
    private void computeNumColumns() {
        if (this.columnWidth == -1) {
            this.columnWidth = this.maxColumnWidth;
        }
        this.numColumns = computeColumnCount(this.columnWidth, this.defaultNumColumns);
        if (this.numColumns <= 0) {
            this.numColumns = 1;
        }
        this.horizontalSpacing = computeSpacing(this.columnWidth, this.numColumns);
    }

    /**
     * Counts how many columns of the given width and gap fit in maxColumnWidth.
     */
    private int computeColumnCount(int columnWidth, int spacing) {
        return (this.maxColumnWidth - spacing) / (columnWidth + spacing);
    }

    /**
     * The even gap left around and between numColumns columns: 3 columns of 100 in 480 leave (480
     * - 300) / 4 = 45, and the result turns negative when the columns are too wide.
     */
    private int computeSpacing(int columnWidth, int numColumns) {
        return (this.maxColumnWidth - (numColumns * columnWidth)) / (numColumns + 1);
    }
}
