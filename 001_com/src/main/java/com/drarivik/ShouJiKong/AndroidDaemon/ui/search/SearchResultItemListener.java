/*
 * Search result adapter that adds statistics reporting on top of the parent's click handling. A
 * caller such as the keyword chip listener stores the search source in static fields through
 * setStatParams before a search runs. Each later row click or button tap reports those values
 * along with the app's data and position. AppSummaryBean items also send a search-box action code.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppSummaryBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;

public class SearchResultItemListener extends SearchRecommendationAdapter{
	
	/**
	 * These are static and shared by all instances, so the most recent setStatParams call applies
	 * to whichever list reports next.
	 */
	private static int sourceType2;
	private static String sourceKeyword;
	private static int clickPosition;
	
	private static int sourceArea;
	private static int sourceRank;
	private static String sourceExtra;

    public SearchResultItemListener(Context context,
            PathTracker tracker, PopupWindowHost host, int catalog) {
        super(context, tracker, host, null, catalog);
    }
    
    public static void setStatParams(int sourceType, String sourceKeyword, int sourceArea, int sourceRank, String sourceExtra) {
    	SearchResultItemListener.sourceType2 = sourceType;
    	SearchResultItemListener.sourceKeyword = sourceKeyword;
    	SearchResultItemListener.sourceArea = sourceArea;
    	SearchResultItemListener.sourceRank = sourceRank;
    	SearchResultItemListener.sourceExtra = sourceExtra;
    }
    
    public static int getClickPosition() {
		return clickPosition;
	}
    
    /**
     * Only records the clicked position so that getClickPosition can return it later.
     */
    public static void findSectionIndex(int position) {
		SearchResultItemListener.clickPosition = position;
		
	}

	public static int getSourceType() {
		return sourceType2;
	}

	public static String getSourceKeyword() {
		return sourceKeyword;
	}

	public static int getSourceArea() {
		return sourceArea;
	}
	
	public static int getSourceRank() {
		return sourceRank;
	}
	
	public static String getSourceExtra() {
		return sourceExtra;
	}
    
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Looks the item up by the row id cast to int, not by position. A null item skips both
        // reports but still reaches reportItemClick, which ignores it.
        AppInfo detailData = (AppInfo) getItem((int) id);
        if (detailData != null) {
        	
            SearchResultItemListener.findSectionIndex(position);
        	// Row clicks report detail action 1 and button code 5, with the position as given.
        	KInfocHelper.reportAppSearchDetail(1, sourceType2, sourceKeyword, detailData.getPkname(), detailData.getName(), position, detailData.getId(), sourceArea);
        	KInfocHelper.reportSearchResultList(sourceKeyword, detailData.getName(), sourceExtra, sourceArea, sourceType2, sourceRank, 0, 5, position);
        }
        
        
        reportItemClick(detailData);
        
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        AppInfo detailData = (AppInfo) view.getTag(IdRes.app_item_tag);
        // The view must carry both tags. Unboxing a missing position tag throws, and so does a
        // missing app tag at the next call.
        int position = (Integer) view.getTag(IdRes.position_tag);
        
        if (!detailData.isUpgradeListbean()) {
    		KInfocHelper.reportAppSearchDetail(2, sourceType2, sourceKeyword, detailData.getPkname(), detailData.getName(), position + 1, detailData.getId(), sourceArea);
        	// The button code is 6 when the download type is 3 and 1 otherwise. Positions on this
        	// path are reported one-based.
        	int btnType = 1;
            if (detailData.isUpgradeListbean()) { 
            	btnType = 3;
            }else{
            	if (3 == detailData.getDownLoadType()) { 
            		btnType = 6;
            	}
            }
    		
            KInfocHelper.reportSearchResultList(sourceKeyword, detailData.getName(), sourceExtra, sourceArea, sourceType2, sourceRank, 0, btnType, position + 1);
        }
        
        reportTap(detailData);
        
    }
    
    
    private void reportItemClick(AppInfo detailData) {
    	// Reports only for AppSummaryBean items: code 7 when the score is 1, otherwise 11.
    	if ((context instanceof MainTabActivity) || detailData instanceof AppSummaryBean ) {
    		AppSummaryBean summaryBean = detailData instanceof AppSummaryBean ? (AppSummaryBean) detailData : null;
    		if (summaryBean != null) {
    			KInfocHelper.reportSearchBox((byte) (summaryBean.getScore() == 1 ? 7 : 11), null);
    		}
    	}
    }
    
    /**
     * Sends the mapped code only when it is non-zero, which happens only for download types 3 and
     * -2 of an AppSummaryBean.
     */
    private void reportTap(AppInfo detailData) {
    	if (context instanceof MainTabActivity || detailData instanceof AppSummaryBean) {
    		AppSummaryBean summaryBean = detailData instanceof AppSummaryBean ? (AppSummaryBean) detailData : null;
    		if (summaryBean != null) {
    			byte actionType = mapActionType(summaryBean);
    			if (actionType != 0) {
    				KInfocHelper.reportSearchBox(actionType, null);
    			}
    		}
    	}
    }

	/**
	 * With score 1, type 3 gives 6, an upgrade item of type -2 gives 5, and other type -2 items
	 * give 4. Any other score shifts these to 10, 9 and 8, and every other type gives 0. Example:
	 * score 2, type -2, not an upgrade item, gives 8.
	 */
	private byte mapActionType(AppSummaryBean summaryBean) {
		int actionType = 0;
		if (summaryBean.getScore() == 1) {
			if (summaryBean.getDownLoadType() == 3) {
				actionType = 6;
			} else if (summaryBean.getDownLoadType() == -2) {
				if (summaryBean.isUpgradeListbean()) {
					actionType = 5;
				} else {
					actionType = 4;
				}
			}
		} else {
			if (summaryBean.getDownLoadType() == 3) {
				actionType = 10;
			} else if (summaryBean.getDownLoadType() == -2) {
				if (summaryBean.isUpgradeListbean()) {
					actionType = 9;
				} else {
					actionType = 8;
				}
			}
		}
		return (byte) actionType;
	}
}
