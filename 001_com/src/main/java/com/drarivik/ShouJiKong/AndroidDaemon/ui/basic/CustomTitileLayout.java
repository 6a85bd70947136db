/*
 * A title bar layout that cycles preset search words through its title text and wires clicks on
 * its buttons. Callers inflate it, call findViews to bind the child views, then use the setters.
 * Most setters skip a child that was not found. attach stores the activity and, when presets
 * exist, starts a self-rescheduling runnable on the layout's Handler that shows the next word each
 * interval. The rotation stops when stopSearchUpdates is called or no word is returned.
 * onPresetUpdated restarts it at once, or shows the default title when no presets remain.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.PresetSearchManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchUpdateListener;

public class CustomTitileLayout extends RelativeLayout implements
		SearchUpdateListener {
	// 顶部bar布局
	private ImageView icon;
	private TextView subtitle;
	private ImageButton rightButton;
	private ImageButton menuButton;
	private ImageButton actionButton;
	private TextView titleText;
	private ImageButton leftButton;
	private View divider;
	
	private Activity activity;
	
	/**
	 * Checked at icon-click time, so setListener may be called before or after setIconVisibility.
	 */
	Releasable listener;

	Handler handler = new Handler();
	
	// Shows the next preset search word and reschedules itself
	Runnable searchRunnable = new Runnable() {

		@Override
		public void run() {
			// A null word ends the chain because nothing is re-posted.
			String s = PresetSearchManager.getInstance().nextPresetWord();
			if (s != null) {
				setTitleText(s);
				if (handler != null) {
					int t = PresetSearchManager.getInstance().getRefreshIntervalMs();
					handler.postDelayed(this, t);
				}
			}
		}
	};

	public CustomTitileLayout(Context context) {
		super(context);
	}

	public CustomTitileLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTitileLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		
	}

	public void attach(Activity activity) {
		this.activity = activity;
		if (PresetSearchManager.getInstance().hasPresetData()) {
			// The first word appears after one second; later ones follow at the manager's
			// interval.
			handler.postDelayed(searchRunnable, 1000);
		}
	}

	public void stopSearchUpdates() {
		handler.removeCallbacks(searchRunnable);
	}
	
	public void findViews() {
		icon = (ImageView) findViewById(IdRes.custom_title_icon);
		subtitle = (TextView) findViewById(IdRes.custom_title_subtitle);
		rightButton = (ImageButton) findViewById(IdRes.custom_title_right_button);
		menuButton = (ImageButton) findViewById(IdRes.custom_title_menu_button);
		actionButton = (ImageButton) findViewById(IdRes.custom_title_action_button);
		titleText = (TextView) findViewById(IdRes.custom_title_text);
		leftButton = (ImageButton) findViewById(IdRes.custom_title_left_button);
		
		divider = findViewById(IdRes.custom_title_divider);
	}
	
	private void setTitleText(String s) {
		if (s == null) {
			titleText.setText(StringRes.search_title_default);
		}
		else {
			// Inserts the word into the title format string; null gives the fixed default title.
			titleText.setText(getResources().getString(StringRes.search_title_format, s));
		}
	}
	
	public void setListener(Releasable listener) {
		this.listener = listener;
	}
	
	public void	setIconVisibility(int visible) {
		if (icon != null) {
			icon.setVisibility(visible);
			icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A set listener replaces the dispatcher's back action instead of running
					// alongside it.
					if (listener != null) {
						listener.release();
					}
					else {
						ActionDispatcher.getInstance().onTitleBack();
					}
				}
			});
		}
	}
	
	public void setSubtitleVisibility(int visible) {
		if (subtitle != null) {
			subtitle.setVisibility(visible);
		}
		if (divider != null) {
			divider.setVisibility(visible);
		}
	}
	
	public void setMenuVisibility(int visible) {
		if (menuButton != null) {
			menuButton.setVisibility(visible);
		}
	}
	
	public int getMenuVisibility() {
		// A menu button that was not found reports GONE.
		return menuButton != null ? menuButton.getVisibility() : View.GONE;
	}
	
	public void setRightClickListener(View.OnClickListener onClickListener) {
		if (rightButton != null) {
			rightButton.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * The same listener serves both the title text and the action button.
	 */
	public void setTitleClickListener(View.OnClickListener onClickListener) {
		if (titleText != null) {
			titleText.setOnClickListener(onClickListener);
		}
		if (actionButton != null) {
			actionButton.setOnClickListener(onClickListener);
		}
	}

	@Override
	public void onPresetUpdated() {
		if (PresetSearchManager.getInstance().hasPresetData()) {
			// Skipped when attach was never called or the activity is finishing.
			if (activity == null || activity.isFinishing() || handler == null) {
				return;
			}
			// Removing any pending run first keeps a single rotation chain going.
			stopSearchUpdates();
			handler.post(searchRunnable);
		}
		else {
			setTitleText(null);
		}
		
	}

}
