/*
 * Binds a list of AppInfo rows to views, turns taps on rows and on their download buttons into
 * navigation or download actions, and keeps row download state current from progress callbacks.
 * getItemViewType picks a row type from the item's class or from headerPositions, and getView
 * inflates or reuses that row's view. getView also tags each download button with the bean, its
 * position and the row's ViewHolder, which onClick reads back to choose a DownloadManager call,
 * dialog or app launch. Report fields (area, content1, content2, positionOffset, positionBase) are
 * shared by getView, both click paths and the report helpers, so callers set them before data is
 * bound. The holder field and shownIds also carry state between getView, recycleCardViews and
 * resetShownItems.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CategoryBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.app.AppBannerItemView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.app.RecommendSetLayout;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentStackManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListBaseAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListItemCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.manage.ManageBaseActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RecommendationCardItemView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialogHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List adapter over AppInfo rows. Rows use view types 0 (recommendation card), 1 (section
 * header), 3 (TopicAppBean banner) and 4 (CategoryBean set layout). It also reports list events
 * through KInfocHelper, keyed by the current area.
 */
public class NormalAppAdapter extends ListBaseAdapter {
    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * Offset stored by findSectionIndex; added to a row's index to form the position used in
     * detail data and click reports.
     */
    private int positionOffset = 0;
    /**
     * Read once in the constructor; when true, handleItem and appendData do not collect upgrade
     * items.
     */
    private boolean isRecommendActive = false;
    private PopupWindowHost callback = null;
    /**
     * Overwritten on every getView call, so it refers to the holder of the row bound most
     * recently; recycleCardViews releases only that holder's views.
     */
    private ViewHolder holder = null;
    /**
     * Sets the card type and banner batch size, picks the reportByArea branch, enables reportApp
     * when it is 4001, and skips loadDetail on that same value.
     */
    private int area = 0;
    /**
     * Added to the position to form the reported site in onItemClick and onClick.
     */
    private int positionBase = 0;
    /**
     * Defaults to "n" and goes into both the detail data and the reports until setContent1
     * replaces it.
     */
    private String content1 = "n";
    private String content2 = "n";
    /**
     * Ids whose rows were already reported as shown, so a row scrolled back into view is not
     * reported again; cleared by resetShownItems.
     */
    private List<Integer> shownIds = new ArrayList<Integer>();
    private boolean useItemIndex = false;
    /**
     * Starts at -1 and is passed as source id, image size or source index to the row views, and to
     * loadDetail on click.
     */
    private int cardStyle = -1;
    private int channelId;
    private String sourceName;
    /**
     * May be null; set-layout binds get a fresh copy, while onItemClick changes this shared
     * instance directly.
     */
    PathTracker tracker;

    /**
     * The context must be an Activity, because it is cast for attach and again on item clicks; a
     * non-Activity context fails with ClassCastException.
     */
    public NormalAppAdapter(Context context, PathTracker path, PopupWindowHost callback,int channelId) {
        this.context = context;
        this.callback = callback;
        this.tracker = path;
        this.channelId = channelId;
        // Only a MainTabActivity can turn isRecommendActive on; any other context leaves it false,
        // so upgrade items are always collected.
        if (this.context instanceof MainTabActivity) {
            MainTabActivity mainActivity = (MainTabActivity) this.context;
            isRecommendActive = mainActivity.isRecommendActivityActived();
        }
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        attach(callback, null, (Activity)context);
    }

    /**
     * Only stores the offset; nothing is looked up here.
     */
    public void findSectionIndex(int _positionOffset) {
        positionOffset = _positionOffset;
    }

    public void setArea(int _area) {
        area = _area;
    }

    public void setContent1(String _content1) {
        content1 = _content1;
    }

    public void setContent2(String _content2) {
        content2 = _content2;
    }

    public void setUseItemIndex(boolean _useItemIndex) {
        this.useItemIndex = _useItemIndex;
    }

    public void setCardStyle(int cardStyle) {
        this.cardStyle = cardStyle;
    }

    /**
     * Works in two branches: a null convertView gets a new view and a new ViewHolder stored as the
     * view's tag, and a reused view gets its holder back from that tag and is rebound. The item at
     * position must be non-null, since the debug line already calls a method on it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        final AppInfo bean = (AppInfo) getItem(position);
        Logger.debug("NormalAppAdapter","bean size:"+bean.getDownloadId());
        View v = convertView;

        // Views built here are not passed to reportItemShown; only the reuse branch below reports
        // rows as shown.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
            case 0:
                RecommendationCardItemView recommendView = (RecommendationCardItemView) inflater.inflate(LayoutRes.recommendation_card_item, parent, false);
                v = recommendView;
                holder.recommendView = recommendView;
				recommendView.setSourceId(cardStyle);
                recommendView.setCardType(area);
                if (useItemIndex) {
                    recommendView.bindWithPosition(bean ,
                            Boolean.valueOf(scrollable), position);
                } else {
                    recommendView.bind(bean, scrollable);
                }
                // onClick reads back all three tags: the bean, the position (unboxed as an
                // Integer) and the untagged-key ViewHolder used for the animation rect. Each bind
                // must set all three.
                holder.contentView = holder.recommendView.getDownloadButton();
                holder.contentView.setTag(IdRes.tag_app_bean, bean);
                holder.contentView.setTag(IdRes.tag_position,new Integer(position));
                holder.contentView.setTag(holder);
                holder.contentView.setOnClickListener(this);

                // Storing the holder on the row view lets the reuse branch recover its subviews
                // without calling findViewById.
                v.setTag(holder);

                break;
            case 1:
                v = inflater.inflate(LayoutRes.list_section_header, null);
                holder.tagView = (TextView) v.findViewById(IdRes.section_title);
                holder.tagView.setText(bean.getTagName());
                holder.tagView.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
					}
				});

                v.setTag(holder);

                break;
            case 3:
                AppBannerItemView bannerView = (AppBannerItemView) inflater.inflate(LayoutRes.app_banner_item, parent, false);
                v = bannerView;
                holder.bannerView = bannerView;
				holder.bannerView.setImageSize(cardStyle);
                // The banner bean's batch size is set to the current area before binding.
                bean.setBatchSize(area);
                holder.bannerView.bind(bean, scrollable);
                holder.contentView = holder.bannerView.getButton();
                holder.contentView.setTag(IdRes.tag_app_bean, bean);
                holder.contentView.setTag(IdRes.tag_position,new Integer(position));
                holder.contentView.setTag(holder);
                holder.contentView.setOnClickListener(this);
                v.setTag(holder);
                break;
            case 4:
                RecommendSetLayout list = (RecommendSetLayout)inflater.inflate(LayoutRes.recommend_set_layout, parent,false);
                v = list;
                // A second ViewHolder replaces the one made at the start of this branch; it holds
                // only the set layout.
                holder = new ViewHolder();
                holder.setLayout = list;
                holder.setLayout.setSourceIndex(cardStyle);

                // Each bind gets its own PathTracker, copied from tracker when one exists, so the
                // set layout does not share the adapter's tracker instance.
                PathTracker pathTracker = new PathTracker();
                if (tracker != null) {
                    pathTracker.copyFrom(tracker);
                }

                // Category rows always get this fixed batch size, whatever the area.
                bean.setBatchSize(3107);
                list.bind(bean, scrollable, pathTracker,callback);

                v.setTag(holder);
                break;
            }
        } else {
            // Relies on the reused view carrying the holder of the same row type; otherwise the
            // field read for that type is null.
            holder = (ViewHolder) convertView.getTag();
            switch (type) {
            case 0:
				holder.recommendView.setSourceId(cardStyle);
                holder.recommendView.setCardType(area);

                if (useItemIndex) {
                    holder.recommendView.bindWithPosition(bean, Boolean.valueOf(scrollable), position);
                } else {
                    holder.recommendView.bind(bean, scrollable);
                }

                holder.contentView = holder.recommendView.getDownloadButton();
                holder.contentView.setTag(IdRes.tag_app_bean, bean);
                holder.contentView.setTag(IdRes.tag_position,new Integer(position));
                holder.contentView.setTag(holder);
                holder.contentView.setOnClickListener(this);
                // Reports the row at most once per id; see reportItemShown.
                reportItemShown(position, bean);
                break;
            case 1:
                holder.tagView.setText(bean.getTagName());
                holder.tagView.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
					}
				});

                break;
            case 3:
                holder.bannerView.setImageSize(cardStyle);
                bean.setBatchSize(area);
                holder.bannerView.bind(bean, scrollable);
                holder.contentView = holder.bannerView.getButton();
                holder.contentView.setTag(IdRes.tag_app_bean, bean);
                holder.contentView.setTag(IdRes.tag_position,new Integer(position));
                holder.contentView.setTag(holder);
                holder.contentView.setOnClickListener(this);
                reportItemShown(position, bean);
                break;
            case 4:
                // The holder is read again and checked for null before the set layout is rebound.
                holder = (ViewHolder)convertView.getTag();

                PathTracker pathTracker = new PathTracker();
                if (tracker != null) {
                    pathTracker.copyFrom(tracker);
                }

                if (holder != null) {
                    holder.setLayout.bind(bean, scrollable, pathTracker, callback);
                }

                break;
            }
        }
        return v;
    }

    /**
     * Reports only the first showing of each id; the site is one-based, so position 0 is reported
     * as site 1. Ids are compared with Integer.equals on the boxed values.
     */
    private void reportItemShown(int position, AppInfo bean) {
        if (!shownIds.contains(bean.getId())) {
            shownIds.add(bean.getId());
            reportByArea(position + 1, bean.getName(), 1);
        }
    }

    /**
     * Checks run in order: a TopicAppBean gives 3 and a CategoryBean gives 4, even at a header
     * position. Only a plain item whose position is in headerPositions gives 1, and every other
     * item gives 0. For example, a plain AppInfo at position 5 with 5 in headerPositions returns
     * 1. Type 2 is never returned.
     */
    @Override
    public int getItemViewType(int position) {

        Object bean = this.getItem(position);
        if (bean != null && bean instanceof TopicAppBean) {
            return 3;
        } else if (bean != null && bean instanceof CategoryBean) {
            return 4;
        } else if (headerPositions.contains(Integer.valueOf(position))) {
            return 1;
        }
        return 0;
    }

    /**
     * Uses rowID, not position, as the index into the items, and returns early for a null item.
     * The detail position is positionOffset plus index: offset 10 and index 2 give 12, and the
     * action report site is positionBase + 12. Navigation depends on the context: MainTabActivity
     * pushes a fragment, ManageBaseActivity opens its detail fragment, and any other Activity
     * starts activity 1 with detailData and tracker.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long rowID) {
        if (rowID < -1) {
            return;
        }
        int index = (int) rowID;
        AppInfo bean = (AppInfo) getItem(index);
        if (bean == null) {
            return;
        }
        Logger.info("NormalAppAdapter","onItemClick！"+(bean.getId()));

        AppDetailData detailData = new AppDetailData();
        detailData.setAppId(bean.getId());
        detailData.setCatalog(bean.getCatalog());
        detailData.setDownloadType(bean.getDownLoadType());
        detailData.setPosition(positionOffset + index);
        detailData.setFrom("1");
        detailData.setAppName(bean.getName());
        detailData.setDownloadRank(bean.getDownloadRankInt());
        detailData.setLastUpdateTime(bean.getLastUpdateTime());
        detailData.setVersion(bean.getVersion());
        detailData.setSize(String.valueOf(bean.getSize()));

        detailData.setPatchSize(String.valueOf(bean.getPatchSize2()));
        detailData.setArea(area);
        detailData.setContent1(content1);
        detailData.setContent2(content2);

        if (context instanceof SearchActivity) {
            detailData.setFromSearch(true);
        }

        // Marks the shared tracker, not a copy, with action type 2 before navigation.
        if (tracker != null) {
            tracker.setActionType(2);
        }

        if (context instanceof MainTabActivity) {

            Activity noneTabActivity = ((Activity) context).getParent();
            FragmentStackManager stackDetailMgr = UiInstance.getInstance().getStackManager((Activity) context);

            if (stackDetailMgr != null) {
                stackDetailMgr.pushAppFragment(bean.getId());
            }
        } else if (context instanceof ManageBaseActivity) {
            ((ManageBaseActivity) context).gotoDetailFragment(bean
                    .getId());
        } else {
            UiInstance.getInstance().startActivity(1, 1, detailData, tracker, (Activity) context);
        }

        reportAction(bean.getId(), bean.getName(), area, content1, content2,
                positionBase + detailData.getPosition(), 2);

        // These two reports use the adapter position plus one, while the action report above uses
        // the index-based detail position.
        reportApp(position + 1, bean.getName(), 5);
        reportByArea(position + 1, bean.getName(), 6);

        // Resets the static section index to -1 after every handled click.
        SearchResultItemListener.findSectionIndex(-1);
    }

    /**
     * Replaces the whole item list with result. Unless isRecommendActive, upgrade items are
     * cleared first and rebuilt from the new list, so they match it.
     */
    @Override
    public void handleItem(Object result) {
        items = (ArrayList<Object>) result;
        if (!isRecommendActive) {
            upgradeItems.clear();
            addUpgradeItems(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Every element must be an AppInfo or the cast throws. Besides collecting upgrade beans, it
     * reports the first three elements with sites 1 to 3; reportApp only sends these when area is
     * 4001.
     */
    public void addUpgradeItems(ArrayList<?> items2) {
        if (items2 == null || upgradeItems == null) {
            return;
        }
        for (int i = 0; i < items2.size(); i++) {
            AppInfo app = (AppInfo) items2.get(i);
            if (app.isUpgradeListbean()) {
                upgradeItems.add(app);
            }
            if (i < 3) {
                reportApp(i + 1, app.getName(), 0);
            }
        }
    }

    /**
     * A null result is ignored. Appended rows add to the existing upgrade items without clearing
     * them, and because addUpgradeItems counts from 0 again, the first three appended rows are
     * reported as sites 1 to 3.
     */
    public void appendData(Object result) {
        if (result != null) {
            ArrayList<Object> data = (ArrayList<Object>) result;
            items.addAll(data);
            if (!isRecommendActive) {
                addUpgradeItems(data);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Each key of tags becomes a header position that getItemViewType turns into type 1. With null
     * tags, sectionTitles becomes null but the old headerPositions stay in place.
     */
    public void setDataWithTags(Object result, SparseArray<CharSequence> tags) {
        items = (ArrayList<Object>) result;
        sectionTitles = tags;
        if (tags != null) {
            headerPositions.clear();
            for (int i = 0; i < sectionTitles.size(); i++) {
                headerPositions.add(sectionTitles.keyAt(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Starts at construction time, so a click within 500 ms of creating the adapter is dropped.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * Accepts a click only when more than 500 ms have passed since the last accepted one, and only
     * accepted clicks move lastClickTime. For example, accepted at 1000, a click at 1400 (delta
     * 400) is dropped and one at 1600 is taken. The rest reads the tagged bean, builds a path and
     * ReportData, dispatches on the download type and sends reports.
     */
    @Override
    public void onClick(View v) {
        synchronized (this) {
            long currentTime = System.currentTimeMillis();
            long delatime = currentTime - lastClickTime;
            if (delatime > 500) {
                lastClickTime = currentTime;
            } else {
                return;
            }
        }

        BasicActivity.hideInputMethod(context, v);
        AppInfo appBean2 = (AppInfo) v.getTag(IdRes.tag_app_bean);

        // Tag -1 equal to "MyAppendView" switches to a separate path: two tab entries are added,
        // the position becomes one-based, and reports use area 202 with the text from tag -2, or
        // "n" when that is empty.
        String isMyAppendView = (String)v.getTag(-1);

        PathTracker pathTracker;
        // Works on tracker.duplicate(tracker) or a new PathTracker, so the action types set below
        // apply to that instance.
        if (tracker != null) {
            pathTracker = tracker.duplicate(tracker);
        } else {
            pathTracker = new PathTracker();
        }

        if(!StringUtil.isBlank(isMyAppendView) && "MyAppendView".equals(isMyAppendView)) {
            TabItem firstTabItem=new TabItem(context.getResources().getString(
                    StringRes.append_tab_title)+"("+sourceName+")",channelId,0);
            pathTracker.addTab(firstTabItem);

            TabItem tabItem = new TabItem(appBean2.getName(), channelId, 0);
            pathTracker.addTab(tabItem);
        }

        // Upgrade beans get bean action 5 and path action 11, others get 3 and 9; the -2 branch
        // below may set the path action again.
        if (appBean2.isUpgradeListbean()) {
            appBean2.setAction(5);
            if (pathTracker != null) {
                pathTracker.setActionType(11);
            }
        }else {
            appBean2.setAction(3);

            if (pathTracker != null) {
                pathTracker.setActionType(9);
            }
        }

        ViewHolder clickedHolder = (ViewHolder) v.getTag();
        final int finalPosition = (Integer) v.getTag(IdRes.tag_position);
        appBean2.setTab1(pathTracker.getTab1());

        // Search clicks get "|i1" or "|i2" appended to the path, depending on
        // AppConfig.resolveDataSource().
        if (context instanceof SearchActivity) {
            String resultStr = "i1";
            if (AppConfig.resolveDataSource()) {
                resultStr = "i2";
            }
            appBean2.setPath(pathTracker.getPath() + "|" +resultStr);

        } else {
            appBean2.setPath(pathTracker.getPath());
        }

        ReportData reportData = new ReportData();

        if(!StringUtil.isBlank(isMyAppendView) && "MyAppendView".equals(isMyAppendView)) {
            appBean2.setPosition(finalPosition + 1);

            String content = (String)v.getTag(-2);
            if(TextUtils.isEmpty(content)) {
                content = "n";
            }

            reportData.setArea(202);
            reportData.setContent1(content);
            reportData.setContent2("n");
            reportData.setSite(appBean2.getPosition());
        }else{
            // With positionOffset 10 and tapped position 2, the bean position is 12 and the
            // reported site is positionBase + 12.
            appBean2.setPosition(positionOffset + finalPosition);
            reportData.setArea(area);
            reportData.setContent1(content1);
            reportData.setContent2(content2);
            reportData.setSite(appBean2.getPosition() + positionBase);
        }

        reportData.setApppage("n");

        appBean2.setReportData(reportData);

        // 设置下载时间
        long dataSeconds = System.currentTimeMillis() / 1000L ;
        appBean2.setDownloadTime(dataSeconds) ;

        // Stay 0 when the download type matches none of the branches below, and the reports are
        // still sent with 0.
        int action = 0;
        int area2 = 0;

        // Each branch sets its own report codes: type 0 removes the download (13/0), 1 starts a
        // download with no popup target (14/0), 2 (9/3), 3 (11/5), and -2 (10/4 for upgrade beans,
        // 8/2 otherwise).
        if (appBean2.getDownLoadType() == 0) {
            DownloadManager.getInstance().removeDownload(appBean2);
            action = 13;
            area2 = 0;

        } else if (appBean2.getDownLoadType() == 1) {
            DownloadManager.getInstance().startAppDownloadWithPopup(appBean2,
                    null, null,null);
            action = 14;
            area2 = 0;
        } else if (appBean2.getDownLoadType() == 2) {
            // Upgrade beans with signature type 1 or 2 get a confirmation dialog with matching
            // text; every other bean starts the download task with the card rect for its
            // animation.
            if (appBean2.getSignatureType() == 1 && appBean2.isUpgradeListbean()){
                UpgradeDialogHelper.showDialogForApp(appBean2, StringRes.upgrade_dialog_signature_one,
                        StringRes.upgrade_dialog_first_button, StringRes.upgrade_dialog_second_button, null, null, null, pathTracker, new ListItemCallback(this, appBean2, context));
            } else if (appBean2.getSignatureType() == 2 && appBean2.isUpgradeListbean()) {
                UpgradeDialogHelper.showDialogForApp(appBean2, StringRes.upgrade_dialog_signature_two,
                        StringRes.upgrade_dialog_first_button, StringRes.upgrade_dialog_second_button, null, null, null, pathTracker,new ListItemCallback(this, appBean2, context));
            } else {
                DownloadManager.getInstance().startDownloadTask(context,
                        appBean2, false,true,callback,
                        getCardRect(clickedHolder), new ListItemCallback(this, appBean2, context),true);
                reportApp(finalPosition + 1, appBean2.getName(), 2);
            }
            action = 9;
            area2 = 3;
        } else if (appBean2.getDownLoadType() == 3) {
            // Launching is tried first; the download task starts only when launchApp returns
            // false.
            if (!AppInstallHelper.launchApp(appBean2.getPkname(), context)) {
                DownloadManager.getInstance().startDownloadTask(context, appBean2,
                        false,true,callback,getCardRect(clickedHolder),
                        new ListItemCallback(this, appBean2, context),
                        true);
                reportApp(finalPosition + 1, appBean2.getName(), 2);
            }
            action = 11;
            area2 = 5;
        } else if (appBean2.getDownLoadType() == -2) {
            // In each -2 sub-branch, a bean needing a higher SDK than the device only shows a
            // toast and starts nothing, but the action codes after this block are still set and
            // reported.
            if (appBean2.getSignatureType() == 1 && appBean2.isUpgradeListbean()){  //需要验签
                if(appBean2.getmMinsdkVersion() > SystemInfo.getSdkVersion()){
                    Toast.makeText(context,StringRes.min_sdk_not_supported, Toast.LENGTH_SHORT).show();
                }else{
                    if (pathTracker != null) {
                        pathTracker.setActionType(11);
                    }
                    UpgradeDialogHelper.showDialogForApp(appBean2, StringRes.upgrade_dialog_download_signature_one,
                            StringRes.upgrade_dialog_download_first_button, StringRes.upgrade_dialog_download_second_button, callback, getCardRect(clickedHolder), null, pathTracker, new ListItemCallback(this, appBean2, context));
                }
            } else if (appBean2.getSignatureType() == 2 && appBean2.isUpgradeListbean()) {
                if(appBean2.getmMinsdkVersion() > SystemInfo.getSdkVersion()){
                    Toast.makeText(context,StringRes.min_sdk_not_supported,Toast.LENGTH_SHORT).show();
                }else{
                    if (pathTracker != null) {
                        pathTracker.setActionType(11);
                    }
                    UpgradeDialogHelper.showDialogForApp(appBean2, StringRes.upgrade_dialog_download_signature_two,
                            StringRes.upgrade_dialog_download_first_button, StringRes.upgrade_dialog_download_second_button, callback, getCardRect(clickedHolder), null, pathTracker, new ListItemCallback(this, appBean2, context));
                }
            }else {
                if(appBean2.getmMinsdkVersion() > SystemInfo.getSdkVersion()){
                    Toast.makeText(context,StringRes.min_sdk_not_supported, Toast.LENGTH_SHORT).show();
                }else{
                    if (pathTracker != null) {
                        if (appBean2.isUpgradeListbean()) {
                            pathTracker.setActionType(11);
                        } else {
                            pathTracker.setActionType(9);
                        }
                    }
                    // Runs only when the bean has no children and the area is not 4001, before the
                    // download starts.
                    if (appBean2.children == null && area != 4001) {
                        loadDetail(appBean2, cardStyle);
                    }
                    DownloadManager.getInstance().startAppDownloadWithPopup(appBean2,
                            callback, getCardRect(clickedHolder), new ListItemCallback(this, appBean2, context));
                    reportApp(finalPosition + 1, appBean2.getName(), 1);
                }
            }
            if (appBean2.isUpgradeListbean()) {
                action = 10;
                area2 = 4;
            } else {
                action = 8;
                area2 = 2;
            }
        }

        // The action report uses the same area, content and site choice as the ReportData built
        // above.
        if(!StringUtil.isBlank(isMyAppendView) && "MyAppendView".equals(isMyAppendView)){
            String content = (String) v.getTag(-2);
            if(TextUtils.isEmpty(content)) {
                content = "n";
            }

            reportAction(appBean2.getId(),appBean2.getName(), 202, content, "n", appBean2.getPosition(), action);
        }else{
            reportAction(appBean2.getId(), appBean2.getName(), area,
                    content1, content2, positionBase + appBean2.getPosition(), action);
        }


        // area2 is passed as the action code of the area report.
        reportByArea(finalPosition + 1, appBean2.getName(), area2);
    }

    // 卡片图标在屏幕上的位置和图像
    private AnimationParam getCardRect(ViewHolder holder) {
        if (holder == null)
            return null;

        View view = null;
        if (holder.bannerView != null) {
            view = holder.bannerView.getThumbView();
        } else {
            view = holder.recommendView.getCardView();
        }

        int location[] = new int[2]; //0放的是X的位置，1放的是Y的位置

        if (view == null) {
            return null;
        } else {
            view.getLocationOnScreen(location);

            if (view instanceof AppCardViewNew) {
                AppCardViewNew view2 = (AppCardViewNew) view;

                return new AnimationParam(location[0], location[1],
                        view.getWidth(), view.getHeight(),
                        view2.getCurrentBitmap());
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;

                return new AnimationParam(location[0], location[1],
                        view.getWidth(), view.getHeight(),
                        imageView.getDrawable());
            }
        }
        return null;
    }

    /**
     * Finds the row for the download by id (when softID is not -1) or by a non-empty pkname,
     * searching top-level items, CategoryBean items and children. Only a top-level match stops the
     * scan; category and child matches are kept while scanning goes on, so a later match replaces
     * them. The match then gets the progress and download type, and the list refreshes unless app
     * detail is on top.
     */
    @Override
    public void progressListener(int value, String pkname, int softID, int downloadType) {
        if (items != null) {

                AppInfo bean = null;
                AppInfo bean2 = null;
                Iterator<Object> it = items.iterator();
                while (it.hasNext()) {
                    bean2 = (AppInfo) it.next();
                    if (bean2 != null) {
                        if (bean2 instanceof CategoryBean) {
                            bean = findMatchingItem(pkname, softID, bean, (CategoryBean) bean2);
                        }
                        else if ((bean2 != null && softID != -1 && bean2.getId() == softID)
                                || (pkname != null && pkname.length() > 0 && pkname.equals(bean2.getPkname()))) {
                            bean = bean2;
                            break;
                        } else {
                            //子类
                        	if(bean2.children !=null && bean2.children.size() > 0)
                        	{
                        		for(int i=0;i<bean2.children.size();i++){
                        			AppInfo childBean = bean2.children.get(i);
                        			if ((childBean != null && softID != -1 && childBean.getId() == softID)
                                            || (pkname != null && pkname.length() > 0
                                                    && pkname.equals(childBean.getPkname()))) {
                                        bean = childBean;
                                        break;
                                    }
                        		}
                        	}
                        }
                    }
                }

            if (bean != null) {
                bean.setTempprogressdata(value);
                bean.setDownLoadType(downloadType);

                // For type 3, the stored version code is raised to the installed one when that is
                // higher; for example stored 4 and installed 5 becomes 5.
                if (downloadType == 3) {
                    int versioncode = UiUtil.getVersionCode(bean.getPkname(), DaemonApplication.mContext);

                    if (bean.getVersioncode() < versioncode) {
                        bean.setVersioncode(versioncode);
                    }

                    if (AppConfig.isGetRoot()) {
                        BasicActivity.showToast(context.getString(StringRes.app_installed_toast, bean.getName()),
                                Toast.LENGTH_SHORT);
                    }

                }
                else if (downloadType == -2) {
                    int versioncode = UiUtil.getVersionCode(bean.getPkname(), DaemonApplication.mContext);

                    if(bean.getVersioncode() == versioncode){
                        bean.setUpgradeListbean(false);
                        bean.setDownLoadType(3);
                    } else if (versioncode == -1 && bean.getVersioncode() > 0) {
                        //卸载了apk,恢复到未下载状态
                        bean.setUpgradeListbean(false);
                        bean.setDownLoadType(-2);
                        bean.setSignatureType(-1);
                    }
                }

                if (!UiInstance.getInstance()
                        .isAppDetailOnTop()) {
                    this.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns the first item in the category whose id or package name matches; when none does,
     * resultBean is returned unchanged, so an earlier match is kept.
     */
    private AppInfo findMatchingItem(String pkname,int appID,AppInfo resultBean,CategoryBean categoryBean){
        AppInfo result = resultBean;
        if (categoryBean != null) {
            ArrayList<AppInfo> arrayList = categoryBean.getItems();
            if (arrayList != null && arrayList.size() > 0) {
                Iterator<AppInfo> it = arrayList.iterator();
                while (it.hasNext()) {
                    AppInfo item = it.next();
                    if ((item != null && appID != -1 && item.getId() == appID)
                            || (pkname != null
                                    && pkname.length() > 0 && pkname.equals(item.getPkname()))) {
                        result = item;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void mergeResult(int type, Object result, String sortField) {
        super.mergeResult(type, result, sortField);
    }

    /**
     * After the base release, shown ids are cleared and the last-bound row's views are released.
     */
    @Override
    public void release() {
        super.release();
        resetShownItems();
    }

    /**
     * Once cleared, ids are reported again the next time their rows are rebound.
     */
    public void resetShownItems() {
        if (shownIds != null) {
            shownIds.clear();
            recycleCardViews();
        }
    }

    /**
     * Releases only the views held by the row bound most recently, not every row in the list.
     */
    public void recycleCardViews() {
        if (holder != null) {
            AppBannerItemView bannerView = holder.bannerView;
            if (bannerView != null) {
                bannerView.release();
            }
            RecommendationCardItemView cardView = holder.recommendView;
            if (cardView != null) {
                cardView.release();
            }
            RecommendSetLayout setLayout = holder.setLayout;
            if (setLayout != null){
                setLayout.release();
            }
        }
    }

    /**
     * The app name goes under "apppage" while "tabname" is always "n"; site and action are the
     * caller's numbers.
     */
    private void reportAction(int softId, String appName, int area, String content1, String content2, int intValue1, int action) {
        Bundle bundle = new Bundle();
        bundle.putString("tabname", "n");
        bundle.putInt("softid", softId);
        bundle.putInt("area", area);
        bundle.putString("apppage", appName);
        bundle.putString("content1", content1);
        bundle.putString("content2", content2);
        bundle.putInt("site", intValue1);
        bundle.putInt("action", action);
        KInfocHelper.reportTabShowBundle(bundle);
    }

    /**
     * Sends nothing unless area is 4001.
     */
    private void reportApp(int site, String appName, int action) {
        if (area == 4001) {
            KInfocHelper.reportUpdatePromo1(site, appName, action);
        }
    }

    /**
     * Maps each known area to a fixed tab code; areas 3201 and 2201 also add 3 to the site, so
     * site 1 is sent as 4. Any other area sends nothing.
     */
    private void reportByArea(int site, String appName, int action) {
        if (area == 3103) {
            KInfocHelper.reportMarketAppTab(13, appName, action, site);
        } else if (area == 3106) {
            KInfocHelper.reportMarketAppTab(8, appName, action, site);
        } else if (area == 3105) {
            KInfocHelper.reportMarketAppTab(3, appName, action, site);
        } else if (area == 3201) {
            KInfocHelper.reportMarketAppTab(9, appName, action, site + 3);
        } else if (area == 2201) {
            KInfocHelper.reportMarketAppTab(11, appName, action, site + 3);
        }
    }
}
