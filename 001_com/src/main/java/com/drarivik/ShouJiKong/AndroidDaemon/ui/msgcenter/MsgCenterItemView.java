/*
 * Renders one message row: a logo card, title, summary, a date range and a status button. The
 * adapter calls setPosition, then setItem, then setButtonListener. setButtonListener copies the
 * index stored by setItem onto the button tag for the adapter's click handler. Child views are
 * looked up in onFinishInflate, so the row must be inflated from its layout before any bind call.
 * Logos load through ImageLoader with an ItemImageCallback, which can apply the bitmap later.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.msgcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;

import java.util.Calendar;

public class MsgCenterItemView extends RelativeLayout {
	private AppCardViewNew cardView;
	private TextView titleView;
	private TextView summaryView;
	private TextView timeView;
	private Button actionButton;
	private Context context = null;
	private DetailBean item;
	/**
	 * Adapter position of the bound bean, header included, so the first message is 1. It stays -1
	 * until setItem runs.
	 */
	private int index = -1;// 标示数据的位置
	/**
	 * Holds the adapter's viewId rather than a row position. It is passed to ImageLoader and
	 * applyImage, and ItemImageCallback reads it directly through package access.
	 */
	int position;// view 标示

	public MsgCenterItemView(Context context) {
		super(context);
		this.context = context;
	}

	public MsgCenterItemView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		this.context = context;
	}

	public MsgCenterItemView(Context context,
			AttributeSet paramAttributeSet, int paramInt) {
		super(context, paramAttributeSet, paramInt);
		this.context = context;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	private void bindViews() {
		this.cardView = ((AppCardViewNew) findViewById(IdRes.msg_item_card));
		this.titleView = ((TextView) findViewById(IdRes.msg_item_title));
		this.summaryView = ((TextView) findViewById(IdRes.msg_item_summary));
		this.timeView = ((TextView) findViewById(IdRes.msg_item_time));
		this.actionButton = ((Button) findViewById(IdRes.msg_item_button));
	}

	public void setItem(DetailBean bean, int index) {
		this.index = index;
		bindItem(bean);
	}

	/**
	 * The bean must be non-null, since its getters are called before any check.
	 */
	public void bindItem(DetailBean bean) {
		item = bean;
		String logoUrl = BitmapUtils.buildThumbnailUrl(
				item.getLogoUrl(),
				item.getLogoThUrls());

		loadLogo(this.cardView, logoUrl, item);

		this.titleView.setText(item.getPlainText());
		this.summaryView.setText(item.getSummary());

		bindTime();
		bindButton();
	}

	private void bindTime() {
		// The first month/day pair comes from the bean's timestamp, the second from its start
		// time. Calendar months are zero-based, hence the +1: a March date gives MONTH 2, shown as
		// 3. The device's default time zone applies.
		long installTime = item.getTimestamp();
		long startTime = item.getStartTime();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(installTime);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		Calendar startTimeCal = Calendar.getInstance();
		startTimeCal.setTimeInMillis(startTime);
		int startMonth = startTimeCal.get(Calendar.MONTH) + 1;
		int startDay = startTimeCal.get(Calendar.DAY_OF_MONTH);
		String timeString = context.getResources().getString(
				StringRes.msg_center_time_range, month, day, startMonth, startDay);
		timeView.setText(timeString);
	}

	private void bindButton() {
		if (item == null) {
			actionButton.setBackgroundResource(DrawableRes.msg_button_pending_bg);
			actionButton.setText(context.getResources().getString(
					StringRes.msg_button_pending));
			actionButton.setTextColor(context.getResources().getColor(
					ColorRes.msg_button_pending_text));
		} else {
			long startTime = item.getStartTime();
			long currentTime = System.currentTimeMillis();
			// Started style applies once the start time is at or before now, pending style
			// otherwise. The clock is read only at bind time, so the button changes only on a
			// rebind.
			if (startTime <= currentTime) {
				actionButton.setBackgroundResource(DrawableRes.msg_button_started_bg);
				actionButton.setText(context.getResources().getString(
						StringRes.msg_button_started));
				actionButton.setTextColor(context.getResources().getColor(
						ColorRes.msg_button_started_text));
			} else {
				actionButton.setBackgroundResource(DrawableRes.msg_button_pending_bg);
				actionButton.setText(context.getResources().getString(
						StringRes.msg_button_pending));
				actionButton.setTextColor(context.getResources().getColor(
						ColorRes.msg_button_pending_text));
			}
		}

	}

	private void loadLogo(AppCardViewNew cardView, String url, DetailBean msgInfo) {
		// 移动网络下关闭了图片显示时只显示占位图
		if (!AppConfig.isImgDisplayEnabled()
				&& NetworkUtils
						.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)) {
			// With image display turned off on a mobile network, the card gets pending index -1
			// and the disabled logo, and no load is requested.
			cardView.setPendingIndex(-1);
			cardView.setImageResource(DrawableRes.logo_image_disabled);
		} else {
			int idx = msgInfo.getColorIndex();
			// Set before loading so ItemImageCallback.isDiscardPreImageRequest can compare it with
			// the bean's color index.
			cardView.setCardId(idx);
			if (null != url) {
				ItemImageCallback callback = new ItemImageCallback(this, cardView, msgInfo);

				CachedBitmap bitmap = ImageLoader.getInstance().loadImageByNumber(
						this.position, url, idx, 15, callback, true);
				// A bitmap returned at once is applied immediately. Otherwise the default logo
				// shows until the callback, if invoked with a bitmap, applies it.
				if (bitmap == null) {
					cardView.setImageResource(DrawableRes.logo_default);
				} else {
					cardView.applyImage(idx, bitmap, this.position);
				}
			} else {
				cardView.setImageResource(DrawableRes.logo_default);
			}
		}
	}
	
    public void setButtonListener(OnClickListener listener) {
    	// Does nothing when no listener is given or the button was not found. The tag holds the
    	// index from the last setItem call.
    	if(actionButton != null && listener != null){
    		actionButton.setOnClickListener(listener);
    		actionButton.setTag(IdRes.msg_item_position_tag,new Integer(index));
    	}
    	
    }
}
