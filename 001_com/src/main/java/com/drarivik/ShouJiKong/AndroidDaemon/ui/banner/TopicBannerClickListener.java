/*
 * Handles clicks on a topic banner. It opens the page for the topic type, launched from the parent
 * activity when there is one, then reports which view was clicked.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.app.Activity;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicPageParams;

import java.util.Date;
import java.util.HashMap;

class TopicBannerClickListener implements View.OnClickListener {
	final TopicBannerItem topicBanner;
	
	TopicBannerClickListener(TopicBannerItem topicBanner) {
		this.topicBanner = topicBanner;
	}
	
	@Override
	public void onClick(View v) {
		Activity activity = (Activity) topicBanner.context;
		// An embedded activity passes the launch to its parent; a top-level activity launches it
		// itself.
		Activity parent = activity.getParent();
		if(parent == null) {
			parent = (Activity) topicBanner.context;
		}
		
		switch(topicBanner.topicType) {
			// Type 1 opens a topic page for the tag ID and title. Type 2 passes the data path,
			// parameters, title and weekday and month-day strings from createTime in a map. Other
			// types open nothing but are still reported.
			case 1:{//topic
				TopicPageParams topicParams = new TopicPageParams();
				topicParams.setTagId(topicBanner.tagId);
				topicParams.setTitle(topicBanner.title);
				topicParams.setAreaCode(1000);
				topicParams.setSourceFrom(1);
				UiInstance.getInstance().startActivity(
					7, 1, topicParams,
					topicBanner.source, parent);
			}
			break;
			case 2: {//realtime
				HashMap<String, Object> objs = new HashMap<String, Object>();
				objs.put("dataPath", topicBanner.dataPath);
				objs.put("parameters", topicBanner.parameters);//TAG数据
				
				objs.put("title", topicBanner.title);
				Date date = new Date(topicBanner.createTime);
				String week = StringUtil.getWeekdayName(date);
				String day = StringUtil.formatMonthDay(date);
				objs.put("week", week);
				objs.put("date", day);
				objs.put("source_from", String.valueOf(1));
				objs.put("areacode", String.valueOf(1000));
				
				UiInstance.getInstance().startActivity(
					19, 1, objs,
					topicBanner.source, parent);
			}
			break;
			default:
			break;
		}
		
		// Action codes: date 12, icon or action view 2, main image 3; any other view reports 0.
		int action = 0;
		final int id = v.getId();
		if(id == IdRes.topic_date) {
			action = 12;
		} else if(id == IdRes.topic_icon || id == IdRes.topic_action) {
			action = 2;
		} else if(id == IdRes.topic_image) {
			action = 3;
		}
		
		topicBanner.reportAction(action);
	}
}
