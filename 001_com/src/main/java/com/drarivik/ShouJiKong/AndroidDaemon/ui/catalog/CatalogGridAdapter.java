/*
 * Fills a three-column grid with at most six catalog entries and turns a tap on one into
 * navigation. setItems trims the list, getCount pads it to whole rows, and getView shows a padding
 * cell as a blank title because getItem returns null past the real entries. onItemClick picks the
 * destination from the entry's order value: a topic page, a label page, an app detail or a URL. It
 * opens that destination through the activity's fragment stack manager or UiInstance, then sends a
 * statistics bundle through reportAction.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentStackManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogEntry;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.label.LabelActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.label.LabelParams;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicPageParams;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.KInfocHelper;

import java.util.ArrayList;

public class CatalogGridAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	/* topics列表 */
	private ArrayList<CatalogEntry> items;

	/**
	 * Order values that onItemClick compares against CatalogEntry.getOrder; a tap on an entry with
	 * any other value does nothing.
	 */
	private final int TYPE_TOPIC = 1;
	private final int TYPE_LABEL = 2;
	private final int TYPE_APP = 3;
	private final int TYPE_URL = 4;
	private Context context;
	private PathTracker pathParam;
	/**
	 * Copied into every destination's parameters and into each report; it stays 203 until setArea
	 * is called.
	 */
	private int area = 203;

	public CatalogGridAdapter(Context context, PathTracker pathParam) {
		this.context = context;
		this.pathParam = pathParam;
	}

	public void setArea(int area) {
		this.area = area;
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}

		// Rounds up to a multiple of three so the last row is full: five entries give 5 + 3 - 2 =
		// 6 cells, and six entries stay at six.
		if (items.size() % 3 == 0) {
			return items.size();
		} else {
			return items.size() + 3 - items.size() % 3;
		}
	}

	@Override
	public Object getItem(int position) {
		// Padding positions return null; getView shows them with an empty title and onItemClick
		// ignores them.
		if (items != null && position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = View.inflate(
					context,
					R.layout.catalog_grid_item,
					null);
		}

		TextView titleView = (TextView) view
				.findViewById(R.id.grid_item_title);

		CatalogEntry catalogEntry = (CatalogEntry) getItem(position);
		if (catalogEntry != null) {
			titleView.setText(catalogEntry.getTitle());
			if (catalogEntry.isEnabled()) {
                titleView.setTextColor(context.getResources().getColorStateList(
                        R.color.grid_text_enabled));
			} else {
                titleView.setTextColor(context.getResources().getColorStateList(
                        R.color.grid_text_disabled));
			}
		} else {
			titleView.setText("");
		}

		return view;
	}

	/** The grid this adapter fills gets three columns, the row width that getCount pads to. */
	public void setGridView(GridView gridView) {
		gridView.setNumColumns(3);
	}

	public void setItems(ArrayList<CatalogEntry> items) {
		// 6宫格先固定为6个
		if (items != null && items.size() > 0) {
			if (items.size() > 6) {
				this.items = new ArrayList<CatalogEntry>();
				this.items.addAll(items.subList(0, 6));
			} else {
				this.items = items;
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = getItem(position);
		if (item != null && item instanceof CatalogEntry) {
			CatalogEntry catalogEntry = (CatalogEntry) item;
			int order = catalogEntry.getOrder();

			pathParam.setPageType(6);

			// Both this cast and the stack manager lookup require the adapter's context to be an
			// Activity.
			Activity activity = (Activity) context;
			FragmentStackManager fragmentStackManager = UiInstance
					.getInstance().getViewControl(
							(Activity) context);
			switch (order) {
			case TYPE_TOPIC:
				TopicPageParams topicPageParams = new TopicPageParams();
				try {
					// The entry's URL field carries the numeric id, and a non-numeric value falls
					// back to id 1 so the tap still navigates. The label and app cases below do
					// the same.
					topicPageParams.setTopicId(Integer.parseInt(catalogEntry.getUrl()));
				} catch (NumberFormatException e) {
					topicPageParams.setTopicId(1);
				}
				topicPageParams.setTitle(catalogEntry.getTitle());
				topicPageParams.setArea(area);
				if (fragmentStackManager != null) {
					fragmentStackManager.pushFragmentWithArgs(
							new TopicAppActivity(),
							topicPageParams, pathParam);
				}
				// The site is one-based, so a tap on the first cell reports 1. Topic and label
				// taps report soft id 0.
				reportAction(0, catalogEntry.getTitle(), position + 1, 2);
				break;
			case TYPE_LABEL:
				LabelParams labelParams = new LabelParams();
				try {
					labelParams.setTagId(Integer.parseInt(catalogEntry.getUrl()));
				} catch (NumberFormatException e) {
					labelParams.setTagId(1);
				}
				labelParams.setName(catalogEntry.getTitle());
				labelParams.setTagType(2);
				labelParams.area = area;
                labelParams.showTitle = false;
				
				if (fragmentStackManager != null) {
					fragmentStackManager.pushFragmentWithArgs(
                            new LabelActivity(),
							labelParams, pathParam);
				}
				reportAction(0, catalogEntry.getTitle(), position + 1, 2);
				break;
			case TYPE_APP:
				// 生成需要的数据
				AppDetailData detail = new AppDetailData();
				detail.setArea(area);

				detail.setSourceTab("n");
				detail.setAppPage("n");
				try {
					detail.setAppId(Integer.parseInt(catalogEntry.getUrl()));
				} catch (Exception e) {
					detail.setAppId(1);
				}
				detail.setCount(catalogEntry.getCount());
				detail.setPosition(position);
				if (fragmentStackManager != null) {
					fragmentStackManager.pushAppFragment(detail.getAppId());
				}
				// Only the app case reports a real soft id: the parsed id, or 1 if parsing failed.
				reportAction(detail.getAppId(), catalogEntry.getTitle(), position + 1, 2);
				break;
			case TYPE_URL:
				// URL entries bypass the fragment stack and go straight to
				// UiInstance.startActivity with the raw URL, and the report carries that URL where
				// the other cases report the title.
				UiInstance.getInstance()
						.startActivity(
								2,
								1,
								catalogEntry.getUrl(),
								pathParam, activity);
				reportAction(0, catalogEntry.getUrl(), position + 1, 2);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds one statistics bundle per tap. The tab name and both content fields are the fixed
	 * value "n", and area is read from the field when the tap is reported.
	 */
	private void reportAction(int soft_id, String appPage, int site, int action) {
		Bundle b = new Bundle();
		// 暂时没有该字段
		String path = "n";
		b.putString("tabname", path);
		b.putInt("softid", soft_id);
		b.putInt("area", area);
		// apppage path
		b.putString("apppage", appPage);
		b.putString("content1", "n");
		b.putString("content2", "n");
		b.putInt("site", site);
		b.putInt("action", action);
		KInfocHelper.reportTabShowBundle(b);
	}

}
