/*
 * Header view above search results that shows one chosen app as a card with icon, name, size and
 * category, rating, and a download button. bindData picks the app with pickBestApp and fills the
 * views. A tap on the header opens the app's detail page. A tap on the button acts on the app's
 * download type: it downloads, removes, launches, resumes or shows a signature dialog. bindData
 * must run before any tap because both click paths use the stored current item, and setArea,
 * setStatListener and setCallback supply the values used in reports and navigation.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.CategoryNames;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.RatingBarView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.DownloadButtonHolder;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentStackManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ProgressButton;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialogHelper;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;

import java.util.ArrayList;
import java.util.List;

public class SearchTipHeaderItem extends RelativeLayout implements View.OnClickListener {
   	
	private AppCardViewNew cardView;
	
	private TextView nameView;
	
	private ProgressButton downloadButton;
    private DownloadButtonHolder downloadController;
    
    private TextView sizeView;
    
    private ImageView arrowView;
    
    private RatingBarView ratingView;
    
    /**
     * Passed to the image loader and its callback as the card's slot. It stays -1 unless
     * setPosition is called before bindData.
     */
    private int position = -1;
    
    private List<AppInfo> results;
    
    String keyword;
    
    /**
     * Set by bindData only when an app is picked. An empty list leaves the previous item and views
     * as they were.
     */
    AppInfo currentItem;
    
	Context context;
	
	private SearchCallback callback;
	
	// 埋点统计
	PathTracker statListener;
	/**
	 * Stat area copied into both the download report data and the detail page data.
	 */
	int area;
	
	/**
	 * Every constructor stores the context and inflates the same layout, so code and XML creation
	 * give identical child views.
	 */
	public SearchTipHeaderItem(Context arg0) {
		super(arg0);
		this.context = arg0;
        initViews();
	}

	public SearchTipHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    
    public SearchTipHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }
    
    /**
     * Inflates the layout into this view and caches its children. The whole header takes clicks
     * through onClick, while the progress button gets its own listener.
     */
    private void initViews() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        
        mLayoutInflater.inflate(LayoutRes.search_tip_header_item, this);
        cardView = (AppCardViewNew) findViewById(IdRes.app_card);
       
        nameView = (TextView) findViewById(IdRes.app_name);
        sizeView = (TextView) findViewById(IdRes.app_size);
        arrowView = (ImageView) findViewById(IdRes.arrow_image);
        
        List<TextView> texts = new ArrayList<TextView>();
        texts.add(sizeView);
        
        downloadButton = (ProgressButton) findViewById(IdRes.progress_button);
        downloadController = new DownloadButtonHolder(context, downloadButton);
        
        this.setOnClickListener(this);
        // The button consumes its own taps, so pressing it does not also open the detail page.
        downloadButton.setOnClickListener(downloadClickListener);
        
        ratingView = (RatingBarView) findViewById(IdRes.rating_bar);
    }
    
    public void setPosition(int p) {
        this.position = p;
    }
    
    /**
     * Only releases the download button holder; bindData binds it again later.
     */
    public void refreshDownloadState() {
    	downloadController.release();  	
    }
    
    public void bindData(List<AppInfo> data, String keyword) {
    	
    	this.keyword = keyword;
    	
    	this.results = data;
    	
    	// A null or empty list yields null, which leaves all views unchanged.
    	AppInfo display = pickBestApp(data);
    	
    	if (display != null) {
    	
        	this.currentItem = display;
        	
    	    String url = BitmapUtils.buildThumbnailUrl(display.getLogoUrl(), display.getLogoThUrls());
    		loadCard(cardView, url, display, true);
    		
    		downloadController.bindApp(display);
    		updateMark(display);

    		nameView.setText(display.getName());
    	
    		// Shows the size in megabytes followed by "/category" when the category is known. For
    		// example, size 12 with a named category shows "12M/" followed by that name.
    		sizeView.setText(display.getSize()+"M" + getCategoryText(display.getSubCatalog()));
    		
    		arrowView.setVisibility(View.GONE);
    		downloadController.refresh();
    		
    		ratingView.setRating((float) display.getRatio());
    	}
    	
    }

	/**
	 * Prefers the first downloadable app that is not an upgrade item, then the first downloadable
	 * upgrade item, then the first app. Example: for types [3, upgrade -2, non-upgrade 1] it
	 * returns the third; for [3, upgrade -2] the second; for [3] alone the first. It returns null
	 * for a null or empty list.
	 */
	public AppInfo pickBestApp(List<AppInfo> apps) {
		AppInfo display = null;
		if (apps != null && apps.size() > 0) {
			int updateIndex = -1;
			for (int i = 0; i < apps.size(); i++) {
				AppInfo appChoice = apps.get(i);
				if (isDownloadable(appChoice) && !appChoice.isUpgradeListbean()) {
					display = appChoice;
					break;
				}
				
				if (updateIndex == -1 && isDownloadable(appChoice) && appChoice.isUpgradeListbean()) {
					updateIndex = i;
				}
			}
			
			if (display == null) {
				if (updateIndex != -1) {
					display = apps.get(updateIndex);
				} else {
					display = apps.get(0);
				}
			}
		}
		return display;
	}
	
	/**
	 * Download types -2, -1, 0 and 1 count as downloadable; 2, 3 and any other value do not.
	 */
	private boolean isDownloadable(AppInfo appChoice) {
		return appChoice.getDownLoadType() == -2
				|| appChoice.getDownLoadType() == -1 
				|| appChoice.getDownLoadType() == 1
				|| appChoice.getDownLoadType() == 0;
	}   
	
    private void loadCard(AppCardViewNew card, String url, AppInfo datum, boolean useCache) {
        
        // True on a mobile connection. The disabled placeholder is used only when image display is
        // off in the config and the device is on mobile data.
        boolean wifiOnly = NetworkUtils.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE);

        
        if (!AppConfig.isImgDisplayEnabled() && wifiOnly) {
        	
            card.setPendingIndex(-1);
            card.setImageResource(DrawableRes.image_disabled);
        } else {
            // Icons load only for items whose sort order is 0; other items keep whatever the card
            // showed before.
            if (datum.getSortOrder() == 0) {
                card.setCardId(datum.getId());

                // A bitmap returned at once is applied directly. Otherwise the default icon is
                // shown while the loader continues with the callback.
                TipHeaderImageCallback cb = new TipHeaderImageCallback(this, card, datum, position);
                CachedBitmap bitmap = ImageLoader.getInstance().loadImageByNumber(
                        position, url, datum.getId(), 1, cb, useCache);

                if (bitmap != null) {
                    card.applyImage(datum.getId(), bitmap, position);
                } else {
                    card.setImageResource(DrawableRes.default_app_icon);
                }
            }
        }
    }
    
    /**
     * Maps the app's mark string to a badge index. Values 1 to 10 use that index, and any other
     * number or a blank mark uses -1. A non-numeric mark makes Integer.parseInt throw
     * NumberFormatException, and a null app changes nothing.
     */
    public void updateMark(AppInfo app) {
	
        if( app != null) {
           
            String mark = app.getmAppMark();
            if(!StringUtil.isBlank(mark)){
                int markIndex = Integer.parseInt(mark);
                if (1 == markIndex) {
                    cardView.setPendingIndex(1);
                } else if (2 == markIndex) {
                	 cardView.setPendingIndex(2);
                } else if (3 == markIndex) {
                	 cardView.setPendingIndex(3);
                } else if (4 == markIndex) {
                	 cardView.setPendingIndex(4);
                } else if (5 == markIndex) {
                	 cardView.setPendingIndex(5);
                } else if (6 == markIndex) {
                	 cardView.setPendingIndex(6);
                } else if (7 == markIndex) {
                	 cardView.setPendingIndex(7);
                } else if (8 == markIndex) {
                	 cardView.setPendingIndex(8);
                } else if (9 == markIndex) {
                	 cardView.setPendingIndex(9);
                } else if (10 == markIndex){
                    cardView.setPendingIndex(10);
                } else {
                	 cardView.setPendingIndex(-1);
                }
            } else {
            	 cardView.setPendingIndex(-1);
            }
  
        }
    }
	
	
    public void setArea(int area) {
		this.area = area;
	}

	public void setStatListener(PathTracker statListener) {
		this.statListener = statListener;
	}
	
    /**
     * Button handler. It marks the action as 5 for upgrade items or 3 otherwise, attaches report
     * data with the area and keyword, and stamps the time in seconds. It then branches on download
     * type: -2 goes to handleDownloadAction, 0 or -1 removes the download, 1 or -3 starts it with
     * a popup, 3 launches the app, and 2 checks the signature before starting the task.
     */
    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	
            // Reads currentItem at tap time, so bindData must already have set it.
            final AppInfo appinfo = currentItem;
            if (appinfo.isUpgradeListbean()) {
                appinfo.setAction(5);
            } else {
                appinfo.setAction(3);
            }
            
            ReportData reportData = new ReportData();
            reportData.setArea(area);
            reportData.setContent1(keyword);
            reportData.setContent2("n");
            reportData.setApppage("n");
            appinfo.setReportData(reportData);
            
            
            // Stored in whole seconds, for example 1500 ms becomes 1.
            appinfo.setDownloadTime(System.currentTimeMillis() / 1000);
            if (appinfo.getDownLoadType() == -2) {
            	
            	this.handleDownloadAction(appinfo);
            	
            } else if (appinfo.getDownLoadType() == 0
            		|| appinfo.getDownLoadType() == -1) {
                DownloadManager.getInstance().removeDownload(appinfo);
                
                
            } else if (appinfo.getDownLoadType() == 1
            		|| appinfo.getDownLoadType() == -3) {
                DownloadManager.getInstance().startAppDownloadWithPopup(appinfo, null, null, null);
                
            } else if (appinfo.getDownLoadType() == 3) {
            	// 启动应用
            	boolean started = AppInstallHelper.launchApp(appinfo.getPkname(), context);
            	KInfocHelper.reportSearchWord((byte) 3, 1, keyword, appinfo.getName(), 0, 0, 0, 0);
            	// If the launch fails, the app is downloaded and installed again with the same
            	// task call used for type 2. The launch report above is sent either way.
            	if (!started) {
            		// 启动应用失败，自动重新下载并安装
            		DownloadManager.getInstance().startDownloadTask(context, appinfo, false, true, null, null, null, true);
            	}
            	
            } else if (appinfo.getDownLoadType() == 2) {
                // 检测签名类型，如果签名不一致，弹出提示，否则开始下载
                if (appinfo.getSignatureType() == 1 && appinfo.isUpgradeListbean()) {
                    // Upgrade items with signature type 1 or 2 get a confirm dialog with the
                    // matching tip; everything else starts the task directly.
                    UpgradeDialogHelper.showDialogForApp(appinfo, StringRes.resume_sign_type1_tip, StringRes.resume_dialog_positive,
                            StringRes.resume_dialog_negative, null, null, null,null,null);
                } else if(appinfo.getSignatureType()== 2 && appinfo.isUpgradeListbean()){
                    UpgradeDialogHelper.showDialogForApp(appinfo, StringRes.resume_sign_type2_tip, StringRes.resume_dialog_positive,
                            StringRes.resume_dialog_negative, null, null, null,null,null);
                }else {
                    DownloadManager.getInstance().startDownloadTask(context, appinfo, false, true, null, null, null, true);
                }
            }
        }

		// Handles type -2. Upgrade items with signature type 1 or 2 report code 4, then show the
		// matching update dialog after setting path 11. Other items start the download with a
		// popup, reporting 4 with path 11 for upgrade items or 1 with path 9 otherwise; this
		// report and path are sent only when a stat listener is set. In every branch the action is
		// refused with a toast when the app's minimum SDK is above the device's.
		private void handleDownloadAction(final AppInfo appinfo) {
			if (appinfo.getSignatureType() == 1 && appinfo.isUpgradeListbean()) {
			    KInfocHelper.reportSearchWord((byte) 4, 1, keyword, appinfo.getName(), 0, 0, 0, 0);
                if (appinfo.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
                    // 不合要求的android版本,不需提示版本更新
                    Toast.makeText(context, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
                } else {
                	if (statListener != null) {
                		statListener.setPath(11);
                	}
                	UpgradeDialogHelper.showDialogForApp(appinfo, StringRes.update_sign_type1_tip,
                            StringRes.update_dialog_positive, StringRes.update_dialog_negative, null,
                            null, null, statListener,null);
                }

            } else if (appinfo.getSignatureType() == 2 && appinfo.isUpgradeListbean()) {
            	 KInfocHelper.reportSearchWord((byte) 4, 1, keyword, appinfo.getName(), 0, 0, 0, 0);
                if (appinfo.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
                    // 不合要求的android版本,不需提示版本更新
                    Toast.makeText(context, StringRes.sdk_version_too_low,
                            Toast.LENGTH_SHORT).show();
                } else {
                	if (statListener != null) {
                		statListener.setPath(11);
                	}
                    UpgradeDialogHelper.showDialogForApp(appinfo, StringRes.update_sign_type2_tip,
                            StringRes.update_dialog_positive, StringRes.update_dialog_negative, null,
                            null, null,statListener,null);
                }
                
            } else {
                if (appinfo.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
                    // 不合要求的android版本,不需提示版本更新
                    Toast.makeText(context, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
                } else {
                	if (statListener != null) {
                		if (appinfo.isUpgradeListbean()) {
                			KInfocHelper.reportSearchWord((byte) 4, 1, keyword, appinfo.getName(), 0, 0, 0, 0);
                			statListener.setPath(11);
                		} else {
                			KInfocHelper.reportSearchWord((byte) 1, 1, keyword, appinfo.getName(), 0, 0, 0, 0);
                			statListener.setPath(9);
                		}
                	}
                
                    DownloadManager.getInstance().startAppDownloadWithPopup(appinfo, null, null, null);
                }
            }
		}
        
    };
    
    /**
     * Builds the detail page data with a one-based position and page type 15, then sets path 6. It
     * then pushes an app fragment onto the MainTabActivity stack using only the app id, or starts
     * a detail activity with the full data. The search word report with code 2 follows in both
     * cases.
     */
    private void openDetail(int clickId, AppInfo object) {
    	
    	AppDetailData data = new AppDetailData();
    	data.setAppId(object.getId());
    	data.setCatalog(object.getCatalog());
    	data.setDownloadType(object.getDownLoadType());
    	data.setPosition(clickId + 1);
    	data.setPageType(15);
    	data.setAppName(object.getName());
    	data.setDownloadRank(object.getDownloadRankInt());
    	data.setLastUpdateTime(object.getLastUpdateTime());
    	data.setVersion(object.getVersion());
    	data.setSize(String.valueOf(object.getSize()));
    	data.setPatchSize(String.valueOf(object.getPatchSize2()));
    	data.setArea(area);
    	data.setKeyword(keyword);
    	data.setAppPage("n");   
    	
    	if (statListener != null) {
    		statListener.setPath(6);
    	}
    	
    	if (context instanceof MainTabActivity) {
    		FragmentStackManager manager = 
    			UiInstance.getInstance().getStackManager((Activity) (MainTabActivity) context);
    		if (manager != null) {
    			manager.pushAppFragment(object.getId());
    		}
    		
    	} else {
    		// This branch casts the context to Activity, so the header must live inside one.
    		UiInstance.getInstance().startActivity(
                    1, 1, data,
                    statListener, (Activity) context);
    	}
    	
    	KInfocHelper.reportSearchWord((byte) 2, 1, keyword, object.getName(), 0, 0, 0, 0);
    	
    }

    @Override
    public void onClick(View v) {
    	
    	// The callback runs before navigation. The header always passes position 0 because it
    	// shows a single app.
    	if (callback != null) {
    		callback.onAction();
    	}
    	
    	openDetail(0, this.currentItem);
    }

	/**
	 * Returns "/name" for a known category and an empty string otherwise, so the size text never
	 * ends with a bare slash.
	 */
	private String getCategoryText(int index) {
		StringBuilder categoryBuilder = new StringBuilder();
		String category = CategoryNames.getCategoryName(index);

		if (TextUtils.isEmpty(category)) {
			categoryBuilder.append("");
		} else {
			categoryBuilder.append("/").append(category);
		}
		return categoryBuilder.toString();
	}
	
	public void setCallback(SearchCallback callback) {
		this.callback = callback;
	}

	
}
