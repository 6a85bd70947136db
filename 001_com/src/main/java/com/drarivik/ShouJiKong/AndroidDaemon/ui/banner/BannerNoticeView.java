/*
 * Shows one time-limited notice banner. parseJson fills the name, description, page URL and time
 * window. createView inflates or reuses the layout, and bindViews fills a BannerNoticeHolder once,
 * then either loads images or shows placeholders. The banner can show, and its detail taps open
 * the notice page through ActionDispatcher, only while the current time lies in startTime..endTime
 * inclusive. onExposed loads the main image into the icon view and onClicked loads the small image
 * into the badge view; both read holder, so bindViews must have run first. Each tap, and each
 * recycle, sends a stat record through reportAction with a numeric action code.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.ImageRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.stat.report.StatReporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerNoticeView extends BannerItem2 {
	
	private String logTag = BannerNoticeView.class.getSimpleName();

	/**
	 * json 字段 name
	 */
	protected String name = "";

	/**
	 * json 字段 noticeDesc
	 */
	protected String noticeDesc = "";

	/**
	 * json 字段 pageUrl
	 */
	String pageUrl = "";

	/**
	 * json 字段 startTime
	 */
	long startTime = -1l;

	/**
	 * json 字段 endTime
	 */
	long endTime = -1l;

	private BannerNoticeHolder holder=null;
	
	AutoSwitchListener listener=null;

	@Override
	public synchronized View createView(Context context, AutoSwitchListener listener, boolean visible) {
		// Stored before bindViews because the fallback description reads string resources through
		// this context.
		this.context = context;
		// The view is inflated once with no parent and reused on later calls.
		if(itemView == null){
			LayoutInflater inflater = LayoutInflater.from(this.context);
			itemView = inflater.inflate(LayoutIds.bannerNotice, null);
		}
		// Replaced on every call; closeClickListener reads it at tap time.
		this.listener=listener;
		bindViews(visible);
		return itemView;
	}

	
	private void bindViews(boolean visible) {
		if (itemView== null) {
			return;
		}
		
		// Text and click listeners are set only when the holder is first built, so later changes
		// to name or noticeDesc are not shown on an existing holder.
		if(holder==null){
			holder=new BannerNoticeHolder(this);
			holder.icon = (ImageView) itemView.findViewById(IdRes.noticeIcon);
			holder.container = itemView.findViewById(IdRes.noticeContainer);
			holder.titleText = (TextView) itemView.findViewById(IdRes.noticeTitle);
			holder.badge = (ImageView) itemView.findViewById(IdRes.noticeBadge);
			holder.closeButton = itemView.findViewById(IdRes.noticeClose);
			holder.dateText = (TextView) itemView.findViewById(IdRes.noticeDate);
			holder.noticeText = (TextView) itemView.findViewById(IdRes.noticeDesc);
			
			holder.dateText.setText(name);
			
			if (TextUtils.isEmpty(noticeDesc)) {
				// With no description, the creation date (yyyy-MM-dd from isViewAttached) is
				// formatted into the default string resource.
				holder.noticeText.setText(context.getResources().getString(StringRes.noticeDefaultDesc ,isViewAttached()));
			} else {
				holder.noticeText.setText(noticeDesc);
			}
			
			// Click listeners are attached only on a small screen; otherwise the container is
			// hidden and no view gets a listener.
			if(BannerView.isSmallScreen()){
				holder.container.setVisibility(View.VISIBLE);
				holder.container.setOnClickListener(closeClickListener);
				holder.titleText.setOnClickListener(detailClickListener);
				holder.badge.setOnClickListener(detailClickListener);
				holder.closeButton.setOnClickListener(detailClickListener);
				holder.icon.setOnClickListener(detailClickListener);
			}else{
				holder.container.setVisibility(View.GONE);
			}
		}
		
		if (visible) {
			// When isNetworkAllowed() is false, both report counters inherited from the base class
			// are reset to zero before the image and badge loads; when it is true, fixed
			// placeholder drawables are shown instead.
			if(!isNetworkAllowed()){
				showReportCount=0;
				onExposed(position);
				clickReportCount=0;
				onClicked(position);
			}
			else{
				holder.icon.setImageResource(ColorRes.noticeIconDefault);
				holder.icon.setBackgroundResource(DrawableRes.noticeIconBg);
		        holder.badge.setImageResource(DrawableRes.noticeBadgeNoImage);
			}
		}
	}
	
	@Override
	protected void onBindView() {
		// The base class binds first, then this banner rebinds as visible.
		super.onBindView();
		bindViews(true);
	}
	
	/**
	 * 在有效期内打开公告页面，并上报点击
	 */
	private void getScreenSizeIndex() {
		long now = System.currentTimeMillis();
		if (now >= startTime && now <= endTime) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("pageUrl", pageUrl);
			params.put("title", name);
			params.put("source_from", String.valueOf(1));
			// Prefers the parent activity when the context is hosted in one; the context must be
			// an Activity or the cast throws.
			Activity activity = ((Activity)context).getParent();
			if(activity == null){
				activity = (Activity)context;
			}
			ActionDispatcher.getInstance().dispatch(20, 1, params, request, activity);
		}
		// Action 3 is reported even when the time window has passed and nothing is opened.
		this.reportAction(3);
	}

	
	/**
	 * 判断广告是否可显示
	 */
	@Override
	protected boolean canShow() {
		long now = System.currentTimeMillis();
		// Example: startTime 1000, endTime 2000, now 1500 shows; if JSON omitted both, they stay
		// -1 and now <= -1 fails, so the banner never shows.
		return now >= startTime && now <= endTime;
	}

	/**
	 * 查看详情事件处理
	 */
	private View.OnClickListener detailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			long now = System.currentTimeMillis();
			if (now >= startTime && now <= endTime) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pageUrl", pageUrl);
				params.put("title", name);
				params.put("source_from", String.valueOf(1));
				Activity activity = ((Activity)context).getParent();
				if(activity==null){
					activity=(Activity)context;
				}
				ActionDispatcher.getInstance().dispatch(20,
						1, params, request, activity);
			}
			// Title maps to 12, badge or close to 2, icon to 3, and any other id reports 0.
			int id = v.getId();
			//统计信息上报
			int action=0;
			if(id==IdRes.noticeTitle){
				action=12;
			}
			else if(id==IdRes.noticeBadge || id==IdRes.noticeClose){
				action=2;
			}
			else if(id==IdRes.noticeIcon){
				action=3;// 点击
			}
			reportAction(action);
		}
	};
	
	/**
	 * 关闭事件处理
	 */
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The listener may be null if createView was never given one; the report still goes
			// out.
			if(listener!=null){
				listener.onSwitch(true);
			}
			reportAction(4);
		}
	};

	
	/**
	 * 获取创建时间
	 * @return
	 */
	private String isViewAttached() {
		Date date = new Date(createTime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		return format.format(date);
	}

	/**
	 * 实际解析，被覆盖
	 */
	@Override
	public void parseJson(JSONObject json) {
		// The base class parses first; isNull skips missing or JSON-null keys so defaults stay. A
		// JSONException, such as a non-numeric startTime, stops the remaining fields, but the ones
		// already read are kept.
		super.parseJson(json);
		try {
			if (!json.isNull("pageUrl")) {
				pageUrl = json.getString("pageUrl");
			}
			if (!json.isNull("startTime")) {
				startTime = json.getLong("startTime");
			}
			if (!json.isNull("endTime")) {
				endTime = json.getLong("endTime");
			}
			if (!json.isNull("name")) {
				name = json.getString("name");
			}
			if (!json.isNull("noticeDesc")) {
				noticeDesc = json.getString("noticeDesc");
			}
		} catch (JSONException e) {
			Logger.e(logTag, e.getMessage());
		}
	}

	/*加载图片*/
	@Override
	protected void onExposed(int position) {
		// The callback is tied to holder.icon, so this throws if bindViews has not built the
		// holder yet.
		BannerImageCallback2 callback2 = new BannerImageCallback2(this, holder.icon, position, 16);
		ImageRequest request;
		// The inherited visible flag chooses requestImage; otherwise loadImage is called with its
		// extra flag set to true.
		if (visible) {
			request = ImageLoader.getInstance().requestImage(position, getScreenImageUrl(),
					getImageUrl(), 16, callback2);
		} else {
			request = ImageLoader.getInstance().loadImage(position, getScreenImageUrl(),
					getImageUrl(), 16, callback2, true);
		}
		// 判断图片请求是否处理了
		if (request != null) {
			// 已有图片请求，绑定到视图
			request.bindView(holder.icon, position);
		} else {
			// 没有生成网络请求，则设置默认图片
			holder.icon.setImageResource(ColorRes.noticeIconDefault);
			holder.icon.setBackgroundResource(DrawableRes.noticeIconBg);
		}
	}

	/*加载图标*/
	@Override
	protected void onClicked(int position) {
		// Same flow as onExposed, but for the badge view, the icon URLs and type 15.
		BannerImageCallback2 callback2 = new BannerImageCallback2(this, holder.badge, position, 15);
		ImageRequest request;
		if (visible) {
			request = ImageLoader.getInstance().requestImage(position, getScreenIconUrl(),
					getIconUrl(), 15, callback2);
		} else {
			request = ImageLoader.getInstance().loadImage(position, getScreenIconUrl(),
					getIconUrl(), 15, callback2, true);
		}
		// 判断图片请求是否处理了
		if (request != null) {
			// 已有图片请求，绑定到视图
			request.bindView(holder.badge, position);
		} else {
			// 没有生成网络请求，则设置默认图片
			holder.badge.setImageResource(DrawableRes.noticeBadgeDefault);
		}
	}

	
	/**
	 * 行为上报
	 * @param action
	 */
	final void reportAction(int action) {
		// Every field is fixed except apppage, which carries the notice name, and the action code.
		Bundle data = new Bundle();
		data.putString("tabname", "n");
		data.putInt("softid", 0);
		data.putInt("area", 1002);
		data.putString("apppage", name);
		data.putString("content1", "n");
		data.putString("content2", "n");
		data.putInt("site", 1);
		data.putInt("action", action);
		StatReporter.report(data);
	}
	
	/**
	 * 回收view
	 */
	@Override
	protected void onRecycle(){
		super.onRecycle();
		// After the base recycle, this opens the notice page if still in its window and reports
		// action 3.
		getScreenSizeIndex();
	}
	
	/**
	 * 可见性变化时刷新图片
	 */
	@Override
	public void onVisibilityChanged(boolean visible, boolean isUserActiv) {
		// Ignored until createView has built both the view and the holder.
		if(holder!=null && itemView!=null){
			if(!isNetworkAllowed()){
				// Only turns visible on, and only when not user-driven; this method never sets it
				// back to false.
				if (visible && !isUserActiv) {
					this.visible = true;
				}
				showReportCount=0;
				onExposed(position);
				clickReportCount=0;
				onClicked(position);
			}
			else{
				holder.icon.setImageResource(ColorRes.noticeIconDefault);
				holder.icon.setBackgroundResource(DrawableRes.noticeIconBg);
		        holder.badge.setImageResource(DrawableRes.noticeBadgeNoImage);
			}
		}
	}
	
}
