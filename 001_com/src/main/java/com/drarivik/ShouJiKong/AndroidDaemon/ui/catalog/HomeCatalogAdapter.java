/*
 * Feeds a sectioned catalog list that shows two CatalogBean entries per row, with a title above a
 * row whenever the app type changes. setItems stores the flat list and triggers a redraw. getView
 * maps row n to entries 2n and 2n+1 and binds each entry's name, click listener and icon. loadIcon
 * starts the image fetch, and CatalogImageCallback2 later fills the icon. Taps go to
 * CatalogItemClickListener, which reads the adapter's channel, area, tabs and indexOffset and
 * reports back through sendItemReport.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean.AppType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.stat.report.StatReporter;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.List;

public class HomeCatalogAdapter extends BaseCatalogAdapter implements
		OnClickListener, CatalogViewBinder {

	/**
	 * Flat entry list that rows take in pairs; null means no data.
	 */
	private List<CatalogBean> items = null;

	Context context;

	/**
	 * Area code copied into both the click request and every statistics report.
	 */
	int area = 0;
	int channel;

	private AppType appType = AppType.NONE_TYPE;
	/**
	 * Added to an entry's bound position before a tap is reported as its site.
	 */
	int indexOffset = 0;
	/**
	 * Passed to the image loader and the icon view in the position argument; stays -1 until
	 * setImageType is called.
	 */
	private int imageType = -1;

	TabItem primaryListener;
	TabItem secondaryListener;

	// 供同包的点击监听器上报统计
	static void sendItemReport(HomeCatalogAdapter adapter, String appImageName,
			int site, int action) {
		adapter.sendReport(appImageName, site, action);
	}

	public HomeCatalogAdapter(Context context, int channelCode,
			TabItem primaryListener, TabItem secondaryListener) {
		this.context = context;
		this.channel = channelCode;
		this.primaryListener = primaryListener;
		this.secondaryListener = secondaryListener;

	}

	public void setArea(int area) {
		this.area = area;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	@Override
	public int getCount() {
		int tmpcount = 0;
		if (null == items || 0 == items.size()) {
			return 0;
		}

		tmpcount = items.size();

		// Two entries share a row, so an odd count gains a row for the lone last entry. For
		// example, 5 entries give 5/2+1 = 3 rows, 4 entries give 2, and a single entry returns 1
		// directly.
		if (tmpcount % 2 != 0) {

			if (2 < tmpcount) {
				return (tmpcount / 2 + 1);

			}
			else
				return tmpcount;

		}

		return (tmpcount / 2);

	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end, which getView relies on to detect a missing right-hand entry
		// in the last row.
		if ((null == items) || (0 == items.size()) || (position >= items.size())) {
			return null;
		}

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CatalogViewHolder2 holder;
		if (convertView == null) {
			convertView = View.inflate(context, LayoutIds.home_catalog_item, null);
			holder = new CatalogViewHolder2(this);
			holder.title = (TextView) convertView
					.findViewById(IdRes.section_title);
			holder.icon = (AppIconImageView) convertView
					.findViewById(IdRes.app_icon_left);
			holder.name = (TextView) convertView
					.findViewById(IdRes.app_name_left);
			holder.icon2 = (AppIconImageView) convertView
					.findViewById(IdRes.app_icon_right);
			holder.name2 = (TextView) convertView
					.findViewById(IdRes.app_name_right);
			holder.row = convertView.findViewById(IdRes.item_row);
			holder.divider = convertView.findViewById(IdRes.item_divider);

			convertView.setTag(holder);
		} else {
			holder = (CatalogViewHolder2) convertView.getTag();
		}

		// A row maps to its left entry, so row 3 reads entries 6 and 7.
		int tempPosition = 2 * position;
		CatalogBean temp = (CatalogBean) getItem(tempPosition);
		boolean isSection = false;
		// 首个节点，肯定为section
		if (position == 0) {
			isSection = true;
		} else { // 否则与上一行的首项比较，两个type不一致则为section
			CatalogBean bean;
			// Only left-hand entries are compared. With types A,A,A,B,B, row 1 holds entries 2 and
			// 3 under A's title, and the B title appears on row 2 at entry 4.
			bean = (CatalogBean) getItem(tempPosition - 2);
			if (temp.getAppType() != bean.getAppType()) {
				isSection = true;
			}
		}

		if (isSection) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setOnClickListener(this);
			holder.title.setText(getTypeTitle(temp.getAppType()));
		} else {
			holder.title.setVisibility(View.GONE);
			holder.divider.setVisibility(View.VISIBLE);
		}

		// A recycled view may have hidden the right icon for a short last row, so visibility is
		// restored before binding.
		holder.row.setVisibility(View.VISIBLE);
		holder.icon2.setVisibility(View.VISIBLE);
		// 第一区段
		if (temp instanceof CatalogBean) {
			CatalogBean ci = temp;
			if (ci != null) {
				// Bound positions are one-based: the left entry of row 0 gets 1 and its right
				// partner gets 2.
				bindItem(ci, holder.icon, holder.name, tempPosition + 1);
			}
		}

		// 第二区段
		Object next = getItem(tempPosition + 1);
		if (next != null) {
			if (next instanceof CatalogBean) {
				CatalogBean bean = (CatalogBean) next;
				bindItem(bean, holder.icon2, holder.name2, tempPosition + 2);
			}

		} else {// 后续Item不存在
			// The right slot is cleared and disabled so a recycled row keeps no stale name or tap
			// target.
			holder.icon2.setVisibility(View.INVISIBLE);
			holder.name2.setText("");
			holder.name2.setOnClickListener(null);
			holder.name2.setEnabled(false);
		}

		return convertView;
	}

	/**
	 * 根据类别获取标题
	 * 
	 * @param type
	 *            类别
	 * @return 标题
	 */
	private String getTypeTitle(AppType type) {
		// Any type other than normal or game, including NONE_TYPE, gets the generic other title.
		return ((AppType.NORMAL_APP_TYPE == type) ? context
				.getString(StringRes.catalog_type_app)
				: ((AppType.GAME_APP_TYPE == type) ? context
						.getString(StringRes.catalog_type_game) : context
						.getString(StringRes.catalog_type_other)));
	}

	/**
	 * 绑定一项的图标、名称与点击处理
	 * 
	 * @param temp
	 *            要显示的CatalogBean
	 */
	private void bindItem(CatalogBean temp, AppIconImageView icon,
			TextView name, int position) {
		loadIcon(icon, BitmapUtils.buildThumbnailUrl(temp.getIconUrl(), temp.getLargeIconUrl()), temp);
		name.setText(temp.getName());
		name.setOnClickListener(new CatalogItemClickListener(this, temp, position));
		name.setEnabled(true);
	}

	@Override
	public void setItems(ArrayList<?> items) {
		// A null list is ignored and the current items stay; a non-null list is stored by
		// reference.
		if (null == items || !(items instanceof ArrayList)) {
			return;
		}
		this.items = (List<CatalogBean>) items;
		this.notifyDataSetChanged();
	}

	@Override
	public void refresh() {
		// Notifies only when there was data, so refreshing an empty adapter redraws nothing.
		if (items != null) {
			items = null;
			notifyDataSetChanged();
		}
	}

	// 加载图标
	private void loadIcon(AppIconImageView imageView, String imageUrl,
			CatalogBean data) {

		// When image display is turned off and the connection type is 1, 2 or 5, the placeholder
		// is shown and no request is made. On any other connection type the image loads anyway.
		if (!AppSettings.isImgDisplay()) {
			if (ConnectionChangedReceiver.APP_NETTYPE == 1
					|| ConnectionChangedReceiver.APP_NETTYPE == 2
					|| ConnectionChangedReceiver.APP_NETTYPE == 5) {
				imageView.setImageResource(DrawableRes.icon_no_image);
				Logger
						.debug("HomeCatalogAdapter", "net is 2g or 3g ,don't load image!");
				return;
			}
		}

		// The expected id is set before the request so the callback's isDiscardPreImageRequest
		// compares against this entry.
		imageView.setExpectedId(data.getId());
		CatalogImageCallback2 callback = new CatalogImageCallback2(this, imageView, data, imageType);
		CachedBitmap request = ImageLoader.getInstance().loadImageByNumber(imageType, imageUrl,
				data.getId(), 3, callback, visible);

		// A non-null result is applied at once; otherwise the default icon stays until the
		// callback's imageLoaded supplies a bitmap.
		if (request != null) {
			imageView.applyImage(data.getId(), request, imageType);
		} else {
			imageView.setImageResource(DrawableRes.icon_default);
		}
	}

	@Override
	public int getViewType(int position) {
		// Returns 0 for an empty list or a negative position, 2 for row 0, and 1 for every other
		// row.
		if (getCount() == 0 || position < 0) {
			return 0;
		} else {
			return isSectionHeader(position) ? 2 : 1;
		}
	}

	@Override
	public void bindHeader(View row, int position, int cornerRadius) {
		// Takes the title from the row's left entry at position * 2.
		CatalogBean temp = (CatalogBean) getItem(position * 2);
		String type = getTypeTitle(temp.getAppType());
		if (!TextUtils.isEmpty(type)) {
			((TextView) row.findViewById(IdRes.section_title)).setText(type);
		}
	}

	private boolean isSectionHeader(int position) {
		if (position == 0)
			return true;

		return false;

	}

	@Override
	public void onClick(View view) {
	}

	private void sendReport(String appImageName, int softId, int action) {
		// Every report fills the tab name and content fields with n and softid with 0; the value
		// passed as softId goes under the site key.
		Bundle bundle = new Bundle();
		bundle.putString(("tabname"), "n");
		bundle.putInt("softid", 0);
		bundle.putInt("area", area);
		bundle.putString("apppage", appImageName);
		bundle.putString("content1", "n");
		bundle.putString("content2", "n");
		bundle.putInt("site", softId);
		bundle.putInt("action", action);
		StatReporter.report(bundle);
	}
}
