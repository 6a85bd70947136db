/*
 * Shows three lists of AppInfo (downloading, downloaded, installed) as one flat list view, joined
 * in that order, with a section title on the first row of each non-empty list. rebuildSections
 * computes the titles and section start offsets that feed an AlphabetSectionIndexer, and getView
 * and the pinned-header methods query that indexer. A progress observer, registered in the
 * constructor, updates items and moves them between lists as download status changes, then calls
 * refresh to rebuild sections and redraw. Scroll state controls when row images load, and
 * onItemAction tracks the one expanded row. release clears the lists and unregisters the observer.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloadListAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, SectionIndexer, ItemActionListener,
		DownloadItemCallback {

	protected final DownloadTaskFragment fragment;
	ArrayList<AppInfo> downloadingApps;
	ArrayList<AppInfo> downloadedApps;
	ArrayList<AppInfo> installedApps;
	private final Map<String, View> viewCache = new HashMap<String, View>();
	/**
	 * Passed to each row's bindItem; it is false only while the list is flinging.
	 */
	private Boolean scrollIdle = true; // 列表是否滚动状态的标志
	/**
	 * Row position drawn expanded by getView, or -1 when no row is expanded.
	 */
	private int selectedPosition = -1; // 默认没选中项
	private boolean hasSelection = false; // 默认为没有项被选中
	private int displayMode = -1;
	private AlphabetSectionIndexer indexer;
	private String[] titles;
	private int[] sectionPositions;
	private MessageHandler host;

	public DownloadListAdapter(DownloadTaskFragment v,
			ArrayList<AppInfo> downloading, ArrayList<AppInfo> downloaded,
			ArrayList<AppInfo> installed, MessageHandler host) {
		downloadingApps = downloading;
		downloadedApps = downloaded;
		installedApps = installed;
		this.fragment = v;
		this.host = host;
		// Must run before the indexer is built, because titles and sectionPositions are still null
		// until rebuildSections fills them; all three lists must be non-null here.
		rebuildSections();
		indexer = new AlphabetSectionIndexer(titles, sectionPositions);
		// Stays registered until release is called.
		DownloadAppReceiver.regObserver(progressObserver);
	}

	public void setDisplayMode(int mode) {
		displayMode = mode;
	}

	public void refresh() {
		rebuildSections();
		indexer.setSections(titles, sectionPositions);
		notifyDataSetChanged();
	}

	/**
	 * Does not rebuild sections or redraw; call refresh afterwards so the indexer and count match
	 * the new lists.
	 */
	public void setLists(ArrayList<AppInfo> downloading,
			ArrayList<AppInfo> downloaded, ArrayList<AppInfo> installed) {
		downloadingApps = downloading;
		downloadedApps = downloaded;
		installedApps = installed;
	}

	/**
	 * titles gets one entry per non-empty list, in list order; sectionPositions holds each
	 * section's first flat position, padded with trailing zeros. For example, 2 downloading, 3
	 * downloaded and 4 installed give {0, 2, 5}. When every list is empty, the fragment's list
	 * view is hidden and its empty view shown.
	 */
	private synchronized void rebuildSections() {

		if (downloadingApps.size() > 0 && downloadedApps.size() > 0
				&& installedApps.size() > 0) {
			titles = new String[] {
					DaemonApplication.mContext.getString(
							StringRes.downloading_section_title, downloadingApps.size()),
					DaemonApplication.mContext.getString(
							StringRes.downloaded_section_title, downloadedApps.size()),
					DaemonApplication.mContext.getString(
							StringRes.installed_section_title, installedApps.size()) };
			sectionPositions = new int[] { 0, downloadingApps.size(),
					downloadingApps.size() + downloadedApps.size() };
		} else if (downloadingApps.size() <= 0 && downloadedApps.size() > 0
				&& installedApps.size() > 0) {
			titles = new String[] {
					DaemonApplication.mContext.getString(
							StringRes.downloaded_section_title, downloadedApps.size()),
					DaemonApplication.mContext.getString(
							StringRes.installed_section_title, installedApps.size()) };

			// With no downloading items, 3 downloaded and 4 installed give {0, 3, 0}: downloaded
			// starts at 0 and installed at 3.
			sectionPositions = new int[] { 0, downloadedApps.size(), 0 };

		} else if (downloadingApps.size() > 0 && downloadedApps.size() <= 0
				&& installedApps.size() > 0) {
			titles = new String[] {
					DaemonApplication.mContext.getString(
							StringRes.downloading_section_title, downloadingApps.size()),
					DaemonApplication.mContext.getString(
							StringRes.installed_section_title, installedApps.size()) };

			sectionPositions = new int[] { 0, downloadingApps.size(), 0 };

		} else if (downloadingApps.size() <= 0 && downloadedApps.size() <= 0
				&& installedApps.size() > 0) {
			titles = new String[] { DaemonApplication.mContext.getString(
					StringRes.installed_section_title, installedApps.size()) };
			// A single section starts at 0; the other slots are padding.
			sectionPositions = new int[] { 0, 0, 0 };

		} else if (downloadingApps.size() <= 0 && downloadedApps.size() > 0
				&& installedApps.size() <= 0) {
			titles = new String[] { DaemonApplication.mContext.getString(
					StringRes.downloaded_section_title, downloadedApps.size()) };
			sectionPositions = new int[] { 0, 0, 0 };

		} else if (downloadingApps.size() <= 0 && downloadedApps.size() <= 0
				&& installedApps.size() <= 0) {
			// Keeps one title so the indexer still has a section when there are no rows.
			titles = new String[] { "" };
			sectionPositions = new int[] { 0, 0, 0 };
			fragment.listView.setVisibility(View.GONE);
			fragment.emptyView.setVisibility(View.VISIBLE);
		} else if (downloadingApps.size() > 0 && downloadedApps.size() > 0
				&& installedApps.size() <= 0) {
			titles = new String[] {
					DaemonApplication.mContext.getString(
							StringRes.downloading_section_title, downloadingApps.size()),
					DaemonApplication.mContext.getString(
							StringRes.downloaded_section_title, downloadedApps.size()) };
			sectionPositions = new int[] { 0, downloadingApps.size(), 0 };

		} else if (downloadingApps.size() > 0 && downloadedApps.size() <= 0
				&& installedApps.size() <= 0) {
			titles = new String[] { DaemonApplication.mContext.getString(
					StringRes.downloading_section_title, downloadingApps.size()) };
			sectionPositions = new int[] { 0, 0, 0 };

		}
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/**
	 * Maps the flat position onto a list by subtracting the sizes of the lists before it; a
	 * position past the total is ignored.
	 */
	private synchronized void removeItemAt(int position) {
		if (position < downloadingApps.size()) {
			downloadingApps.remove(position);
		} else if (position < downloadingApps.size() + downloadedApps.size()) {
			downloadedApps.remove(position - downloadingApps.size());
		} else if (position < downloadingApps.size() + downloadedApps.size()
				+ installedApps.size()) {
			installedApps.remove(position - downloadingApps.size()
					- downloadedApps.size());
		}
	}

	public synchronized int getCount() {
		return downloadingApps.size() + downloadedApps.size()
				+ installedApps.size();
	}

	// 根据当前位置，返回相应的对象。
	// 比如，如果当前位置为0，那么在结果里取出的将是，排序结果里位置为0的记录。
	public synchronized AppInfo getItemAt(int position) {
		// With sizes 2, 3 and 4, position 6 is not below 2 or 5 but is below 9, so it returns
		// installedApps.get(6 - 2 - 3 = 1); a position of 9 or more returns null.
		if (position < downloadingApps.size()) {
			return downloadingApps.get(position);
		} else if (position < downloadingApps.size() + downloadedApps.size()) {
			return downloadedApps.get(position - downloadingApps.size());
		} else if (position < downloadingApps.size() + downloadedApps.size()
				+ installedApps.size()) {
			return installedApps.get(position - downloadingApps.size()
					- downloadedApps.size());
		}
		return null;
	}

	/**
	 * Reuses convertView through its ViewHolder tag, binds the item, shows the section tip only on
	 * a section's first row, expands only selectedPosition, and sets this adapter as listener so
	 * row actions reach onItemAction.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		AppInfo app = getItemAt(position);

		int view_Type = getItemViewType(position);

		if (null == convertView) {
			DownloadItemView itemView = new DownloadItemView(
					fragment.getActivity());
			convertView = itemView;
			itemView.setImageType(displayMode);
			itemView.bindItem(app, position, scrollIdle);
			// set a Holder
			ViewHolder holder = new ViewHolder();
			holder.itemView = itemView;
			convertView.setTag(holder);
		} else {
			ViewHolder tag = (ViewHolder) convertView.getTag();
			tag.itemView.setImageType(displayMode);
			tag.itemView.bindItem(app, position, scrollIdle);
		}

		int section = getSectionForPosition(position);
		// True only for the first row of a section, so each title appears once.
		if (getPositionForSection(section) == position) {
			String title = indexer.getSectionTitle(position);
			((DownloadItemView) convertView).showTip(View.VISIBLE, title);
		} else {
			((DownloadItemView) convertView).showTip(View.GONE, null);
		}

		if (selectedPosition != position) {
			((DownloadItemView) convertView).setExpanded(false);
		} else {
			((DownloadItemView) convertView).setExpanded(true);
		}
		((DownloadItemView) convertView).setListener(this);

		return convertView;
	}

	/**
	 * 0 for downloading rows, 1 for downloaded rows and 2 for installed rows or any later
	 * position, which matches the three types from getViewTypeCount.
	 */
	public int getItemViewType(int position) {
		if (position < downloadingApps.size()) {
			return 0;
		}
		if (position < downloadingApps.size() + downloadedApps.size()) {
			return 1;
		}
		return 2;
	}

	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Returns 0 when there is no indexer or the position is negative, 2 when the position is the
	 * row just before the next section starts, and 1 otherwise. With sections at {0, 2, 5},
	 * position 1 finds the next section at 2 and returns 2.
	 */
	public int getPinnedHeaderState(int position) {
		if (indexer == null || position < 0)
			return 0;
		int section = getSectionForPosition(position);

		int nextIndex = getPositionForSection(section + 1);
		if (nextIndex != -1 && position == nextIndex - 1) {
			return 2;
		}
		return 1;
	}

	/**
	 * Sets the pinned header's text to the title of the section that holds position.
	 */
	public void bindItem(View view, int position, int alpha) {
		String title = indexer.getSectionTitle(position);
		TextView titleView = (TextView) view.findViewById(IdRes.section_title);
		titleView.setText(title);
	}

	/**
	 * The fallback keeps one empty section so callers never get an empty array.
	 */
	public Object[] getSections() {
		if (indexer == null) {
			return new String[] { "" };
		}
		return indexer.getSections();
	}

	public int getPositionForSection(int section) {
		if (indexer == null) {
			return -1;
		}
		return indexer.getPositionForSection(section);
	}

	public int getSectionForPosition(int position) {
		if (indexer == null) {
			return -1;
		}
		return indexer.getSectionForPosition(position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Images are not loaded while flinging. On leaving a fling, the list is
		// redrawn once and image loading resumes. Touch scrolling counts as idle.
		if (SCROLL_STATE_FLING == scrollState) {
			scrollIdle = false;
		} else if (scrollState == SCROLL_STATE_IDLE) {
			// 空闲时才能去加载图片
			if (!scrollIdle) {
				scrollIdle = true;
				notifyDataSetChanged();
				FaceImageManager.getInstance().resume();
			}
		} else {
			if (!scrollIdle) {
				scrollIdle = true;
				notifyDataSetChanged();
				FaceImageManager.getInstance().resume();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView2 receives pinned-header updates.
		if (view instanceof PinnedHeaderListView2) {
			((PinnedHeaderListView2) view)
					.updatePinnedHeader(firstVisibleItem);
		}
	}

	public long getItemId(int id) {
		return 0;
	}

	/**
	 * type is the row's flat position. Action 1 toggles that row's expansion, action 2 removes the
	 * row and collapses any selection, and action 3 rebuilds sections and redraws.
	 */
	@Override
	public void onItemAction(int type, int action) {
		if (action == 1) {
			if (selectedPosition != type) {
				// 单击选中
				if (!hasSelection) {
					// A first selection does not redraw the list; only switching from one expanded
					// row to another does.
					selectedPosition = type;
					hasSelection = true;
				} else {// 单击换项展开时，界面刷新
					hasSelection = true;
					selectedPosition = type;
					notifyDataSetChanged();
				}
			} else {
				// 再次点击收起按钮
				if (hasSelection) {
					// Collapsing clears the selection without redrawing.
					selectedPosition = -1;
					hasSelection = false;
				}
			}
		} else if (action == 2) {
			// 移除条目时，当前折叠
			removeItemAt(type);
			selectedPosition = -1;
			hasSelection = false;
			refresh();
		} else if (action == 3) {
			refresh();
		}
	}

	/**
	 * Clears the lists in place; they are the same list objects passed to the constructor or
	 * setLists, so their other holders see them emptied too.
	 */
	public void release() {
		if (downloadingApps != null) {
			downloadingApps.clear();
		}
		if (downloadedApps != null) {
			downloadedApps.clear();
		}
		if (installedApps != null) {
			installedApps.clear();
		}
		DownloadAppReceiver.unRegObserver(progressObserver);
	}

	/**
	 * Searches downloading, then downloaded, then installed for the first item whose id equals
	 * downloadID (when it is not -1) or whose package name equals a non-empty apkPkgName. Only
	 * that first match is updated.
	 */
	DownloadProgressListener progressObserver = new DownloadProgressListener() {
		@Override
		public void progressListener(int downloadProcess, String apkPkgName,
				int downloadID, int downloadStatus) {

			if (downloadingApps != null) {

				for (AppInfo appInfo : downloadingApps) {
					if ((appInfo != null && downloadID != -1 && appInfo.getId() == downloadID)
							|| (apkPkgName != null && apkPkgName.length() > 0 && apkPkgName
									.equals(appInfo.getPkname()))) {
						appInfo.setTempprogressdata(downloadProcess);
						appInfo.setDownLoadType(downloadStatus);
						// statuses 2 and 8 move the item to the downloaded list
						if (2 == downloadStatus || 8 == downloadStatus) {
							if (downloadedApps != null) {
								appInfo.setDownloadSuccessTime(System
										.currentTimeMillis());
								downloadedApps.add(0, appInfo);
								downloadingApps.remove(appInfo);
								Collections.sort(downloadedApps,
										DownloadTaskFragment.sortComparator);
								refresh();
							}

						} else if (3 == downloadStatus) {
							// status 3 moves the item to the installed list
							if (installedApps != null) {
								installedApps.add(0, appInfo);
								downloadingApps.remove(appInfo);
								Collections.sort(installedApps,
										DownloadTaskFragment.sortComparator);
								refresh();
							}

						} else if (-2 == downloadStatus) {
							downloadingApps.remove(appInfo);
							refresh();
						} else if ((-1 == downloadStatus && downloadProcess == -1)
								|| (-3 == downloadStatus && downloadProcess == -1)) {
							// Progress -1 with status -1 or -3 resets the item's signature type to
							// 0.
							appInfo.setSignatureType(0);
						}
						// A further redraw happens only when UpgradeBadgeView.countB is 1 and the
						// app detail screen is not on top.
						if (UpgradeBadgeView.countB == 1
								&& !UiInstance.getInstance()
										.isAppDetailOnTop()) {
							notifyDataSetChanged();
						}
						// Returns straight after the list being iterated may have been changed;
						// continuing the for-each loop after a remove would throw
						// ConcurrentModificationException.
						return;
					}
				}

			}

			if (downloadedApps != null) {
				for (AppInfo appInfo : downloadedApps) {

					if ((appInfo != null && downloadID != -1 && appInfo.getId() == downloadID)
							|| (apkPkgName != null && apkPkgName.length() > 0 && apkPkgName
									.equals(appInfo.getPkname()))) {
						appInfo.setTempprogressdata(downloadProcess);
						appInfo.setDownLoadType(downloadStatus);
						// Status 3 shows the root-install toast when AppConfig reports root,
						// stamps the success time and moves the item to the sorted installed list.
						if (3 == downloadStatus) {
							if (AppConfig.isGetRoot()){
								BasicActivity.showToast(fragment.getString(
										StringRes.root_install_toast,
										appInfo.getName()), 0);
							}
							if (installedApps != null) {
								appInfo.setDownloadSuccessTime(System
										.currentTimeMillis());
								installedApps.add(0, appInfo);
								downloadedApps.remove(appInfo);
								Collections.sort(installedApps,
										DownloadTaskFragment.sortComparator);
								refresh();
							}
						} else if (-2 == downloadStatus
								&& (downloadID != -1 && appInfo.getId() == downloadID)
								&& downloadProcess == -1) {
							downloadedApps.remove(appInfo);
							refresh();
						}
						// This redraw condition is countB not 0, broader than the downloading
						// branch's countB equal to 1.
						if (UpgradeBadgeView.countB != 0
								&& !UiInstance.getInstance()
										.isAppDetailOnTop()) {
							notifyDataSetChanged();
						}
						return;
					}
				}
			}

			if (installedApps != null) {
				for (AppInfo appInfo : installedApps) {

					if ((appInfo != null && downloadID != -1 && appInfo.getId() == downloadID)
							|| (apkPkgName != null && apkPkgName.length() > 0 && apkPkgName
									.equals(appInfo.getPkname()))) {
						// Installed items react only to status -2, which removes them; the loop
						// stops at the first match either way.
						if (-2 == downloadStatus) {
							installedApps.remove(appInfo);
							refresh();
						}
						break;
					}
				}
			}

		}

	};

}
