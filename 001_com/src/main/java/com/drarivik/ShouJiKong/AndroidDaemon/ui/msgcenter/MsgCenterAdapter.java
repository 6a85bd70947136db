/*
 * Backs the message center list with one header row, then the current messages, then the expired
 * ones. updateData replaces the contents and remembers how many leading items are current. Only
 * rows within that count react to a row tap or a button tap. A tap opens the message page, removes
 * the matching pushed-message key and reports a click. getView inflates a header or a
 * MsgCenterItemView by view type and rebinds item rows on reuse.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.msgcenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushMessageIdManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgCenterAdapter extends BaseAdapter implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private List<DetailBean> items = null;
    /**
     * Handed to UiInstance.startActivity when a page opens. The constructor seeds it with one tab
     * named by the message center title, with id 37.
     */
    private PathTracker loader = null;
    private int viewId = -1;
    /**
     * Number of leading current beans. Adapter positions 1 to newCount are clickable; the header
     * at 0 and the expired rows after them are ignored.
     */
    private int newCount = 0;// 新添加的内容记录
    private Context context = null;

    public MsgCenterAdapter(Context context) {
            this.context = context;
            items = new ArrayList<DetailBean>();
            if (loader == null) {
                    loader = new PathTracker();
            }
                loader.addTab(new TabItem(context.getResources()
                        .getString(StringRes.msg_center_title), 37, 0));

    }

    public void setViewId(int viewId) {
            this.viewId = viewId;
    }

    /**
     * Replaces the contents only when both lists are non-null and at least one is non-empty.
     * Otherwise items and newCount are kept, but notifyDataSetChanged still fires. Example: 2
     * current and 3 expired beans give 5 items and newCount 2.
     */
    public synchronized void updateData(List<DetailBean> updateItems, List<DetailBean> oldItems) {
        if (updateItems != null && oldItems != null  // 确保参数有效
                && (updateItems.size() >0 || oldItems.size()>0)){// 确保有数据才更新列表
                items.clear();
                newCount = updateItems.size();
                if (updateItems.size() > 0) {
                        items.addAll(updateItems);
                }
                if (oldItems.size() > 0) {
                        items.addAll(oldItems);
                }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
    	// The extra 1 is the header at position 0. An empty list still counts 1, so the header
    	// always shows.
    	if(items != null && items.size()>0){
    		return items.size()+1;
    	}
        return 1;
    }

    @Override
    public Object getItem(int position) {
    	// 第 0 项为列表头
    	if (position <= 0 || position > items.size())
                    return null;
            return items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
    	// Type 0 is the header and type 1 a message row. With two view types, ListView hands back
    	// only a matching recycled view, which the cast of convertView relies on.
    	if(getItem(position) == null){
    		return 0;
    	}
    	return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
                if (type == 0) {
                        convertView = inflater.inflate(LayoutRes.msg_center_header, parent,
                                        false);
                } else {
                		MsgCenterItemView item = (MsgCenterItemView) inflater.inflate(
                                LayoutRes.msg_center_item, parent, false);
                        DetailBean data = (DetailBean) getItem(position);
                        // Receives the adapter's viewId, not the row position. The row index goes
                        // in through setItem and ends up as the button tag.
                        item.setPosition(viewId);
                        item.setItem(data, position);
                        // Must follow setItem, because the button is tagged with the index that
                        // setItem just stored.
                        item.setButtonListener(this);
                        convertView = item;
                }
        } else {
                if (type == 1) {
                	MsgCenterItemView item = (MsgCenterItemView) convertView;
                	DetailBean data = (DetailBean) getItem(position);
                    item.setPosition(viewId);
                    item.setItem(data, position);
                    item.setButtonListener(this);
                }
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
            // Reads the index that MsgCenterItemView.setButtonListener put on the button and
            // applies the same bounds as onItemClick. A button tap reports action 29, a row tap
            // action 2.
            int index = (Integer) view.getTag(IdRes.msg_item_position_tag);
            if(index<= 0 || index > newCount){
            	return;
            }
            DetailBean data = (DetailBean) getItem(index);
            openPage(data);
            reportPush(data);
            reportTabShow(data.getPlainText(),index,29);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // ListView positions include the header, matching getItem's offset of one.
        if(position<= 0 || position > newCount){
        	return;
        }
        DetailBean data = (DetailBean) getItem(position);
        openPage(data);
        reportPush(data);
        reportTabShow(data.getPlainText(),position,2);
	}
	
	private void reportPush(DetailBean data){
		  long installTime = data.getInstallTime();
          int action = data.getAction();
          // Rebuilds the pushed-message key from the bean's install time and action, then removes
          // the entry stored under that key.
          String key = PushMessageIdManager.getInstance().buildKey(Long.valueOf(installTime).longValue(), action);
          PushMessageIdManager.getInstance().removeMessageByKey(key);
	}
	
	
	/**
	 * 打开消息对应的页面
	 */
	private void openPage(DetailBean data){
		// Passes the bean's patch load URL and plain text as pageUrl and title, with source_from
		// "4" and the tracker. The context is cast to Activity, so the adapter must be built with
		// an Activity, as MsgCenterActivity does.
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("pageUrl", data.getPatchLoadUrl());
		args.put("title", data.getPlainText());
		args.put("source_from", String.valueOf(4));
		Activity ctx= (Activity)context;  
		UiInstance.getInstance().startActivity(
				20,
				1, args, loader, ctx);
	}
	
	private void reportTabShow(String apppage,int site,int action){
		Bundle bundle = new Bundle();
		bundle.putString("tabname",context.getResources().getString(StringRes.msg_center_title));
		bundle.putInt("softid", 0);
		bundle.putInt("area", 6000);
		bundle.putString("apppage", apppage);
		bundle.putString("content1", "n");
		bundle.putString("content2", "n");
		bundle.putInt("site", site);
		bundle.putInt("action", action);
		KInfocHelper.reportTabShowBundle(bundle);
	}


}
