/*
 * Feeds a list of per-app usage records into rows of AppUseTimesView, each row drawn either by run
 * count or by total time and scaled against the record at position 0. Rows are inflated once and
 * then reused through a ViewHolder kept in the view's tag. The top values carry over between
 * getView calls in adapter fields.
 */
package com.drarivik.ShouJiKong.AppTime.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStat;
import com.drarivik.ShouJiKong.AppTime.view.AppUseTimesView;

import java.util.ArrayList;

public class AppUseTimesAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<AppStat> stats;
    /**
     * A value of 0 draws run counts and 1 draws total time; with any other value, reused rows keep
     * what they last showed.
     */
    private int sortMode;
    private int topRunTimes;
    private long topTotalTime;
    
    public AppUseTimesAdapter(Context context, ArrayList<AppStat> stats, int sortMode){
        this.context = context;
        this.stats = stats;
        this.sortMode = sortMode;
    }

    @Override
    public int getCount() {
        return stats.size();
    }

    @Override
    public Object getItem(int position) {
        return stats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int iPosition, View convertView, ViewGroup parent) {
        final int position = iPosition;
        ViewHolder holder;
        if(convertView == null){
            // The inflated root is cast to AppUseTimesView, so the layout's root must be that
            // view.
            convertView = View.inflate(context, LayoutRes.app_use_times_item, null);
            holder = new ViewHolder();
            holder.usageView = (AppUseTimesView) convertView;
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        AppStat stat = stats.get(position);
        if(stat != null){
            //位置为0时记录下最高的使用次数和使用时长，作为其余各项的比较基准
            if(position == 0){
                // These fields keep their values until position 0 is bound again, and later rows
                // are scaled against the first record bound last.
                topRunTimes = stat.getRunTimes();
                topTotalTime = stat.getTotalTime();
            }
            if(sortMode == 0){
                holder.usageView.showRunTimes(stat, position, topRunTimes);
            }else if(sortMode == 1){
                holder.usageView.showTotalTime(stat, position, topTotalTime);
            }
        }
        return convertView;
    }

}
