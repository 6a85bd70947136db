/*
 * Shows one selectable item row with its description, an optional summary, a checkbox and an app
 * icon. The adapter calls bind each time the recycled row is reused; bind stores the item,
 * listener and enabled flag, then refreshes the text, checkbox and icon from the item. A click on
 * the checkbox flips the item's selected flag, asks the listener to redraw the list and reports
 * the action. When the row is disabled, the checkbox shows the disabled image, clicks on it are
 * ignored and the icon is drawn in grayscale.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave.PowerSaveReporter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.gamebox.GameBoxTracker;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

public class PowerSaveChildView extends LinearLayout implements View.OnClickListener {
	
	private Context context = null;
	private AppIconImageView iconView = null;
	private ImageView toggleView = null;
	private ImageView stateIcon = null;
	private TextView nameText = null;
	private PowerSaveItem item = null;
	private boolean enabled = true;
	private TextView summaryText = null;
	private RefreshListener listener = null;
	private int groupPosition = -1;
	/**
	 * Built once on inflate as a zero-saturation color matrix, used to gray out the icon of
	 * disabled rows.
	 */
	private ColorMatrix grayMatrix = null;
	private ColorMatrixColorFilter grayFilter = null;
	
	public PowerSaveChildView(Context context) {
		super(context);
		this.context = context;
	}

	public PowerSaveChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public PowerSaveChildView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child widgets can only be found after inflation has finished, so the references are
		// taken here rather than in the constructors.
		bindViews();
	}
	
    private void bindViews() {
    	iconView = (AppIconImageView)findViewById(IdRes.appIcon);
    	toggleView = (ImageView)findViewById(IdRes.checkBox);
    	nameText = (TextView)findViewById(IdRes.appName);
    	toggleView.setOnClickListener(this);
    	stateIcon = (ImageView)findViewById(IdRes.stateIcon);
    	summaryText = (TextView)findViewById(IdRes.summary);
        if(grayMatrix == null || grayFilter == null)
        {
            grayMatrix = new ColorMatrix();
            grayMatrix.setSaturation(0f);
            grayFilter = new ColorMatrixColorFilter(grayMatrix);
        }
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.checkBox && enabled) {
			toggle();
		}
	}
	
	public void toggle() {
		// Does nothing until bind has supplied both an item and a listener.
		if (item == null || listener == null) {
			return;
		}
		
		boolean selected = item.isSelected();
		item.setSelected(!selected);
		listener.refresh(); // Redraw the list
		
		// The report is sent after the flag is flipped, so it carries the new selection value.
		PowerSaveReporter.reportAction(
			item.getType(), item.getName(), item.isSelected());
	}
	
	public void bind(PowerSaveItem item, RefreshListener l, 
			boolean enabled, int groupPosition) {
		this.item = item;
		this.listener = l;
		this.enabled = enabled;
		this.groupPosition = groupPosition;
		updateView(enabled);
	}
	
	private void updateView(boolean enabled) {
		if (item == null) {
			return;
		}
		
		nameText.setText(item.getDescription());
		
		String summary = item.getSummary();
		// A null summary and an empty summary both hide the summary line, so it takes no space.
		if (summary != null && !summary.isEmpty()) {
			summaryText.setVisibility(View.VISIBLE);
			summaryText.setText(summary);
		} else {
			summaryText.setVisibility(View.GONE);
		}
		
		if (enabled) {
			toggleView.setImageResource(DrawableRes.checkBoxEnabled);
		} else {
			toggleView.setImageResource(DrawableRes.checkBoxDisabled);
		}
		toggleView.setSelected(item.isSelected());
		
		loadIcon(iconView, item);
	}

    private void loadIcon(AppIconImageView iconView, PowerSaveItem item)
    {
    	updateIconFilter();
        // An icon id of 0 means none has been assigned yet; a hash of the item name is computed
        // once and stored on the item, so later binds reuse it.
        if (item.getIconId() == 0)
        {	 
            item.setIconId(GameBoxTracker.getInstance().hashKey(item.getName(), 19));
        }
        // Marks which icon this view now waits for, so a late callback for an earlier item can be
        // told apart.
        iconView.setExpectedId(item.getIconId());
        ChildIconCallback callback = new ChildIconCallback(this, iconView, item, groupPosition);
        CachedBitmap cachedBitmap = ImageLoader.getInstance().loadImageByNumber(
    		groupPosition, item.getName(), item.getIconId(), 
    		18, callback, false);
        // A non-null result is a cached bitmap and is shown at once; otherwise the default icon is
        // shown, and the callback may apply the loaded image later.
        if (cachedBitmap != null) {
        	iconView.applyImage(item.getIconId(), cachedBitmap, groupPosition);
        } else {
        	iconView.setImageResource(DrawableRes.defaultAppIcon);
        }
    }
    
    private void updateIconFilter() {
        if (enabled)
        {
            iconView.setColorFilter(null);
        } else
        {
            iconView.setColorFilter(grayFilter);
        }
    }
}
