/*
 * Adapts a mixed list of app rows and topic header rows for a ListView, builds their views, opens
 * topic or detail pages on row taps, and starts downloads, upgrades or launches from each card's
 * button. handleItem appends apps from a result list and splices queued topics in as headers,
 * recording their indexes in headerPositions. getItemViewType, onItemClick and onClick use those
 * indexes to tell headers apart and to turn a list index into an app rank. progressListener finds
 * the item matching a download callback, updates its progress and state, and redraws. User actions
 * end in reportEvent, which sends area, site and action codes to StatReporter, with positionOffset
 * shifting the reported site.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TopicBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentStackManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListBaseAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListItemCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RecommendationCardItemView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicPageParams;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialogHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.report.StatReporter;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 十佳适配器
 */
public class TopTenAdapter extends ListBaseAdapter {
    /**
     * Optional label shown in parentheses after the my-append tab title when onClick builds the
     * tracking path; null adds nothing.
     */
    private String sectionLabel;
    /**
     * Topics waiting to be spliced into the list; handleItem takes them from the front, one inside
     * the apps and one at the end of each batch.
     */
    private LinkedList<TopicBean> pendingTopics = new LinkedList<TopicBean>();
    /**
     * 上报路径类
     */
    private PathTracker reporter = null;
    /**
     * 弹窗随影响回调
     */
    private PopupWindowHost listener3 = null;
    /**
     * 位置
     */
    private int positionOffset = 0;
    /**
     * sourceId
     */
    private int sourceId = 203;

    private List<Integer> itemIndexes = new ArrayList<Integer>();
    /**
     * Passed to TopicItem.setPosition, the card's setSourceId and loadDetail; stays -1 until
     * setViewMode is called.
     */
    private int viewMode = -1;
    private Context context;

    public TopTenAdapter(Context ctx, PathTracker path, PopupWindowHost listener3) {
        // The cast needs ctx to be an Activity; any other Context fails here with
        // ClassCastException.
        super.attach(listener3, null, (Activity) ctx);
        this.context = ctx;
        this.reporter = path;
        this.listener3 = listener3;

    }

    /**
     * Stores the source id passed to the detail page (203 unless set).
     */
    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Added to the app rank in sites reported for area 1100, e.g. offset 20 turns rank 3 into site
     * 23.
     */
    public void setPositionOffset(int positionOffset) {
        this.positionOffset = positionOffset;
    }

    public void setViewMode(int mode) {
        this.viewMode = mode;
    }



    /**
     * Rows whose index is in headerPositions are topic headers (type 0); all others are app cards
     * (type 1), matching the two cases in getView.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerPositions.contains(position)) {
            return 0;
        }
        return 1;
    }

    /**
     * Two view types let the ListView recycle header and card views separately, so a recycled
     * convertView carries the holder for its own type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object itemObject = getItem(position);
        int type = getItemViewType(position);
        TopicItem topic;
        RecommendationCardItemView appView;
        // For a new app row the card is inflated, and its download button gets the app, its list
        // index and the holder as tags plus this adapter as click listener, which is what onClick
        // reads back.
        if (convertView == null) {
            switch (type) {
                case 0:
                    topic = new TopicItem(this.context);
                    convertView = topic;
                    topic.setPosition(viewMode);
                    topic.bind((TopicBean) itemObject, Boolean.valueOf(this.scrollable));
                    ItemViewHolder tHolder = new ItemViewHolder();
                    tHolder.topicItem = topic;
                    convertView.setTag(tHolder);
                    break;
                case 1:
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    appView = (RecommendationCardItemView) inflater.inflate(
                            LayoutRes.recommendation_card_item, parent, false);
                    convertView = appView;
                    AppInfo appsInfo = (AppInfo) itemObject;
                    ItemViewHolder aHolder = new ItemViewHolder();
                    aHolder.cardView = appView;
                    aHolder.cardView.setSourceId(viewMode);
                    aHolder.cardView.bindWithPosition(appsInfo, scrollable, position);
                    aHolder.actionView = aHolder.cardView.getDownloadButton();
                    aHolder.actionView.setTag(IdRes.tag_app_info, appsInfo);
                    aHolder.actionView.setTag(IdRes.tag_position, new Integer(position));
                    aHolder.actionView.setTag(aHolder);
                    aHolder.actionView.setOnClickListener(this);
                    convertView.setTag(aHolder);
                    break;
            }
        } else {
            // 根据类别判断进行缓存处理
            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            switch (type) {
                case 0:// 刷新topic
                    holder.topicItem.setPosition(viewMode);
                    holder.topicItem.bind((TopicBean) itemObject, Boolean.valueOf(scrollable));
                    break;
                case 1:
                    AppInfo appsInfo = (AppInfo) itemObject;
                    holder.cardView.setSourceId(viewMode);
                    holder.cardView.bindWithPosition(appsInfo, scrollable, position);
                    holder.actionView = holder.cardView.getDownloadButton();
                    holder.actionView.setTag(IdRes.tag_app_info, appsInfo);
                    holder.actionView.setTag(IdRes.tag_position, new Integer(position));
                    holder.actionView.setTag(holder);
                    holder.actionView.setOnClickListener(this);
                    break;
            }
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row id, not the click position, is the index into the items; the position only feeds
        // the reported site.
        int mIndex = (int) id;
        Object itemObject = getItem(mIndex);
        // n is the number of header positions below this index, used to turn the list index into
        // an app rank.
        int n = headerPositions.headSet(mIndex).size();
        if (itemObject instanceof TopicBean) { // topic
            TopicBean bean = (TopicBean) itemObject;
            // Header-type topic beans do nothing on click.
            if (bean.beanType == TopicBean.BEAN_TYPE.HEADER) {
                return;
            }
            TopicPageParams topicParams = new TopicPageParams();

            // A topic id that fails to parse falls back to topic 1.
            try {
                topicParams.parseTopicId(String.valueOf(bean.id));
            } catch (NumberFormatException e) {
                topicParams.setTopicId(1);
            }
            reporter.setAction(23);
            topicParams.setTitle(bean.tagName);
            topicParams.setArea(1100);
            // The topic page opens on the parent activity when this one is embedded in another,
            // else on this activity.
            Activity fragment = ((Activity) context).getParent();//上一级的父亲
            //若如果取值为空,则直接拿上一层
            if (fragment == null)
                fragment = (Activity) context;

            UiInstance.getInstance().openPage(7, 1, topicParams, reporter,
                    fragment);
            // A topic click is reported with softid 0, area 1100 and action 2.
            reportEvent(0, "n", 1100, "n", position + positionOffset, 2);
        }

        if (itemObject instanceof AppInfo) { // AppInfo
            AppInfo item = (AppInfo) itemObject;
            // Cards of type 1 ignore clicks.
            if (item.getCardType() == 1) {
                return;
            }

            Logger.info("ToptenAdapter", "onItemClick！" + item.getId());

            AppDetailData data = new AppDetailData();
            data.setAppId(item.getId());
            data.setCatalog(item.getCatalog());
            data.setDownloadType(item.getDownLoadType());

            // One-based rank among apps only: with a header at index 10, a click on index 12 gives
            // n = 1 and rank 12 - 1 + 1 = 12.
            data.setPosition(mIndex - n + 1);
            data.setFromType(1);
            data.setAppName(item.getName());
            data.setDownloadRank(item.getDownloadRankInt());
            data.setLastUpdateTime(item.getLastUpdateTime());
            data.setVersion(item.getVersion());
            data.setSize(String.valueOf(item.getSize()));
            data.setPatchSize(String.valueOf(item.getPatchSize2()));
            data.setSourceId(sourceId);
            data.setContent1("n");
            data.setContent2("n");
            if (reporter != null) {
                Logger.debug("path", "adapter click--->" + reporter.getPath());
                reporter.setAction(2);
            }

            // The detail page is pushed by app id onto the activity's fragment stack; nothing is
            // pushed when the activity has no stack manager.
            FragmentStackManager fragment =
                    UiInstance.getInstance().getViewControl((Activity) context);
            if (fragment != null) {
                fragment.pushAppFragment(item.getId());
            }
            reportEvent(item.getId(), item.getName(), 1100, "n", position + positionOffset, 2);
            SearchResultItemListener.findSectionIndex(-1);
        }
    }

    @Override
    public void onClick(View view) {
        BasicActivity.hideInputMethod(context, view);

        // The button carries the app and list index set in getView; tag key -1 marks a button from
        // the my-append view and key -2 holds its content1 value.
        AppInfo appInfo = (AppInfo) view.getTag(IdRes.tag_app_info);
        String tag = (String) view.getTag(-1);
        PathTracker path = reporter.duplicate(reporter);
        // For the my-append view, two tabs with code 257 are added to the path: the tab title with
        // the optional section label, then the app name.
        if (!StringUtil.isBlank(tag) && "MyAppendView".equals(tag)) {
            path.addTab(new TabItem(context.getResources().getString(StringRes.my_append_tab_title)
                    + (sectionLabel != null ? "(" + sectionLabel + ")" : ""), 257, 0));
            path.addTab(new TabItem(appInfo.getName(), 257, 0));
        }
        // Upgrade entries get app action 5 and path action 11; other entries get 3 and 9.
        if (appInfo.isUpgradeListbean()) // 更新
        {
            appInfo.setAction(5);
            if (path != null) {
                path.setAction(11);
            }
        } else { // 下载
            appInfo.setAction(3);
            if (path != null) {
                path.setAction(9);
            }
        }

        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        // The same header count as in onItemClick turns the stored list index into a one-based app
        // rank, kept on the app and used as the report site.
        int index = (Integer) (view.getTag(IdRes.tag_position));
        int n = headerPositions.headSet(index).size();
        appInfo.setTab1(path.getTab1());
        PathTracker tempPath = new PathTracker();
        tempPath.assign(path);
        appInfo.setPath(path.getPath());
        appInfo.setPosition(index - n + 1);
        appInfo.setDownloadTime(System.currentTimeMillis() / 1000);
        ReportData reportData = new ReportData();
        // The my-append view reports area 202 with its own content1 ("n" when empty) and the plain
        // rank; other views report area 1100 with the rank shifted by positionOffset.
        if (!StringUtil.isBlank(tag) && "MyAppendView".equals(tag)) {
            String content1 = (String) view.getTag(-2);
            content1 = TextUtils.isEmpty(content1) ? "n" : content1;
            reportData.setArea(202);
            reportData.setContent1(content1);
            reportData.setSite(appInfo.getPosition());
        } else {
            reportData.setArea(1100);
            reportData.setContent1("n");
            reportData.setSite(appInfo.getPosition() + positionOffset);
        }
        reportData.setContent2("n");
        reportData.setApppage("n");
        appInfo.setReportData(reportData);

        // Stays 0 for download types 0 and 1; the branches below set 9, 11, 10 or 8 for the
        // report.
        int action = 0;

        // The download type picks the step: 0 starts a plain download, 1 a download with a popup,
        // 2 handles a finished download, 3 launches the installed app, -2 updates.
        if (appInfo.getDownLoadType() == 0) {
            DownloadManager.getInstance().startAppDownloadSimple(appInfo);
        } else if (appInfo.getDownLoadType() == 1) {
            DownloadManager.getInstance().startAppDownloadWithPopup(appInfo, null, null, null);
        }
        // For a finished download of an upgrade entry with signature type 1 or 2, a dialog with
        // the matching tip comes first; otherwise the task starts at once with the card bounds for
        // the animation.
        if (appInfo.getDownLoadType() == 2) { // 完成
            if (appInfo.getSignatureType() == 1 && appInfo.isUpgradeListbean()) {
                UpgradeDialogHelper.showDialogForApp(
                        appInfo,
                        StringRes.downloaded_signature_type_one_tip, StringRes.downloaded_dialog_first_button,
                        StringRes.downloaded_dialog_second_button, null, null,
                        null, path, new ListItemCallback(this, appInfo, context));
            } else if (appInfo.getSignatureType() == 2 && appInfo.isUpgradeListbean()) {
                UpgradeDialogHelper.showDialogForApp(
                        appInfo,
                        StringRes.downloaded_signature_type_two_tip, StringRes.downloaded_dialog_first_button,
                        StringRes.downloaded_dialog_second_button, null, null,
                        null, path, new ListItemCallback(this, appInfo, context));
            } else {
                DownloadManager.getInstance().startDownloadTask(
                        context, appInfo, false, true, listener3,
                        buildCardBounds(holder),
                        new ListItemCallback(this, appInfo, context), true);
            }
            action = 9;
        } else if (appInfo.getDownLoadType() == 3) {

            // When the app cannot be launched, a download task is started instead.
            if (!AppInstallHelper.launchApp(appInfo.getPkname(), context)) {
                DownloadManager.getInstance().startDownloadTask(context, appInfo,
                        false, true, listener3,
                        buildCardBounds(holder),
                        new ListItemCallback(this, appInfo, context), true);
            }
            action = 11;
        } else if (appInfo.getDownLoadType() == -2) { // 更新
            // Each update branch first refuses, with a toast, an app whose minimum SDK is above
            // the device's; signature types 1 and 2 on upgrade entries go through a confirmation
            // dialog, all others download with a popup.
            if (appInfo.getSignatureType() == 1 && appInfo.isUpgradeListbean()) {
                if (appInfo.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
                    Toast.makeText(
                            context,
                            StringRes.sdk_version_not_supported,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (path != null) {
                        path.setAction(11);
                    }

                    UpgradeDialogHelper.showDialogForApp(
                            appInfo,
                            StringRes.upgrade_signature_type_one_tip,
                            StringRes.upgrade_dialog_first_button,
                            StringRes.upgrade_dialog_second_button,
                            listener3,
                            buildCardBounds(holder),
                            null, path, new ListItemCallback(this, appInfo, context));
                }
            } else if (appInfo.getSignatureType() == 2
                    && appInfo.isUpgradeListbean()) {
                if (appInfo.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
                    Toast.makeText(
                            context,
                            StringRes.sdk_version_not_supported,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (path != null) {
                        path.setAction(11);
                    }

                    UpgradeDialogHelper.showDialogForApp(
                            appInfo,
                            StringRes.upgrade_signature_type_two_tip,
                            StringRes.upgrade_dialog_first_button,
                            StringRes.upgrade_dialog_second_button,
                            listener3,
                            buildCardBounds(holder),
                            null, path, new ListItemCallback(this, appInfo, context));
                }
            } else {
                if (appInfo.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
                    Toast.makeText(
                            context,
                            StringRes.sdk_version_not_supported,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (path != null) {
                        if (appInfo.isUpgradeListbean()) {
                            path.setAction(11);
                        } else {
                            path.setAction(9);
                        }
                    }
                    // Detail is loaded for an app without a children list before its download
                    // starts.
                    if (appInfo.children == null) {
                        loadDetail(appInfo, viewMode);
                    }
                    DownloadManager.getInstance().startAppDownloadWithPopup(
                            appInfo,
                            listener3,
                            buildCardBounds(holder),
                            new ListItemCallback(this, appInfo, context));
                }
            }
            // Action 10 is reported for an upgrade entry, 8 for a new download.
            if (appInfo.isUpgradeListbean()) {
                action = 10;
            } else {
                action = 8;
            }
        }
        if (!StringUtil.isBlank(tag) && "MyAppendView".equals(tag)) {
            String content1 = (String) view.getTag(-2);
            content1 = TextUtils.isEmpty(content1) ? "n" : content1;
            reportEvent(appInfo.getId(), appInfo.getName(), 202, content1,
                    appInfo.getPosition(), action);
        } else {
            reportEvent(appInfo.getId(), appInfo.getName(), 1100, "n",
                    appInfo.getPosition() + positionOffset, action);
        }
        // Redraws all rows so the card shows its new state.
        notifyDataSetChanged();
    }

    /**
     * Returns null when there is no holder or the card has no container view; otherwise the
     * container's screen position, size and current bitmap for the download animation.
     */
    private AnimationParam buildCardBounds(ItemViewHolder holder) {
        AnimationParam param = null;
        if (holder != null) {
            AppCardViewNew cardContainer = holder.cardView.getCardView();
            int[] location = new int[2];
            if (cardContainer != null) {
                cardContainer.getLocationOnScreen(location);
                param =
                        new AnimationParam(location[0], location[1],
                                cardContainer.getWidth(), cardContainer.getHeight(),
                                cardContainer.getCurrentBitmap());
            }
        }
        return param;
    }

    @Override
    public void progressListener(int progress, String pkname, int id, int type) {
        // Does nothing before items exist.
        if (items == null)
            return;
        AppInfo matchedChild = null;
        AppInfo tempInfo = null;
        // Scans top-level apps in order, matching by id when id is not -1 or by a non-empty
        // package name; a top-level match ends the scan with that app. Otherwise children are
        // searched, and the inner break leaves only the child loop. Example: a child of row 2
        // matches and rows 3 to 5 match nothing, so the result is the row-2 child.
        for (Object tmpObj : items) {
            if (tmpObj != null && tmpObj instanceof AppInfo) {
                tempInfo = (AppInfo) tmpObj;
            } else {
                continue;
            }
            if ((tempInfo != null && id != -1 && tempInfo.getId() == id)
                    || (pkname != null && pkname.length() > 0 && pkname
                    .equals(tempInfo.getPkname()))) {
                break;
            }
            if (tempInfo.children != null && tempInfo.children.size() > 0) {
                for (int j = 0; j < tempInfo.children.size(); j++) {
                    AppInfo childInfo = tempInfo.children.get(j);

                    if ((childInfo != null && id != -1 && childInfo.getId() == id)
                            || (pkname != null && pkname.length() > 0 && pkname
                            .equals(childInfo.getPkname()))) {
                        matchedChild = childInfo;
                        break;
                    }
                }
            }
            // 本项未命中时，结果为最近一次命中的子项
            tempInfo = matchedChild;
        }
        // Null means nothing matched, so nothing changes or redraws.
        if ((tempInfo != null)) {
            tempInfo.setTempprogressdata(progress);
            tempInfo.setDownLoadType(type);
            // 安装成功，获取当前版本
            if (type == 3) {
                // The stored version code is only raised, never lowered, to the one read for the
                // package.
                int versioncode = UiUtil.getVersionCode(tempInfo.getPkname(),
                        DaemonApplication.mContext);
                if (tempInfo.getVersioncode() < versioncode) {
                    tempInfo.setVersioncode(versioncode);
                }


                // The toast is shown only when AppConfig.isGetRoot() is true.
                if (AppConfig.isGetRoot())
                    BasicActivity.showToast(context.getString(StringRes.app_installed_with_root, tempInfo.getName()),
                            Toast.LENGTH_SHORT);


            } else if (type == -2) {// 更新
                int versioncode = UiUtil.getVersionCode(tempInfo.getPkname(),
                        DaemonApplication.mContext);

                // If the version read now equals the stored one, the update is done: the entry
                // leaves the upgrade list and shows as installed (type 3). If the read gives -1
                // while a positive version is stored, the entry leaves the upgrade list, keeps
                // type -2 and its signature type becomes -1. Any other mismatch leaves the item as
                // it is.
                if (tempInfo.getVersioncode() == versioncode) {
                    tempInfo.setUpgradeListbean(false);
                    tempInfo.setDownLoadType(3);
                } else {
                    if (versioncode == -1 && tempInfo.getVersioncode() > 0) {
                        tempInfo.setUpgradeListbean(false);
                        tempInfo.setDownLoadType(-2);
                        tempInfo.setSignatureType(-1);
                    }

                }

            }
            // The refresh is skipped while the app detail screen is on top. The new values stay
            // stored on the item for a later redraw.
            if (!UiInstance.getInstance()
                    .isAppDetailOnTop()) {
                notifyDataSetChanged();
            }

        }
    }


    @Override
    public void handleItem(Object data) {
        if (data != null) {
            // data must be an ArrayList of AppInfo; other element types fail with
            // ClassCastException in the loop.
            ArrayList<AppInfo> tmpdata = (ArrayList<AppInfo>) data;
            int offect = 1;
            for (AppInfo appInfo : tmpdata) {
                // A queued topic goes before every app whose one-based count is a multiple of 11,
                // and one more follows the last app. Example: 25 apps and 3 queued topics give
                // apps 1-10, topic, apps 11-21, topic, apps 22-25, topic.
                if (offect % 11 == 0 && pendingTopics.size() > 0) {
                    TopicBean topic = pendingTopics.get(0);
                    items.add(topic);
                    pendingTopics.remove(0);
                    // The topic's index is recorded so getItemViewType treats it as a header.
                    markHeaderPosition((Object) null, items.size() - 1);
                }
                items.add(appInfo);
                offect++;
            }
            if (pendingTopics.size() > 0) {
                TopicBean topic = pendingTopics.get(0);
                items.add(topic);
                pendingTopics.remove(0);
                markHeaderPosition((Object) null, items.size() - 1);
            }
            // The upgrade list is rebuilt from the whole item list, not just the new batch.
            upgradeItems.clear();
            collectUpgradeItems(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds each upgrade-list app to upgradeItems in list order; it reads items by the indexes of
     * data, so it needs data to be items.
     */
    private void collectUpgradeItems(ArrayList<Object> data) {
        if (data != null && upgradeItems != null) {
            for (int i = 0; i < data.size(); i++) {
                Object obj = items.get(i);
                if (obj instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) obj;
                    if (appInfo.isUpgradeListbean()) {
                        upgradeItems.add(appInfo);
                    }

                }
            }
        }
    }

    /**
     * data is ignored; only the position joins headerPositions.
     */
    public void markHeaderPosition(Object data, int position) {
        headerPositions.add(position);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void mergeResult(int action, Object data, String label) {
        super.mergeResult(action, data, label);
    }

    /**
     * Sends one stats event; tabname and content2 are always "n", and the other fields come from
     * the caller.
     */
    private void reportEvent(int softId, String apppage, int area, String content1, int site,
                             int action) {
        Bundle bundle = new Bundle();
        bundle.putString("tabname", "n");
        bundle.putInt("softid", softId);
        bundle.putInt("area", area);
        bundle.putString("apppage", apppage);
        bundle.putString("content1", content1);
        bundle.putString("content2", "n");
        bundle.putInt("site", site);
        bundle.putInt("action", action);
        StatReporter.reportTabShowBundle(bundle);
    }

}
