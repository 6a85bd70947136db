package com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HotSearchWord;
import com.drarivik.stat.KInfocHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of hot search words in rows as HotSearchManager lays them out, with a button that shows
 * the next batch. A click on a word goes to the click listener.
 */
public class HotSearchTableLayout extends LinearLayout {
	private static final int MAX_ROWS = 5;

	private HotSearchClickListener clickListener;
	private HotSearchStateListener stateListener;
	private final LinearLayout rows;

	public HotSearchTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		rows = new LinearLayout(context);
		rows.setOrientation(VERTICAL);
		addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Button next = new Button(context);
		next.setText(StringRes.hot_search_next_batch);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stateListener != null) {
					stateListener.onManualRefresh();
				}
				refresh();
			}
		});
		addView(next, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setClickListener(HotSearchClickListener listener) {
		this.clickListener = listener;
	}

	public void setStateListener(HotSearchStateListener listener) {
		this.stateListener = listener;
	}

	/** Builds the next batch of rows from the loaded words. */
	public void refresh() {
		rows.removeAllViews();
		List<HotSearchWord> words = new ArrayList<HotSearchWord>();
		List<Integer> offsets = new ArrayList<Integer>();
		HotSearchManager.getInstance().buildHotSearchList(words, offsets, MAX_ROWS);
		int index = 0;
		for (int count : offsets) {
			LinearLayout row = new LinearLayout(getContext());
			for (int i = 0; i < count; i++) {
				final HotSearchWord word = words.get(index++);
				HotSearchItemView cell = new HotSearchItemView(getContext());
				cell.bind(word);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickListener != null) {
							clickListener.onClick(word);
						}
					}
				});
				row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, word.getRank()));
			}
			rows.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void show() {
		refresh();
		setVisibility(VISIBLE);
	}

	/** Starts the loaded words over and shows their first batch (called once they have loaded). */
	public void reset() {
		HotSearchManager.getInstance().loadFromData();
		refresh();
	}

	/** Reports that the hot words were shown, with the given source. */
	public void report(byte source) {
		KInfocHelper.reportWordShow(source);
	}
}
