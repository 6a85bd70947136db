/*
 * Base adapter for app lists with section headers, a pinned header, expandable child apps and
 * upgrade flags. attach must run before use: it creates the item list and registers this adapter
 * with DownloadAppReceiver and AppUpgradeManager2, and release clears both lists and unregisters
 * it. loadDetail requests details for an app with code 40. onResult unpacks the returned map, and
 * mergeResult attaches the new apps, minus any already shown, as children of the item whose id was
 * sent. Scroll callbacks turn scrollable off during a fling and keep the pinned header in step,
 * taking its title from sectionTitles.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public abstract class ListBaseAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, DownloadProgressListener, UpgradeCallback, ResultCallback, OnListScrollListener, PinnedHeaderAdapter {
    /**
     * Positions of section header rows; getItemViewType reports type 1 for these and 0 for the
     * rest, and getHeaderState returns 2 on them.
     */
    public TreeSet<Integer> headerPositions = new TreeSet<Integer>();
    /**
     * Section titles keyed by the position where each section starts; findSectionIndex picks the
     * key that applies to a row.
     */
    public SparseArray<CharSequence> sectionTitles = new SparseArray<CharSequence>();
    public ArrayList<Object> items = null;
    /**
     * Apps flagged upgradable by updateUpgradeState; the whole list is passed to
     * AppUpgradeManager2.addApps after each change.
     */
    protected ArrayList<Object> upgradeItems = new ArrayList<Object>();
    public ListView listView = null;
    protected PopupWindowHost listener = null;
    protected MainTabSwitcher dataHandler = null;
    private Activity activity;
    /**
     * Package-private so ListItemCallback can set it; loadDetail clears it, and while it is false
     * mergeResult attaches children without redrawing.
     */
    boolean needsRefresh = false;
    /**
     * False only from the start of a fling until the next touch-scroll or idle state.
     */
    protected boolean scrollable = true;

    public void setNeedRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * Replaces items with a new empty list, so getItem and mergeResult depend on this having run;
     * release undoes both registrations.
     */
    public void attach(PopupWindowHost listener, MainTabSwitcher dataHandler, Activity activity) {
        this.listener = listener;
        this.dataHandler = dataHandler;
        this.activity = activity;
        items = new ArrayList<Object>();
        DownloadAppReceiver.regObserver(this);
        AppUpgradeManager2.getInstance().addListener(this);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows.
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, including negative ones, give null rather than an exception.
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public abstract void handleItem(Object obj);

    @Override
    public int getItemViewType(int position) {
        return headerPositions.contains(position) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {

        // Must exceed every type getItemViewType returns, and that method only returns 0 or 1.
        return 5;
    }

    // 0 when there is no pinned header, 2 on a section header row, 1 otherwise
    @Override
    public int getHeaderState(int position) {
        // Row 0 and an empty list both give state 0.
        if (getCount() == 0 || position <= 0) {
            return 0;
        }

        if (1 == getItemViewType(position)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {
        // Positive rows look up the section of the row above them. Example: with sections starting
        // at 0 and 5, row 6 shows the title for 5, while row 5 still shows the title for 0. The
        // alpha argument is not used.
        int pos = position;
        if (position > 0) {
            pos = position - 1;
        }
        TextView lblHeader = (TextView) header.findViewById(R.id.header_title);
        int sectionIndex = findSectionIndex(pos);
        lblHeader.setText(sectionTitles.get(sectionIndex));
    }

    // largest section start that is not after the given position
    private int findSectionIndex(int position) {
        // Starts at 0, so 0 is returned when no key fits. Example: with keys 0, 5 and 12, position
        // 7 gives 5 and position 12 gives 12.
        int resultNum = 0;
        for (int i = 0, size = sectionTitles.size(); i < size; i++) {
            int num = sectionTitles.keyAt(i);
            if (num <= position && num > resultNum) {
                resultNum = num;
            }
        }
        return resultNum;
    }

    @Override
    public void update() {

    };

    @Override
    public void upgradefinish() {
        // Hands over the whole upgrade list collected so far, then redraws.
        AppUpgradeManager2.getInstance().addApps(upgradeItems);
        notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int state) {
        // Only a fling clears scrollable. Reaching idle sets it again and redraws every row, while
        // touch scrolling only sets it.
        switch (state) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                setScrollable(true);

                Logger.debug("ListBaseAdatpter", "onScrollStateChanged_______1 : " + isScrollable());

                notifyDataSetChanged();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                setScrollable(true);

                Logger.debug("ListBaseAdatpter", "onScrollStateChanged_______2 : " + isScrollable());

                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                setScrollable(false);

                Logger.debug("ListBaseAdatpter", "onScrollStateChanged_______3 : " + isScrollable());

                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The pinned header is repositioned only when the list is a ScrollOverListView and the
        // activity passed to attach is not finishing.
        if (!activity.isFinishing() && view instanceof ScrollOverListView) {
            ScrollOverListView scrollOverListView = (ScrollOverListView) view;
            scrollOverListView.controlPinnedHeader(firstVisibleItem);
        }
    }

    /**
     * Counterpart of attach; afterwards items stays an empty list rather than null.
     */
    public void release() {
        if (items != null) {
            items.clear();
        }

        if (upgradeItems != null) {
            upgradeItems.clear();
        }

        DownloadAppReceiver.unRegObserver(this);
        AppUpgradeManager2.getInstance().removeListener(this);
    }

    // attaches the loaded apps as children of the item with the given id, skipping apps already listed
    synchronized public void mergeResult(int appId, Object rs, String title) {
        ArrayList<AppInfo> rootApps = (ArrayList<AppInfo>) rs;
        if (rootApps != null && items != null) {

            // The item whose id equals appId; if no item has that id, nothing is attached.
            AppInfo app = null;
            for (int i = 0; i < rootApps.size(); i++) {
                AppInfo newApp = rootApps.get(i);
                // Set by a match among an item's children. The inner break only leaves the
                // children loop, so this flag stops the scan of items at the next AppInfo.
                boolean skip = false;
                for (Object tempItem : items) {
                    if (tempItem == null || !(tempItem instanceof AppInfo)) {
                        continue;
                    }

                    if (skip) {
                        break;
                    }
                    AppInfo tempApp = (AppInfo) tempItem;
                    if (appId == tempApp.getId()) {
                        app = tempApp;
                    }

                    // already listed as an item: drop it from the loaded apps
                    if (tempApp.getId() == newApp.getId()) {
                        // Removing shifts later apps down one place, so i is stepped back.
                        // Example: with loaded apps A, B, C and B already shown, C moves to index
                        // 1 and is checked next.
                        rootApps.remove(i);
                        i--;
                        break;
                    }

                    // already listed as a child of an item: drop it from the loaded apps
                    if (tempApp.children != null && tempApp.children.size() > 0) {
                        int size = tempApp.children.size();

                        for (int j = 0; j < size; j++) {
                            if (tempApp.children.get(j).getId() == newApp.getId()) {
                                rootApps.remove(i);
                                i--;
                                skip = true;
                                break;
                            }
                        }
                    }
                }
            }

            // Children are replaced wholesale only when some loaded app survived and the target
            // item exists; the title goes on the first surviving app.
            if (rootApps.size() > 0 && app != null) {
                if (title != null) {
                    rootApps.get(0).setDescription(title);
                }
                app.children = rootApps;
                // Redraws here only once ListItemCallback has set needsRefresh again after
                // loadDetail cleared it.
                if (needsRefresh) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onResult(int taskId, int code, Response response) {
        // Ignores results once the screen is gone. A BasicActivity must be neither destroyed nor
        // finishing, a MainTabActivity must not be finishing, and any other activity always
        // passes.
        if (activity != null && ((activity instanceof BasicActivity) ? (!((BasicActivity) activity).isDesdroy() && !activity.isFinishing()) : (!(activity instanceof MainTabActivity) || !activity.isFinishing()))) {
            if (response.getResponseCode() == ResponseCode.Succeed) {
                if (response.getData() != null) {
                    // Code 40 is the one loadDetail sends; results for other codes are ignored
                    // here.
                    if (code == 40) {
                        HashMap<String, Object> map = (HashMap<String, Object>) response.getData();
                        Object tempRs = map.get("result");
                        if (tempRs != null) {
                            ArrayList<AppInfo> rs = (ArrayList<AppInfo>) tempRs;

                            String id = (String) map.get("id");
                            // The id string is the one loadDetail put in its parameters; a
                            // non-numeric value throws NumberFormatException.
                            int appId = Integer.parseInt(id);

                            if (rs != null && rs.size() > 0) {
                                // The title is read from the first loaded app before filtering and
                                // merging, then mergeResult puts it back on whichever app ends up
                                // first.
                                String title = rs.get(0).getDescription();
                                AppUpgradeManager2.getInstance().filterAppList(rs, false);

                                mergeResult(appId, rs, title);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStateChange(int state, int result, int progress,
                              long downloadSize, long totalSize) {

    }

    protected void loadDetail(AppInfo app, int action) {
        HashMap<String, Object> parms = new HashMap<String, Object>();
        parms.put("id", String.valueOf(app.getId()));
        // Cancels earlier code-40 requests for the same action before sending a new one. It also
        // clears needsRefresh, so the merge does not redraw until ListItemCallback allows it.
        AppManager.getInstance().cancelRequestsByAction(action, 40);
        needsRefresh = false;
        AppManager.getInstance().loadImageWithParams(action, this, 40, parms);
    }

    @Override
    public void thirdAppupgrade(String pkgName, boolean isRemove) {
        // Updates each AppInfo item, or its first matching child, then hands over the whole
        // upgrade list and redraws; when items is null nothing happens.
        if (items != null) {
            for (Object tempObject : items) {
                if (tempObject instanceof AppInfo) {
                    AppInfo temp = (AppInfo) tempObject;
                    updateUpgradeState(pkgName, isRemove, temp);
                }
            }
            AppUpgradeManager2.getInstance().addApps(upgradeItems);
            notifyDataSetChanged();
        }
    }

    /**
     * update appinfo state in upgradeItems
     */
    private void updateUpgradeState(String pkgName, boolean isRemove,
                                    AppInfo temp) {
        if (temp != null) {
            // A matching item is updated itself and its children are not checked; children are
            // searched only when the item does not match.
            if (temp.getPkname().equals(pkgName)) {
                // A removal clears the upgradable flag. Any other notice flags the app.
                if (isRemove) {
                    temp.setUpgradeListbean(false);
                    if (upgradeItems != null) {
                        upgradeItems.remove(temp);
                    }
                } else {
                    // Adding does not check for an existing entry, so a repeated notice for the
                    // same app adds it again.
                    temp.setUpgradeListbean(true);
                    temp.setDownLoadType(-2);
                    if (upgradeItems != null) {
                        upgradeItems.add(temp);
                    }
                }
            } else if (temp.children != null) {
                // Only the first child with the package name is updated; the return skips the
                // rest.
                for (AppInfo app : temp.children) {
                    if (app != null && app.getPkname().equals(pkgName)) {
                        if (isRemove) {
                            app.setUpgradeListbean(false);
                            if (upgradeItems != null) {
                                upgradeItems.remove(app);
                            }
                            return;
                        }
                        app.setUpgradeListbean(true);
                        app.setDownLoadType(-2);
                        if (upgradeItems != null) {
                            upgradeItems.add(app);
                        }
                        return;
                    }
                }
            }
        }
    }
}
