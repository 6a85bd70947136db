/*
 * Lists category titles in a grid, with a fixed entry from a string resource ahead of the
 * CatalogApp items, and tracks one selected position. Positions are shifted by one: position 0 is
 * the fixed entry and position n is items[n - 1]. While inflating rows, the adapter makes itself
 * the click listener of a NoScrollGridView parent. A click on a new position updates the
 * selection, redraws and passes the position to the OnItemChangeListener.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogApp;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    // 分类列表选中监听接口
    private OnItemChangeListener listener;
    private ArrayList<CatalogApp> items;
    private Context context;
    private int selectedPosition;

    public CategoryAdapter(ArrayList<CatalogApp> items, Context context) {
        super();

        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Adds one cell for the fixed first entry, so three items give four cells.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return context.getResources().getString(
                    R.string.category_first_item);
        } else {
            return items.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TitleHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.category_title_item, null);
            holder = new TitleHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.category_title);
            convertView.setTag(holder);

            // Rebinds the listener on each fresh inflation, and a parent that is not a
            // NoScrollGridView gets none.
            bindItemClickListener(parent);
        } else {
            holder = (TitleHolder) convertView.getTag();
        }

        if (position == 0) {
            holder.titleView.setText(context
                    .getString(R.string.category_first_item));
        } else {
            // App rows show the package name as their title.
            holder.titleView.setText(items.get(position - 1).getPackageName());
        }

        if (position == selectedPosition) {
            holder.titleView.setSelected(true);
        } else {
            holder.titleView.setSelected(false);
        }

        return convertView;
    }

    private void bindItemClickListener(ViewGroup parent) {
        if (parent == null || !(parent instanceof NoScrollGridView)) {
            return;
        }

        ((NoScrollGridView) parent).setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Tapping the cell that is already selected does nothing, so the listener hears only real
        // changes. The position it gets keeps the shift, so 0 means the fixed first entry.
        if (selectedPosition == position) {
            return;
        }

        setSelectedPosition(position);
        // 执行外部逻辑
        if (listener != null) {
            listener.onItemChange(position);
        }
    }

    /**
     * 设置点击监听
     */
    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;

        // Redraws so every visible row updates its selected state; a direct call does not notify
        // the listener.
        this.notifyDataSetChanged();
    }

}
