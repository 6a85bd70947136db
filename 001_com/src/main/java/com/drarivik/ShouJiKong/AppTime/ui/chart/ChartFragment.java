/*
 * Inflates a layout with a Bezier chart and fills the chart with the int array from
 * ScreenUnlockCache.getUnlockBuckets each time refresh runs while the fragment is attached.
 */
package com.drarivik.ShouJiKong.AppTime.ui.chart;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AppTime.data.cache.ScreenUnlockCache;
import com.drarivik.ShouJiKong.AppTime.ui.BaseTimeFragment;
import com.drarivik.ShouJiKong.AppTime.view.BezierChartView;

public class ChartFragment extends BaseTimeFragment {
	private LinearLayout listLayout;
	private RelativeLayout emptyLayout, contentLayout;
	private BezierChartView chartView;

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.chart_fragment, container,
				false);
		bindViews(view);
		return view;
	};

	private void bindViews(View view) {
		contentLayout = (RelativeLayout) view.findViewById(IdRes.list_container);
		chartView = (BezierChartView) view
				.findViewById(IdRes.chart_view);
		listLayout = (LinearLayout) view.findViewById(IdRes.header_layout);
		emptyLayout = (RelativeLayout) view
				.findViewById(IdRes.empty_layout);
		// Loading here puts data in the chart as soon as the views are bound; refresh itself does
		// nothing unless isAdded() is true.
		refresh();
	}

	@Override
	public void refresh() {
		// A parent may call refresh at any time, so the isAdded guard keeps loadChartData from
		// running while this fragment is detached.
		if (isAdded()) {
			loadChartData();
		}
	}

	@Override
	public int getPageType() {
		// Fixed type 0, unlike the pager fragments, which return their current page index.
		return 0;
	}

	private void loadChartData() {
		int[] values = ScreenUnlockCache.getUnlockBuckets();
		chartView.setValues(values);
	}
}
