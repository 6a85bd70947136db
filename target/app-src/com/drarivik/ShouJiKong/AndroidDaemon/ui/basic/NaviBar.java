package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;

import java.util.HashMap;
import java.util.Iterator;

/**
 * indicator的具体控制类
 *
 */

public class NaviBar extends LinearLayout {
	
	private Context context;
    private HashMap<Integer, ImageView> indicators;
    
    @SuppressLint("UseSparseArrays")
	public NaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        indicators = new HashMap<Integer, ImageView>();
    }

    @SuppressLint("UseSparseArrays")
	public NaviBar(Context context) {
        super(context);
        this.context = context;
        indicators = new HashMap<Integer, ImageView>();
    }

    /**
     * 设置indicator的个数
     * @param num
     */
    public void addIndicators(int num) {
        for (int i = 0; i < num; i++) {
            ImageView indicator = (ImageView) LayoutInflater.from(context).inflate(LayoutRes.navi_indicator,null);
            // The last indicator gets zero padding, so no gap trails after the final dot.
            if (i == num - 1) {
                indicator.setPadding(0, 0, 0, 0);
            }
            // Keys are the positions 0..num-1, which setCurrentIndex matches against.
            indicators.put(i, indicator);
            addView(indicator);
        }
        // After building, the first dot is selected.
        setCurrentIndex(0);
    }

    /**
     * 切换indicator的状态
     * @param index
     */
    public void setCurrentIndex(int index) {
        // An index with no matching key leaves every dot in the normal state.
        Iterator<Integer> iterator = indicators.keySet().iterator();
        while (iterator.hasNext()) {
            int key = iterator.next();
            if (key == index) {
                indicators.get(key).setImageResource(DrawableRes.indicator_selected);
            } else {
                indicators.get(key).setImageResource(DrawableRes.indicator_normal);
            }
        }
    }
}
