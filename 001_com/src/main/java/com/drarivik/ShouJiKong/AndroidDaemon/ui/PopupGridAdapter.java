/*
 * Feeds the popup list with rows that each show two items: the left cell from an even index and
 * the right cell from the odd index after it. Each bind reads the item's selected flag to choose
 * the text colour and icon, and installs a new ItemClickListener that carries the item's list
 * index.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppItem;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

public class PopupGridAdapter extends BaseAdapter {
	final AppListPopup popup;

	public PopupGridAdapter(AppListPopup appListPopup) {
		this.popup = appListPopup;
	}

	// two items per row
	public int getCount() {
		// The row count is the item count halved and rounded up: 4 items give 2 rows, 5 give 3, 1
		// stays 1, and null or empty gives 0.
		int i = 0;
		if ((this.popup.items != null) && (this.popup.items.size() != 0)) {
			i = this.popup.items.size();
			if (i % 2 != 0) {
				if (2 < i)
					i = i / 2 + 1;
			} else {
				i /= 2;
			}
		}
		return i;
	}

	/**
	 * Takes an item index, not a row index; getView passes the row number times two, and times two
	 * plus one.
	 */
	public Object getItem(int position) {
		return this.popup.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int index, View convertView, ViewGroup parent) {
		View ret = convertView;
		ItemViewHolder viewHolder;
		// A fresh row view is inflated and its holder stored as the tag; a recycled view reuses
		// the holder from its tag.
		if (ret == null) {
			ItemViewHolder holder = new ItemViewHolder();
			ret = View.inflate(this.popup.context, LayoutIds.appListPopupItem, null);
			holder.titleLeft = ((TextView) ret.findViewById(IdRes.itemTitleLeft));
			holder.titleRight = ((TextView) ret
					.findViewById(IdRes.itemTitleRight));
			holder.iconLeft = ((AppIconImageView) ret
					.findViewById(IdRes.itemIconLeft));
			holder.iconRight = ((AppIconImageView) ret
					.findViewById(IdRes.itemIconRight));
			ret.setTag(holder);
			viewHolder = holder;
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
		// Row 2 binds items 4 and 5. The left item always exists, because getCount rounds up only
		// for an odd last item.
		Object leftTag = getItem(index * 2);
		if ((leftTag != null) && ((leftTag instanceof AppItem))) {
			AppItem appItem = (AppItem) leftTag;

			viewHolder.titleLeft.setText(appItem.getName());
			viewHolder.titleLeft.setOnClickListener(new ItemClickListener(
					popup, appItem, index * 2));
			// Icons come from the shared maps by the item's key; a key missing from them gives a
			// null background.
			if (appItem.isSelected()) {
				viewHolder.titleLeft.setTextColor(popup.context.getResources()
						.getColor(ColorRes.popupTextSelected));
				viewHolder.iconLeft.setBackgroundDrawable(AppListPopup.selectedIcons
						.get(appItem.getKey()));
			} else {
				viewHolder.titleLeft.setTextColor(popup.context.getResources()
						.getColor(ColorRes.popupTextNormal));
				viewHolder.iconLeft.setBackgroundDrawable(AppListPopup.unselectedIcons
						.get(appItem.getKey()));
			}
		}
		int rightIndex = index * 2 + 1;
		// With an odd count, the last row has no right item, and this check keeps getItem in
		// range.
		if (rightIndex < popup.items.size()) {
			Object rightTag = getItem(rightIndex);
			if (((rightTag instanceof AppItem))
					&& (rightTag != null)) {
				AppItem appItem = (AppItem) rightTag;
				viewHolder.iconRight.setVisibility(View.VISIBLE);
				viewHolder.titleRight.setEnabled(true);

				viewHolder.titleRight.setText(appItem.getName());
				viewHolder.titleRight.setOnClickListener(new ItemClickListener(
						popup, appItem, index * 2 + 1));
				if (appItem.isSelected()) {
					viewHolder.titleRight.setTextColor(popup.context
							.getResources().getColor(ColorRes.popupTextSelected));
					viewHolder.iconRight
							.setBackgroundDrawable(AppListPopup.selectedIcons
									.get(appItem.getKey()));
				} else {
					viewHolder.titleRight.setTextColor(popup.context
							.getResources().getColor(ColorRes.popupTextNormal));
					viewHolder.iconRight
							.setBackgroundDrawable(AppListPopup.unselectedIcons
									.get(appItem.getKey()));
				}
			} else {
				viewHolder.iconRight.setVisibility(View.INVISIBLE);
				viewHolder.titleRight.setText("");
				viewHolder.titleRight.setOnClickListener(null);
				viewHolder.titleRight.setEnabled(false);
			}
		} else {
			// The right cell is blanked, hidden and disabled so a recycled row keeps no earlier
			// item's text or click target.
			viewHolder.iconRight.setVisibility(View.INVISIBLE);
			viewHolder.titleRight.setText("");
			viewHolder.titleRight.setOnClickListener(null);
			viewHolder.titleRight.setEnabled(false);
		}

		return ret;
	}

}
