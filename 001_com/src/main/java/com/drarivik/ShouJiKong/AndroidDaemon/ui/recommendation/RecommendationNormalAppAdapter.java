/*
 * Turns a list of recommendation beans into three kinds of rows and handles what happens when they
 * are tapped. getItemViewType picks the kind: plain app cards, helper rows for DetailBean items,
 * and tag cards for CategoryBean items; getView builds or rebinds each row. A row tap goes through
 * onItemClick, which opens a detail page, a tag destination through openCardItem, or
 * handleHelperItem. A card's download button goes through onClick, which acts on the bean's
 * download type and reports the event. progressListener searches the same items, including tag
 * items and bean children, to update a bean's progress and state. handleItem replaces the list and
 * collects upgradeable beans.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.FileUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DbTextHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CategoryBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecord;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListBaseAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListItemCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.UpgradeBadgeView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeHelperActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialogHelper;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 推荐列表适配器
 *
 */
public class RecommendationNormalAppAdapter extends ListBaseAdapter {

    /**
     * Used to inflate rows, start intents and show strings. The detail and tag navigation paths
     * cast it to Activity, so it must be an Activity there.
     */
    private Context context;

    /**
     * Passed unchanged as setSourceId of app cards, setPosition of tag views and the second
     * argument of loadDetail.
     */
    private int cardWidth;

    /**
     * Becomes true once the list is back at its top row and the banner has been started. This
     * stops onScroll from restarting the banner on every scroll callback while row 0 stays
     * visible.
     */
    private boolean isIdle;

    /**
     * Starts false. While true, handleItem leaves upgradeItems as they are instead of rebuilding
     * them.
     */
    private boolean preloadEnabled = false;

    /**
     * May be null; onScroll checks it before each use.
     */
    private BannerManager bannerController;

	/**
	 * 模块名称
	 */
	private String moduleName;

	/**
	 * Shared navigation path. Tag views and onClick work on copies of it, but openDetailPage and
	 * openCardItem set its action type directly. onClick and openCardItem dereference it without a
	 * null check, so those paths need it set.
	 */
	private PathTracker pathTracker;

    /**
     * Added to a row's position in most reported site values. The "MyAppendView" branch of onClick
     * reports the position without it.
     */
    private int positionOffset;
    /**
     * Ids of tag-card children whose exposure was already reported. It must be non-null before a
     * tag row is rebound, and release empties it.
     */
    private List<Integer> shownIds;

    /**
     * Chooses the row kind from getItemViewType. With no view to recycle it inflates and binds a
     * new one; otherwise it reuses the holder stored in the view's tag and rebinds it. For
     * example, a CategoryBean at position 2 gives type 2, and its tag view gets view type 1007.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	Logger.debug("RecommendationNormalAppAdapter", "getView........");

        View view = convertView;
        RecommendationViewHolder holder = null;
        int type = getItemViewType(position);
        AppBean2 bean = (AppBean2) getItem(position);
        Logger.debug("RecommendationNormalAppAdapter", "bean size:" + bean.getTime());
        if (convertView == null) {

        	// The inflater is fetched only on the inflate path; recycled views never need it.
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (type) {
                case 0:
                    RecommendationCardItemView cardView = (RecommendationCardItemView) inflater
                            .inflate(LayoutRes.recommendation_card_item, parent, false);
                    holder = new RecommendationViewHolder();
                    holder.cardView = cardView;

                    cardView.setSourceId(cardWidth);
                    cardView.bind(bean, scrollable);

                    // The download button is tagged with the bean and the row position, which
                    // onClick reads back.
                    holder.container = holder.cardView.getDownloadButton();
                    holder.container.setTag(IdRes.tag_app_bean, bean);
                    holder.container.setTag(IdRes.tag_position, new Integer(position));

                    // The unkeyed tag carries the holder so onClick can read it with v.getTag()
                    // and pass it to getAnchorRect for the download animation.
                    holder.container.setTag(holder);
                    // The adapter itself is the click listener, so taps on the button land in
                    // onClick.
                    holder.container.setOnClickListener(this);
                    view = cardView;
                    view.setTag(holder);
                    break;
                case 1:
                    // Helper rows get no holder. Their action button is tagged with the bean and
                    // position and routed to onClick like a card's download button.
                    HelperItemView helperItemView = (HelperItemView) inflater.inflate(
                            LayoutRes.helper_item, parent, false);
                    helperItemView.bindItem(bean, true);
                    Button btn = helperItemView.getActionButton();
                    btn.setOnClickListener(this);
                    btn.setTag(IdRes.tag_app_bean, bean);
                    btn.setTag(IdRes.tag_position, position);
                    view = helperItemView;
                    break;
                case 2:
                    // Tag cards keep their view in the holder's tagView, which the rebind path
                    // below relies on.
                    RecommendationTagItemViewNew newTagView = (RecommendationTagItemViewNew) inflater.inflate(LayoutRes.newrecommendation_tag_item_v001, parent, false);
                    holder = new RecommendationViewHolder();
                    holder.tagView = newTagView;
                    holder.tagView.setPosition(cardWidth);
                    // Each tag view gets its own copy of the path. Anything the view adds to it
                    // does not change the adapter's shared tracker; an empty tracker is used when
                    // none is set.
                    PathTracker tempPathT = new PathTracker();
                    if (pathTracker != null) {
                        tempPathT.copyFrom(pathTracker);
                    }
                    // Only positions 0, 2 and 3 set a view type (1005, 1007, 1008); other
                    // positions leave the view's type as it is.
                    if (position == 0) {
                        newTagView.setViewType(1005);
                    } else if (position == 2) {
                        newTagView.setViewType(1007);
                    } else if (position == 3) {
                        newTagView.setViewType(1008);
                    }
                    newTagView.bindTag(bean, scrollable, tempPathT, this, this.listener);
                    view = newTagView;
                    view.setTag(holder);
                    break;
                default:
                    break;
            }
        }
        else{
            switch (type) {
                case 0:
                    // If a recycled card view carries no holder, nothing is rebound and the view
                    // is returned with its old content.
                    holder = (RecommendationViewHolder) view.getTag();
                    if( holder != null ){
                        holder.cardView.setSourceId(cardWidth);
                        holder.cardView.bind(bean, scrollable);

                        holder.container = holder.cardView.getDownloadButton();
                        holder.container.setTag(IdRes.tag_app_bean, bean);
                        holder.container.setTag(IdRes.tag_position, new Integer(position));

                        holder.container.setTag(holder);
                        holder.container.setOnClickListener(this);
                    }
                    break;
                case 1:
                    HelperItemView helperItemView = (HelperItemView) view;
                    helperItemView.bindItem(bean, scrollable);
                    break;
                case 2:
                	// The same position-to-view-type mapping as on the inflate path is applied
                	// below, this time through the stored holder.
                	holder = (RecommendationViewHolder) view.getTag();
                	
                    PathTracker tempPathT = new PathTracker();
                    if (pathTracker != null) {
                        tempPathT.copyFrom(pathTracker);
                    }
                    
                    if( holder != null ){
                        if (position == 0) {
                            holder.tagView.setViewType(1005);
                        } else if (position == 2) {
                            holder.tagView.setViewType(1007);
                        } else if (position == 3) {
                            holder.tagView.setViewType(1008);
                        }
                        holder.tagView.bindTag(bean, scrollable, tempPathT, this, listener);
                        // Exposure of the tag's first children is recorded on this rebind path;
                        // the inflate path above does not call it.
                        recordChildExposure(bean);
                    }

                    break;
                default:
                    break;
            };
        }
        return view;
    }

    // 上报标签卡片前三个子项的展示，每个应用只上报一次
    private void recordChildExposure( AppBean2 bean ){
        // Only CategoryBean rows report exposure. At most the first three items are checked, and
        // an id already in shownIds is skipped, so each child is reported once until release.
        // Example: items with ids 10 to 14 give count 3 and report 10, 11 and 12; a later rebind
        // reports nothing new.
        if( bean instanceof CategoryBean ) {
            CategoryBean tagBean = (CategoryBean) bean;
            if( tagBean != null ){
                ArrayList<AppBean2> items = tagBean.getItems();
                if( items != null && items.size() != 0 ){
                    // Caps count at three, so a list of two items gives 2 and a list of seven
                    // gives 3.
                    int count = items.size() > 3 ? 3 : items.size();
                    for (int i = 0; i < count; ++i) {
                        AppBean2 appBean = items.get(i);
                        if (!shownIds.contains(appBean.getId())) {
                            shownIds.add(appBean.getId());
                            KInfocHelper.reportHomeClick(3 , 7, appBean.getName());
                        }
                    }
                }
            }
        }
    }

	/**
	 * DetailBean is tested before CategoryBean. A null item or any other bean falls back to the
	 * plain card type 0.
	 */
	@Override
	public int getItemViewType(int position) {
		AppBean2 item = (AppBean2) getItem(position);
		if (item != null) {
			if (item instanceof DetailBean) {
				return 1;
			} else if (item instanceof CategoryBean) {
				return 2;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

    /**
     * The id argument, not position, is used as the index into the items. An id below -1 ignores
     * the tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (id < -1L) {
            return;
        }

        int clickPosition = (int) id;

        AppBean2 bean = (AppBean2) getItem(clickPosition);
        if (bean != null) {
            // A sort order of 1 is treated as a helper row, and the bean is cast to DetailBean, so
            // such beans must be DetailBean instances.
            if (bean.getSortOrder() == 1) {
                handleHelperItem((DetailBean) bean);
            } else {
				Logger.info("RecommendationNormalAppAdapter", "onItemClick！" + bean.getId());
                if (bean instanceof CategoryBean) {
                        // The index is stored on the tag bean because openCardItem reads it back
                        // for reporting and for opening the detail page.
                        bean.setPosition(clickPosition);
                        openCardItem((CategoryBean) bean);
                } else {
		            openDetailPage(clickPosition, bean, bean.getId(), false);
                }
            }

            // The reported site uses the list view's position plus positionOffset, not the
            // id-based index, with action 2.
            reportEvent(bean.getId(), bean.getName(), bean.getAreaCode(), "n", position + positionOffset, 2);

        }
    }

    /**
     * Fills AppDetailData from the bean and opens target 1 with fromType 15. The position is
     * stored one-based, so index 4 becomes 5. When isTypeReplaceApk is true, the bean's name goes
     * to extraName instead of appName.
     */
    private void openDetailPage(int clickPosition, AppBean2 bean, int parseInt, boolean isTypeReplaceApk) {
        AppDetailData vData = new AppDetailData();
        vData.setSoftId(parseInt);
        vData.setCatalog(bean.getCatalog());                     //应用类别
        vData.setDownloadType(bean.getDownLoadType());                //下载状态
        vData.setPosition(clickPosition + 1);
        vData.setFromType(15);
        if (!isTypeReplaceApk) {
            vData.setAppName(bean.getName());
        }
        vData.setDownloadRank(bean.getDownloadRankInt());             //评分
        vData.setLastUpdateTime(bean.getLastUpdateTime());              //更新时间
        vData.setVersion(bean.getVersion());                     //版本号
        vData.setSize(String.valueOf(bean.getSize()));        //大小
        vData.setPatchSize(String.valueOf(bean.getPatchSize2()));  //增量包大小
        vData.setAreaCode(bean.getAreaCode());

        if (isTypeReplaceApk) {
            vData.setExtraName(bean.getName());
        } else {
            vData.setExtraName("n");
        }
        vData.setExtraInfo("n");

        // When the activity is hosted inside a parent activity, the parent starts the detail page;
        // otherwise the context activity does.
        Activity topActicity = ((Activity)context).getParent();

        // The shared tracker is marked with action type 2 before being handed over; without a
        // tracker, null is passed instead.
        if (pathTracker != null) {
            Logger.debug("path", "adapter click--->" + pathTracker.getPath());
            pathTracker.setActionType(2);
            if (topActicity != null) {
                UiInstance.getInstance().startActivity(1, 1, vData, pathTracker, topActicity);
            } else {
                UiInstance.getInstance().startActivity(1, 1, vData, pathTracker, (Activity)context);
            }
        } else {
            if (topActicity != null) {
                UiInstance.getInstance().startActivity(1, 1, vData,null,topActicity);
            } else {
                UiInstance.getInstance().startActivity(1, 1, vData,null,(Activity)context);
            }
        }

        // Called after every detail open, with -1.
        SearchResultItemListener.findSectionIndex(-1);
    }

    // 下载点击事件
	@Override
	public void onClick(View v) {
        //隐藏软键盘
        BasicActivity.hideInputMethod(context, v);
		// Reads the bean that getView stored on the tapped button.
		AppBean2 bean = (AppBean2)v.getTag(IdRes.tag_app_bean);
		// Works on a copy so the tabs and action type added for this tap do not change the shared
		// tracker.
		PathTracker pathTrackerCopy = pathTracker.copy(pathTracker);

		// Tag key -1 marks a button from "MyAppendView" and tag key -2 holds its destination page
		// name. Only those buttons get the two extra tabs: the append-view title with the module
		// name, then the app name.
		String viewTag = (String) v.getTag(-1);
		if(!StringUtil.isBlank(viewTag) && "MyAppendView".equals(viewTag)){
		    pathTrackerCopy.addTab(new TabItem(context.getResources().getString(StringRes.append_view_title) + "(" + moduleName + ")",11,0));
            pathTrackerCopy.addTab(new TabItem(bean.getName(),11,0));
		}
		
		// An upgrade bean gets action 5 and tracker action 11; any other bean gets action 3 and
		// tracker action 9.
		if(bean.isUpgradeListbean()){
			//升级
			bean.setAction(5);
			if (pathTrackerCopy != null) {
				 pathTrackerCopy.setActionType(11);
			}
		}else{
			//下载
			bean.setAction(3);
			 if (pathTrackerCopy != null) {
				 pathTrackerCopy.setActionType(9);
			}
		}
		RecommendationViewHolder holder = (RecommendationViewHolder)v.getTag();
        // The position tag must be present; unboxing a missing tag throws.
        int p = (Integer)v.getTag(IdRes.tag_position);

		bean.setTab1(pathTrackerCopy.getTab1());
		bean.setPath(pathTrackerCopy.getPath());
		// The bean position becomes one-based. Row 4 gives position 5, reported as 5 plus
		// positionOffset outside the append view.
		bean.setPosition(p + 1);

        int infoc_action = 0;

        // Append-view buttons report area 202 with the destination page name, falling back to "n",
        // and an unshifted site. All other buttons report area 1000 with the site shifted by
        // positionOffset.
        ReportData data = new ReportData();
		if(!StringUtil.isBlank(viewTag) && "MyAppendView".equals(viewTag)){
            String dest_page_Name = (String) v.getTag(-2);
            if (TextUtils.isEmpty(dest_page_Name)) {
                dest_page_Name = "n";
            }
			data.setArea(202);
            data.setContent1(dest_page_Name);
			data.setSite(bean.getPosition());
		}else{
			data.setArea( 1000 );
			data.setContent1( "n" );
			data.setSite(bean.getPosition() + positionOffset);
		}
		data.setContent2( "n" );
		data.setApppage( "n" );
		
		bean.setReportData(data);
		//点击下载位置，然后判断是下载操作还是取消下载操作
        bean.setDownloadTime( System.currentTimeMillis() /1000 );
		
		// Dispatches on download type. 0 removes the download, 1 starts it with a popup and no
		// anchor, and 2 starts it or shows a signature dialog. 3 launches the app, -2 installs
		// after an SDK check, 9 opens a helper row and 11 opens a tag card. Any other type only
		// reports, with action 0.
		if (bean.getDownLoadType() == 0) {
			DownloadManager.getInstance().removeDownload(bean);
		} else if (bean.getDownLoadType() == 1) {
			//下载操作
			DownloadManager.getInstance().startAppDownloadWithPopup(bean, null, null, null);
		} else if (bean.getDownLoadType() == 2) {
			// Upgrade beans with signature type 1 or 2 get a confirmation dialog first; every
			// other case starts the task directly, with an animation anchor.
			if(bean.getSignatureType() == 1 && bean.isUpgradeListbean()) {
		    	UpgradeDialogHelper.showSignDialog(bean, StringRes.download_sign_differ_msg,
						     StringRes.download_dialog_positive, StringRes.download_dialog_negative,
						     null, null, null, pathTrackerCopy,
						     new ListItemCallback(this,bean, context));
			 }else if( bean.getSignatureType() == 2 && bean.isUpgradeListbean()){
				UpgradeDialogHelper.showSignDialog(bean, StringRes.download_sign_check_msg,
						     StringRes.download_dialog_positive, StringRes.download_dialog_negative,
						     null, null, null, pathTrackerCopy,
						     new ListItemCallback(this,bean, context));
			 }
            else {
				DownloadManager.getInstance().startDownloadTask(context, bean, false, true,
						listener, getAnchorRect(holder), new ListItemCallback(this,bean, context), true);
        	}
			 infoc_action = 9;
		} else if (bean.getDownLoadType() == 3) {
			// If launching the installed app fails, the download task starts instead; the reported
			// action is 11 either way.
			if(!AppInstallHelper.launchApp(bean.getPkname(), context))
				{ //启动失败，直接走下载流程
				   DownloadManager.getInstance().startDownloadTask(context, bean, false, true,
	  						listener, getAnchorRect(holder), new ListItemCallback(this,bean, context), true);
				}
				infoc_action = 11;
		} else if (bean.getDownLoadType() == -2) {
			if(bean.getSignatureType() == 1 && bean.isUpgradeListbean()) {
				// Each branch first compares the bean's minimum SDK with the device's. When the
				// device is lower, only a toast is shown, but the install action is still reported
				// below.
				if(bean.getmMinsdkVersion() > SystemInfo.getSdkVersion()){
					Toast.makeText(context, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
				}else{
					if(pathTrackerCopy != null){
						pathTrackerCopy.setActionType(11);
					}
					UpgradeDialogHelper.showSignDialog(bean, StringRes.install_sign_differ_msg,
						     StringRes.install_dialog_positive, StringRes.install_dialog_negative,
						     listener, getAnchorRect(holder), null, pathTrackerCopy,
						     new ListItemCallback(this,bean, context));
				}
			 }else if( bean.getSignatureType() == 2 
					 && bean.isUpgradeListbean()){
				if(bean.getmMinsdkVersion() > SystemInfo.getSdkVersion()){
					Toast.makeText(context, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
				}else{
					if( pathTrackerCopy != null ){
						pathTrackerCopy.setActionType(11);
					}
					UpgradeDialogHelper.showSignDialog(bean, StringRes.install_sign_check_msg,
						     StringRes.install_dialog_positive, StringRes.install_dialog_negative,
						     listener, getAnchorRect(holder), null, pathTrackerCopy,
						     new ListItemCallback(this,bean, context));
				}
			 }
			else{
					if(bean.getmMinsdkVersion() > SystemInfo.getSdkVersion()){
						Toast.makeText(context, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
					}
					else{
						if( pathTrackerCopy != null ){
							if (bean.isUpgradeListbean()){
								pathTrackerCopy.setActionType(11);
							}
							else{
								pathTrackerCopy.setActionType(9);
							}
						}
								// Beans with no children get loadDetail called with cardWidth
								// before the download popup starts.
								if( bean.children == null ){
										loadDetail(bean,cardWidth);
								}
							DownloadManager.getInstance().startAppDownloadWithPopup(bean, listener, getAnchorRect(holder),
					  			new ListItemCallback(this,bean, context));
					}
			}
			
			 // Reports 10 for upgrades and 8 for plain installs, on every -2 path, including the
			 // ones that stopped at the SDK toast.
			 if( bean.isUpgradeListbean() ){
				 infoc_action = 10;
				}else{
					 infoc_action = 8;
				}
		} else if (  bean.getDownLoadType() == 9 ) {
			// Skipped while the upgrade helper activity is running; the report then carries action
			// 0.
			if(!AppUpgradeHelperActivity.isStarted){
				handleHelperItem((DetailBean) bean);
				infoc_action = 12;
			}
		} else if (bean.getDownLoadType() == 11) {
            // The bean must be a CategoryBean for this cast.
            openCardItem( (CategoryBean) bean);
            infoc_action = 12;
        }

		
		// Reads the same tags as above. Append-view taps report area 202 and the destination page;
		// others report the bean's area with the shifted site.
		String viewTag1 = (String) v.getTag(-1);
		if(!StringUtil.isBlank(viewTag1) && "MyAppendView".equals(viewTag1)){
		    String dest_page = (String) v.getTag(-2);
		    if (TextUtils.isEmpty(dest_page)) {
		        dest_page = "n";
		    }
			reportEvent(bean.getId(), bean.getName(), 202, dest_page, bean.getPosition(), infoc_action);
		}else{

			reportEvent(bean.getId(), bean.getName(), bean.getAreaCode(), "n", bean.getPosition() + positionOffset, infoc_action);
		}

	}

    /**
     * Builds the on-screen rectangle and icon of the card for the download animation. Example: a
     * card at (40, 300) sized 200x120 gives AnimationParam(40, 300, 200, 120, icon). It returns
     * null when there is no holder or no card view.
     */
    private AnimationParam getAnchorRect(RecommendationViewHolder holder) {
        AnimationParam animationParam = null;
        if (holder != null) {
            AppCardViewNew cardView = holder.cardView.getCardView();
            int location[] = new int[2];

            if (cardView != null) {
                cardView.getLocationOnScreen(location);
                animationParam = new AnimationParam(location[0], location[1],
                        cardView.getWidth(), cardView.getHeight(), cardView.getIcon());
            }
        }

        return animationParam;
    }

    /**
     * Jump type 0 opens target 19 with the data path, parameters, title and area code. Type 1
     * opens target 20 with a page URL and source_from "2". Type 2 opens a browser, a URL, an app
     * or a detail page. Any other jump type does nothing.
     */
    public void openCardItem(CategoryBean tagBean) {
        if (tagBean.getJumpType() == 0) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("dataPath", tagBean.getPatchLoadUrl());
            map.put("parameters", tagBean.getParameters());
            // Week and date strings are added only for a positive time; otherwise both keys are
            // left out.
            if (tagBean.getTime() > 0L) {
                Date date = new Date(tagBean.getTime());
                String week = StringUtil.getWeekString(date);
                String day = StringUtil.getDateString(date);
                map.put("week", week);
                map.put("date", day);
            }
            map.put("title", tagBean.getName());
            map.put("areacode", String.valueOf(tagBean.getAreaCode()));
            // The shared tracker itself is marked with action type 2, not a copy.
            pathTracker.setActionType(2);
            Activity topActivity = ((Activity) context).getParent();
            if (topActivity != null) {
                UiInstance.getInstance().startActivity(19, 1, map, pathTracker, topActivity);
            } else {
                UiInstance.getInstance().startActivity(19, 1, map, pathTracker, (Activity) context);
            }
        } else if (tagBean.getJumpType() == 1) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("pageUrl", tagBean.getPatchLoadUrl());
            map.put("title", tagBean.getName());
            map.put("source_from", String.valueOf(2));
            pathTracker.setActionType(2);
            Activity topActivity = ((Activity) context).getParent();
            if (topActivity != null) {
                UiInstance.getInstance().startActivity(20, 1, map, pathTracker, topActivity);
            } else {
                UiInstance.getInstance().startActivity(20, 1, map, pathTracker, (Activity) context);
            }
        } else if (tagBean.getJumpType() == 2) {
            String pkg = tagBean.getTargetPackage();
            String url = tagBean.getPatchLoadUrl();
            // Covers one of the three known browser packages. If it is installed, an http link
            // opens in it (action 27), otherwise the app is launched (action 28). The page name
            // reported is the package with underscores turned into spaces. If it is not installed,
            // the bean is set to type -2 and a detail page opens with its name as extra name.
            if (!StringUtil.isBlank(pkg) && isBrowserPackage(pkg)) {
                if (AppInstallHelper.isInstalled(pkg)) {
                    int action;
                    if (isHttpUrl(url)) {
                        openUrl(url, true, pkg);
                        action = 27;
                    } else {
                        AppInstallHelper.launchApp(pkg, context);
                        action = 28;
                    }
                    String apppage = pkg.replace("_", " ");
                    reportEvent(tagBean.getSoftId(), apppage, tagBean.getAreaCode(), tagBean.getName(),
                            positionOffset + tagBean.getPosition(), action);
                } else {
                    tagBean.setDownLoadType(-2);
                    openDetailPage(tagBean.getPosition(), tagBean, tagBean.getSoftId(), true);
                }
            } else if (isHttpUrl(url)) {
                // For other packages, an http link is pinned to the fixed browser package only
                // when that package is installed; otherwise any handler may open it.
                openUrl(url, AppInstallHelper.isInstalled("com.drarivik.browser_fast"), "com.drarivik.browser_fast");
            } else {
                // Reached with a blank package or a non-http link.
                launchOrShowDetail(pkg, tagBean);
            }
        }
    }

    /**
     * Exact match against three fixed package names. Callers check isBlank first, so pkg is not
     * null here.
     */
    private boolean isBrowserPackage(String pkg) {
        return pkg.equals("com.drarivik.browser") || pkg.equals("com.drarivik.browser_fast") || pkg.equals("com.ksmobile.cb");
    }

    private boolean isHttpUrl(String url) {
        return url != null && (url.contains("http://") || url.contains("https://"));
    }

    // 用浏览器打开链接，usePackage 为 true 时指定浏览器包名
    private void openUrl(String url, boolean usePackage, String pkg) {
        // The new-task flag lets the view intent start from the given context. With a package
        // pinned, startActivity throws ActivityNotFoundException if that package cannot handle the
        // link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (usePackage) {
            intent.setPackage(pkg);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 已安装则启动应用，否则打开详情页
    private void launchOrShowDetail(String pkg, CategoryBean tagBean) {
        // When the package is not installed, the bean is set to type -2 and opened as a detail
        // page with its name as the extra name.
        if (AppInstallHelper.isInstalled(pkg)) {
            AppInstallHelper.launchApp(pkg, context);
        } else {
            tagBean.setDownLoadType(-2);
            openDetailPage(tagBean.getPosition(), tagBean, tagBean.getSoftId(), true);
        }
    }

    /**
     * The push record is always marked read first. Only a type 1 bean, when a main tab host
     * exists, also clears its status, resets the upgrade badge, switches to main tab 3 and reports
     * the click. The list is refreshed in every case.
     */
    private void handleHelperItem(DetailBean bean) {
        updatePushRecord(bean, new PushRecord());
        int type = bean.getType();
        if (mainTabHost != null && type == 1) {
            bean.setStatus(0);
            UpgradeBadgeView.count = 0;
            UpgradeBadgeView.needRefresh = true;
            mainTabHost.setMainTabCurrentTab(3);
            KInfocHelper.reportClick("2_" + context.getString(StringRes.helper_report_page) + "_"
                    + context.getString(StringRes.helper_report_action));
        }
        notifyDataSetChanged();
    }

    // 将推送记录标记为已读并写回数据库
    private void updatePushRecord(DetailBean bean, PushRecord record) {
        // Only pushed beans (push flag 1) are written back. For display usage 2, the key is
        // timestamp and type joined by "_", so 1200 and 4 give "1200_4". The file at that key, the
        // key's entry and any entries with the same title and type are deleted.
        if (bean.getPushFlag() == 1) {
            if (bean.getDisplayUsage() == 2) {
                String key = String.valueOf(bean.getTimestamp() + "_" + bean.getType());
                FileUtil.deleteFile(DbTextHelper.getFilePath(key));
                DbTextHelper.deleteByKey(key);
                DbTextHelper.delete(DbTextHelper.queryByTitle(bean.getTitle(), bean.getType()));
            }
            // Marks the record invisible with the current time as read time. It is then updated by
            // type and create time in the push record table.
            record.setVisible(0);
            record.setIsreadTime(System.currentTimeMillis());
            record.setNotice(bean.getNotice());
            record.setTitle(bean.getTitle());
            record.setTimestamp(bean.getTimestamp());
            record.setIconUrl(bean.getLogoThUrls());
            record.setType(bean.getType());
            record.setMessage(bean.getMessage());
            record.setDisplayUsage(bean.getDisplayUsage());
            record.setEndShowTime(bean.getEndShowTime());
            record.setPushTime(bean.getTime());
            record.setMaxVersion(bean.getMaxVersion());
            record.setMinVersion(bean.getMinVersion());
            DbInvokeManager.getInstance().invoke("PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME",
                    record, SQLType.UPDATA, "TABLE_NAME_PUSHRECORDLIST");
        }
    }

    /**
     * The result must be an ArrayList of AppBean2 objects; the cast is unchecked here, and
     * collectUpgradeItems casts each element.
     */
    @Override
	public void handleItem(Object result) {
		items = (ArrayList<Object>)result;

		// 预加载时不收集升级项
		if(!preloadEnabled) {
			upgradeItems.clear();
			collectUpgradeItems(items);
		}
		Logger.debug("RecommendationNormalAppAdapter", "getView position notifyDataSetChanged........");
		this.notifyDataSetChanged();
	}

	/**
	 * Bounds the loop by items2 but reads from the field items; the only caller passes items, so
	 * both are the same list. Every element must be an AppBean2.
	 */
	private void collectUpgradeItems(ArrayList<Object> items2) {
		if ((items2 != null) && (upgradeItems != null)) {
			for(int i=0;i<items2.size();i++) {
				AppBean2 bean = (AppBean2)items.get(i);

				if(bean.isUpgradeListbean()) {
					upgradeItems.add(bean);
				}
			}
		}
	}

	/**
	 * Adds only a log line to the base refresh.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		Logger.debug("RecommendationNormalAppAdapter", "notifyDataSetChanged()");
	}

    /**
     * Finds the bean for a download event and updates it. An id of -1 means matching by package
     * name only. A top-level plain bean that matches ends the search and wins. Otherwise the last
     * matching tag item or child found across the list is used. If nothing matches, nothing
     * changes.
     */
    @Override
    public void progressListener(int process, String pkName, int id, int downLoadType) {
        if (items == null) {
            return;
        }

        boolean isFind = false;
        AppBean2 findBean = null;

        AppBean2 bean = null;
        for (Iterator<Object> iterator = items.iterator(); iterator.hasNext(); ) {
            Object obj = iterator.next();
            if (!(obj instanceof AppBean2)) {
                continue;
            }
            bean = (AppBean2)obj;

            if (bean == null) {
                continue;
            }

            if (bean instanceof CategoryBean) {
                findBean = findMatchingChild(pkName, id, findBean, (CategoryBean) bean);
            } else {
                // The bean is already non-null here; matching by id is tried before matching by
                // package name.
                if (bean != null && id != -1 && bean.getId() == id) {
                    isFind = true;
                } else if (pkName != null && pkName.length() > 0 && pkName.equals(bean.getPkname())) {
                    isFind = true;
                }

                if (isFind) {
                    break;
                } else if (bean.children != null && bean.children.size() > 0) {
                    findBean = findMatchingItem(pkName, id, findBean, bean);
                }
            }
        }

        if (isFind) {
            findBean = bean;
        }

        if (findBean == null) {
            return;
        }

        // Progress and type are copied first; types 3 and -2 are then adjusted against the
        // installed version code.
        findBean.setTempprogressdata(process);
        findBean.setDownLoadType(downLoadType);

        if (downLoadType == 3) {
            // After an install, the stored version code is raised to the installed one, never
            // lowered. The success toast shows only when root is available.
            int versionCode = UiUtil.getVersionCode(findBean.getPkname(), DaemonApplication.mContext);
            if (findBean.getVersioncode() < versionCode) {
                findBean.setVersioncode(versionCode);
            }
            if( AppConfig.isGetRoot() ){
                BasicActivity.showToast(this.context.getString(
                        StringRes.install_success_toast, findBean.getName()), 0);
            }
        } else if (downLoadType == -2) {
            // If the installed version equals the bean's, the bean stops being an upgrade and
            // becomes type 3. If the app is absent (-1) but the bean has a positive version, it
            // becomes a plain installable bean with signature type -1.
            int versionCode = UiUtil.getVersionCode(findBean.getPkname(), DaemonApplication.mContext);
            if (findBean.getVersioncode() == versionCode) {
                findBean.setUpgradeListbean(false);
                findBean.setDownLoadType(3);
            } else if (versionCode == -1 && findBean.getVersioncode() > 0) {
                findBean.setUpgradeListbean(false);
                findBean.setDownLoadType(-2);
                findBean.setSignatureType(-1);
            }
        }

        //判断是否在应用详情界面
        if (!UiInstance.getInstance().isAppDetailOnTop()) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first child matching by id or package, or the incoming findBean unchanged when
     * none match.
     */
    private AppBean2 findMatchingItem(String pkName, int id, AppBean2 findBean, AppBean2 bean) {
        AppBean2 resBean = bean;

        for (int i=0; i<bean.children.size(); ++i) {
            resBean = bean.children.get(i);
            if (resBean != null && id != -1 && resBean.getId() == id) {
                findBean = resBean;
                break;
            } else if (pkName != null && pkName.length() > 0 && pkName.equals(resBean.getPkname())) {
                findBean = resBean;
                break;
            }
        }
        return findBean;
    }

    /**
     * Same matching rule as findMatchingItem, applied to a tag card's items. A null or empty item
     * list returns findBean unchanged.
     */
    private AppBean2 findMatchingChild(String pkName, int id, AppBean2 findBean, CategoryBean tagBean) {
        if (tagBean != null) {
            ArrayList<AppBean2> items = tagBean.getItems();

            if (items != null && items.size() > 0) {
                AppBean2 temp = null;

                for (Iterator<AppBean2> iterator = items.iterator(); iterator.hasNext(); ) {
                    temp = iterator.next();

                    if (temp != null && id != -1 && temp.getId() == id) {
                        findBean = temp;
                        break;
                    } else if (pkName != null && pkName.length() > 0 && pkName.equals(temp.getPkname())) {
                        findBean = temp;
                        break;
                    }

                }
            }
        }

        return findBean;
    }

    /**
     * Only delegates to the base class.
     */
    @Override
	public void mergeResult(int dataType, Object result, String errorMessage) {
		super.mergeResult(dataType, result, errorMessage);
	}

    /**
     * The banner runs only while row 0 is the first visible row. updateCurrent and start run once
     * each time the list returns to the top, because isIdle guards them. stop is called on every
     * scroll callback away from the top.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        if (firstVisibleItem == 0) {
            if (!isIdle) {
                if (bannerController != null) {
                    bannerController.updateCurrent();
                    bannerController.start(true);
                }
                isIdle = true;
            }
        } else {
            if (bannerController != null) {
                bannerController.stop();
            }
            isIdle = false;
        }
    }

    /**
     * Clearing shownIds lets tag children report exposure again after the adapter is reused.
     */
    @Override
    public void release() {
        super.release();

        if (shownIds != null) {
            shownIds.clear();
        }
    }

    /**
     * Sends one tab-show event; tabname and content2 are always "n".
     */
    private void reportEvent( int softid, String apppage, int area, String content1, int site, int action) {
        Bundle bundle = new Bundle();
        bundle.putString( "tabname", "n");
        bundle.putInt("softid", softid);
        bundle.putInt("area", area);
        bundle.putString("apppage", apppage);
        bundle.putString("content1", content1);
        bundle.putString("content2", "n");
        bundle.putInt("site", site);
        bundle.putInt("action", action);

        KInfocHelper.reportTabShowBundle(bundle);
    }
}
