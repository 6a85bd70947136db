/*
 * A two-tab strip: a rank tab (index 0) and a usage tab (index 1) whose label carries today's
 * date. A click highlights the tab and reports its index to the listener. selectTab only changes
 * the highlight, for callers that set the tab themselves.
 */
package com.drarivik.ShouJiKong.AppTime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;

/**
 * 截止日期
 */
public class AppTimeWeekView extends LinearLayout implements
        View.OnClickListener {

	private TextView firstTab;
	private TextView secondTab;
	
	private OnIndexChangedListener listener;
	
	private String datePattern = "yyyy/MM/dd";
	
	
    public AppTimeWeekView(Context context) {
        super(context);
        initViews(context);
    }

    public AppTimeWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AppTimeWeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = View.inflate(context,
                LayoutRes.app_time_week_view, this);
        firstTab = (TextView) view.findViewById(IdRes.rank_tab);
        secondTab = (TextView) view.findViewById(IdRes.usage_tab);
        // 默认是"应用使用时长"tab
        secondTab.setSelected(true);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        updateDateText();
    }

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Clears both tabs first so that exactly one stays selected. The listener runs before the
		// new tab is marked, so it still sees no tab selected.
		this.clearSelection();
		if (vid == IdRes.rank_tab) {
			notifyListener(0);
			firstTab.setSelected(true);
		} else if (vid == IdRes.usage_tab) {
			notifyListener(1);
			secondTab.setSelected(true);
		}
	}

	public void selectTab(int index) {
		this.clearSelection();
		if (index == 0) {
			firstTab.setSelected(true);
		} else if (index == 1) {
			secondTab.setSelected(true);
		}
	}

	private void clearSelection() {
		firstTab.setSelected(false);
		secondTab.setSelected(false);
	}

    /**
     * The date comes from the current time only when this runs and at construction, so the label
     * keeps the old day until it is called again. AppTimeFragment calls it on each usage refresh.
     */
    public void refreshDate() {
    	updateDateText();
    }

    private void updateDateText() {
    	// Fills the usage_tab_date string with the current time formatted by datePattern.
    	String dateText = DateUtils.formatDate(datePattern,
                System.currentTimeMillis());
    	String text = getResources().getString(StringRes.usage_tab_date, dateText);
        secondTab.setText(text);
    }

    private void notifyListener(int index) {
        // With no listener set, a click only moves the highlight.
        if (listener != null) {
            listener.onIndexChanged(index);
        }
    }

	public void setListener(OnIndexChangedListener listener) {
		this.listener = listener;
	}

}
