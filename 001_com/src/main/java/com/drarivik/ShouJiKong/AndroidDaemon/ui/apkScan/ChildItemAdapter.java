/*
 * Adapter for a flat list of scanned items: each row is a GroupChildItemView inflated once and
 * reused through the view's tag, then rebound on every getView call. Rows are bound with no group
 * and no callback, so their selection changes are not refreshed upward and are always reported
 * with type 2.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean2;

import java.util.ArrayList;

public class ChildItemAdapter extends BaseAdapter {

    private ArrayList<DetailBean2> items;
    private Context context;
    /**
     * Passed to every row as its position, so all rows from this adapter share one value.
     */
    private int groupIndex;

    public ChildItemAdapter(ArrayList<DetailBean2> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setGroupIndex(int index) {
        this.groupIndex = index;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a new row is inflated; a recycled row already carries its holder in the tag.
        if (convertView == null) {
            View view = View.inflate(context, LayoutRes.group_child_item, null);
            ChildViewHolder holder = new ChildViewHolder();
            holder.childView = (GroupChildItemView) view;
            view.setTag(holder);
            convertView = view;
        }

        ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
        DetailBean2 item = items.get(position);
        holder.childView.bind(null, item, null, groupIndex);

        return convertView;
    }

    public ArrayList<DetailBean2> getItems() {
        return items;
    }

}
