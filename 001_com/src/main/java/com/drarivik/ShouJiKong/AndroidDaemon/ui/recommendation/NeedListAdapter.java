/*
 * Backs a list of AppInfo rows, each a NeedAppItemView whose action button routes to onClick.
 * onClick dispatches on the item's download type to start a download, launch the app or show a
 * signature dialog, then reports the click. handleItem appends fetched items and recomputes
 * remainingCount, which is pushed to the DownloadSizeListener and kept current by onClick.
 * progressListener folds download progress and status back into the matching items and refreshes
 * the list. downloadAll stamps report data on every item and submits the unfiltered ones as one
 * batch, with this adapter as the popup callback. The context must be an Activity, and a
 * NeedListActivity for the finish callbacks.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.FileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListBaseAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialogHelper;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;

import java.util.ArrayList;
import java.util.Iterator;

public class NeedListAdapter extends ListBaseAdapter implements PopupCallback {

    private Context context;

    /**
     * May be null; refreshRemainingCount skips its call in that case.
     */
    private DownloadSizeListener listener4 = null;

    private PathTracker reportHelper;

    /**
     * Set to the list size in handleItem, then lowered by refreshRemainingCount and by onClick's
     * direct-download branch for type -2.
     */
    private int remainingCount;

    public NeedListAdapter(Context context, DownloadSizeListener listener, PathTracker reportHelper) {
        this.context = context;
        this.listener4 = listener;
        this.reportHelper = reportHelper;
        // The context is cast to Activity here, so passing any other Context throws
        // ClassCastException.
        attach(null, null, (Activity) context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppInfo bean = (AppInfo) getItem(position);

        AdapterViewHolder adapterViewHolder = null;
        // A fresh row gets its holder stored as the view tag; a recycled row reuses that holder
        // and only rebinds the bean.
        if (convertView == null) {
            NeedAppItemView view = new NeedAppItemView(context);
            convertView = view;
            view.bind(bean, scrollable);
            adapterViewHolder = new AdapterViewHolder(this);
            adapterViewHolder.itemView = view;
            convertView.setTag(adapterViewHolder);
        } else {
            adapterViewHolder = (AdapterViewHolder) convertView.getTag();
            adapterViewHolder.itemView.bind(bean, scrollable);

        }
        // Fetched on every call because a newly created holder starts with no button set.
        adapterViewHolder.downloadButton = adapterViewHolder.itemView.getActionButton();

        // onClick reads these three tags back: the bean under tag_app_info, the row position under
        // app_name, and the holder as the plain tag, which the type 3 branch uses.
        adapterViewHolder.downloadButton.setTag(IdRes.tag_app_info, bean);
        adapterViewHolder.downloadButton.setTag(IdRes.app_name, new Integer(position));
        adapterViewHolder.downloadButton.setTag(adapterViewHolder);
        adapterViewHolder.downloadButton.setOnClickListener(this);

        // Only the final row hides its dividers; with 4 items, position 3 hides them.
        if (position == getCount() - 1) {
            adapterViewHolder.leftDivider = adapterViewHolder.itemView.getLeftView();
            adapterViewHolder.rightDivider = adapterViewHolder.itemView.getRightView();
            adapterViewHolder.leftDivider.setVisibility(View.GONE);
            adapterViewHolder.rightDivider.setVisibility(View.GONE);
        } else {
            // A recycled row that was the last one before shows its dividers again.
            adapterViewHolder.itemView.getLeftView().setVisibility(View.VISIBLE);
            adapterViewHolder.itemView.getRightView().setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row opens its app's detail page, as the other app lists do; id is the adapter's position.
        AppInfo bean = (AppInfo) getItem((int) id);
        if (bean != null) {
            AppDetailData data = new AppDetailData();
            data.setAppId(bean.getId());
            data.setCatalog(bean.getCatalog());
            data.setDownloadType(bean.getDownLoadType());
            data.setAppName(bean.getName());
            UiInstance.getInstance().startActivity(1, 1, data, reportHelper, (Activity) context);
        }
    }

    /**
     * Appends rather than replaces, so repeated loads grow the list, and a null obj only
     * refreshes. The count is reset to the full size before refreshRemainingCount, because that
     * method subtracts from the current value.
     */
    @Override
    public void handleItem(Object obj) {
        if (obj != null) {
            final ArrayList<AppInfo> items = (ArrayList<AppInfo>) obj;
            this.items.addAll(items);
        }
        notifyDataSetChanged();
        remainingCount = this.items.size();
        refreshRemainingCount();
    }

    @Override
    public void mergeResult(int requestCode, final Object result, final String text) {

    }

    /**
     * Reads the item and position from the button tags set in getView, fills the item's report
     * fields, acts on its download type, then reports the click and redraws.
     */
    @Override
    public void onClick(View view) {
        BasicActivity.hideInputMethod(context, view);
        int reportPosition = -1;
        int position = (Integer) view.getTag(IdRes.app_name);
        AppInfo appinfoitem_ = (AppInfo) view.getTag(IdRes.tag_app_info);

        // Upgrade items are reported with source 11 and action 5, all others with source 9 and
        // action 3.
        if (appinfoitem_.isUpgradeListbean()) {
            reportHelper.setSource(11);
            appinfoitem_.setAction(5);
        } else {
            reportHelper.setSource(9);
            appinfoitem_.setAction(3);
        }
        appinfoitem_.setTab1(reportHelper.getTab1());
        appinfoitem_.setPath(reportHelper.getPath());
        // Report positions are 1-based: the row at position 0 reports site 1.
        reportPosition = position + 1;
        appinfoitem_.setPosition(reportPosition);
        ReportData reportdata = new ReportData();
        reportdata.setArea(300);
        reportdata.setContent1("n");
        reportdata.setContent2("n");
        reportdata.setApppage("n");
        reportdata.setSite(appinfoitem_.getPosition());
        appinfoitem_.setReportData(reportdata);
        appinfoitem_.setDownloadTime(System.currentTimeMillis() / 1000);
        // Stays 0 for any download type other than 2, 3 or -2, and such a click is still reported.
        int action = 0;

        switch (appinfoitem_.getDownLoadType()) {
            case 2:
                // Upgrade items with signature type 1 or 2 show a confirmation dialog instead of
                // downloading directly; any other item starts the download task at once.
                if (appinfoitem_.getSignatureType() == 1 && appinfoitem_.isUpgradeListbean()) {
                    UpgradeDialogHelper.showDialogForApp(appinfoitem_,
                            StringRes.signature_type1_download_message,
                            StringRes.download_dialog_positive,
                            StringRes.download_dialog_negative,
                            null, null, null, reportHelper, null);
                } else if (appinfoitem_.getSignatureType() == 2 && appinfoitem_.isUpgradeListbean()) {
                    UpgradeDialogHelper.showDialogForApp(appinfoitem_,
                            StringRes.signature_type2_download_message,
                            StringRes.download_dialog_positive,
                            StringRes.download_dialog_negative,
                            null, null, null, reportHelper, null);
                } else {
                    DownloadManager.getInstance().startDownloadTask(context, appinfoitem_, false, true, null, null, null, true);
                }
                action = 9;
                break;
            case 3:
                AdapterViewHolder viewHolder = (AdapterViewHolder) view.getTag();
                viewHolder.downloadButton = viewHolder.itemView.getActionButton();
                // The empty branch runs when the button already shows the installing text or
                // launchApp succeeds. launchApp is tried only when the button is not in that
                // state, and a failed launch falls back to a download.
                if (viewHolder.downloadButton.getText().equals(context
                        .getString(StringRes.button_installing)) || AppInstallHelper.launchApp(appinfoitem_.getPkname(), context)) {
                } else {
                    DownloadManager.getInstance()
                            .startDownloadTask(context, appinfoitem_, false, true, null, null, null, true);
                }
                action = 11;
                break;
            case -2:
                // A minimum SDK above the device's only shows a toast and starts nothing.
                if (appinfoitem_.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
                    Toast.makeText(context, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
                } else if (appinfoitem_.getSignatureType() == 1 && appinfoitem_
                        .isUpgradeListbean()) {
                    // The callback carries the count as it is now, before any decrement.
                    UpgradeDialogHelper.showDialogForApp(appinfoitem_,
                            StringRes.signature_type1_upgrade_message,
                            StringRes.upgrade_dialog_positive,
                            StringRes.upgrade_dialog_negative,
                            null, null, new UpgradeClickCallback(this, listener4,
                                    remainingCount), reportHelper, null);
                } else if (appinfoitem_.getSignatureType() == 2 && appinfoitem_
                        .isUpgradeListbean()) {
                    UpgradeDialogHelper.showDialogForApp(appinfoitem_,
                            StringRes.signature_type2_upgrade_message,
                            StringRes.upgrade_dialog_positive,
                            StringRes.upgrade_dialog_negative,
                            null, null, new UpgradeClickCallback(this, listener4,
                                    remainingCount), reportHelper, null);
                } else {
                    // The count drops only when external storage is mounted, and the listener
                    // hears the new value, so 3 becomes 2; the download starts either way.
                    boolean isExternalStorageMounted = FileUtils.isExternalStorageMounted();
                    if (isExternalStorageMounted) {
                        listener4.onCountChanged(--remainingCount);
                    }
                    DownloadManager.getInstance().startAppDownloadWithPopup(appinfoitem_, null, null, null);
                }
                // Computed after the branches, so upgrade items report 10 even when the SDK check
                // stopped them.
                action = (appinfoitem_.isUpgradeListbean()) ? 10 : 8;
                break;

        }

        int id = appinfoitem_.getId();
        String name = appinfoitem_.getName();
        int site = appinfoitem_.getPosition();
        reportClick(id, name, site, action);
        notifyDataSetChanged();
    }

    @Override
    public void onItemAction(AppInfo app, PopupWindowHost host, IAnimationPosParam param, AnimationCallback callback) {
        // Finishing casts the context to NeedListActivity, so this adapter must be used from that
        // activity.
        UiInstance.getInstance().finishActivity(1, (NeedListActivity) context);
    }

    @Override
    public void onItemsChanged(ArrayList<AppInfo> list) {
        // Hands the changed list to DownloadManager before closing the activity.
        DownloadManager.getInstance().replaceDownloadList(list);
        UiInstance.getInstance().finishActivity(1, (NeedListActivity) context);
    }

    @Override
    public void progressListener(int progress, String pkname, int appId, int status) {
        if (items != null) {
            // Iterates a snapshot array, and updates every item that matches by id or package
            // name, not just the first.
            Object[] applist = items.toArray();
            for (Object objelist : applist) {
                if (objelist != null) {
                    AppInfo appinfoitem = (AppInfo) objelist;
                    // Matches by id when appId is not -1, or by a non-empty package name.
                    if (appinfoitem != null && ((appinfoitem != null && appId != -1 && appinfoitem.getId() == appId)
                            || (pkname != null && pkname.length() > 0 && pkname.equals(appinfoitem.getPkname())))) {
                        appinfoitem.setTempprogressdata(progress);
                        appinfoitem.setDownLoadType(status);
                        // Status 3 raises the stored version code to the installed one when the
                        // installed one is higher. With root access it also shows the
                        // app_installed_format toast.
                        if (status == 3) {
                            int installVersionCode = UiUtil.getVersionCode(appinfoitem.getPkname(), context);
                            if (appinfoitem.getVersioncode() < installVersionCode) {
                                appinfoitem.setVersioncode(installVersionCode);
                            }
                            if (AppConfig.isGetRoot()) {
                                BasicActivity.showToast(context.getString(StringRes.app_installed_format,
                                        appinfoitem.getName()), Toast.LENGTH_SHORT);
                            }
                        } else if (status == -2) {
                            // Status -2 with equal installed and stored version codes clears the
                            // upgrade flag and sets the type to 3, so later clicks go through
                            // onClick's type 3 branch.
                            int installVersionCode = UiUtil.getVersionCode(appinfoitem.getPkname(), context);
                            if (appinfoitem.getVersioncode() == installVersionCode) {
                                appinfoitem.setUpgradeListbean(false);
                                appinfoitem.setDownLoadType(3);
                            }
                        }
                        // Redrawing is skipped while the app detail page is on top.
                        if (!UiInstance.getInstance().isAppDetailOnTop()) {
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Subtracts one for each item of type 3 or 2 from the current count without resetting it, so
     * callers must set the starting value first; 5 items with two of type 3 and one of type 2
     * leave 2.
     */
    public void refreshRemainingCount() {
        Object[] applist = items.toArray();
        for (Object objelist : applist) {
            AppInfo item = (AppInfo) objelist;
            if ((item.getDownLoadType() == 3) || item.getDownLoadType() == 2) {
                remainingCount--;
            }
        }
        if (listener4 != null) {
            listener4.onCountChanged(remainingCount);
        }
    }

    /**
     * Every non-null item gets source 20, action 5 or 3 as in onClick, and a 1-based position
     * counting non-null items, all before filtering.
     */
    public void downloadAll() {
        ArrayList<AppInfo> finalList = new ArrayList<AppInfo>();
        int pos = 1;
        Object[] applist = items.toArray();
        for (Object objelist : applist) {
            if (objelist != null) {
                AppInfo bean = (AppInfo) objelist;
                if (bean != null) {
                    if (bean.isUpgradeListbean()) {
                        bean.setAction(5);
                    } else {
                        bean.setAction(3);
                    }
                    reportHelper.setSource(20);
                    bean.setTab1(reportHelper.getTab1());
                    bean.setPath(reportHelper.getPath());
                    bean.setPosition(pos);
                    final ReportData reportdata = new ReportData();
                    reportdata.setArea(300);
                    reportdata.setContent1("n");
                    reportdata.setContent2("n");
                    reportdata.setApppage("n");
                    reportdata.setSite(bean.getPosition());
                    bean.setReportData(reportdata);
                    finalList.add(bean);
                    pos++;
                }
            }
        }
        filterAndSubmit(finalList);
    }

    /**
     * Removes items of download type 3, 0 or 2. For types [3, -2, 0, -2], only the two -2 items,
     * which keep positions 2 and 4, are submitted; an emptied list is still passed to
     * startBatchDownload.
     */
    private void filterAndSubmit(ArrayList<AppInfo> finalList) {
        Iterator<AppInfo> iterator = finalList.iterator();
        while (iterator.hasNext()) {
            AppInfo item = iterator.next();
            if (item != null && (item.getDownLoadType() == 3 ||
                    item.getDownLoadType() == 0 || item.getDownLoadType() == 2)) {
                iterator.remove();
            }
        }

        DownloadManager.getInstance().startBatchDownload(finalList, this);
    }

    /**
     * Sends the click as a Bundle in which apppage carries the app name, while the item's
     * ReportData holds n there.
     */
    private void reportClick(int id, String name, int site, int action) {
        Bundle b = new Bundle();
        b.putString("tabname", "n");
        b.putInt("softid", id);
        b.putInt("area", 300);
        b.putString("apppage", name);
        b.putString("content1", "n");
        b.putString("content2", "n");
        b.putInt("site", site);
        b.putInt("action", action);
        KInfocHelper.reportTabShowBundle(b);
    }
}
