/*
 * A list row that shows an app's name and, for DetailBean items, summary text, a count badge and a
 * restyled action button. Child views are looked up in onFinishInflate, so the row must come from
 * an inflated layout before bindItem is called. bindItem stores the item, refreshState and
 * reloadAppInfo fill the name and button, and bindItem then sets the info text and badge.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean;

public class HelperItemView extends RelativeLayout{
	private TextView nameText;
	public Button actionButton;
	public Boolean selected = false; 
	private TextView infoText;
	private TextView badgeText;
	private AppInfo item;
	
	public HelperItemView(Context context) {
		super(context);
	}
	
	public HelperItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HelperItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	/**
	 * Runs from onFinishInflate; the layout must contain these ids, or later binds hit null views.
	 */
	private void initViews() {
		nameText = (TextView) findViewById(IdRes.helper_name);
		actionButton = (Button) findViewById(IdRes.helper_button);
		infoText = (TextView)findViewById(IdRes.helper_info);
		badgeText =(TextView)findViewById(IdRes.helper_badge);
	}
	
	/**
	 * The logic argument is not read. Items that are not DetailBean only get their name set and
	 * the button enabled, so their badge and info text keep whatever an earlier bind left there.
	 */
	public void bindItem(AppInfo info,Boolean logic) {
		item = info;
		refreshState();
		if(info instanceof DetailBean) {
			DetailBean item= (DetailBean)info;
			infoText.setText(item.getSummary());
			
			int unreadCount = item.getFlag();
			badgeText.setVisibility(View.VISIBLE);
			
			// Any item whose second sort order is 1 shows its flag as the badge, including 0:
			// level 1 with flag 0 fails the first test and falls to the next branch, which shows
			// "0". All other items hide the badge.
			if(item.getLevel()==1 && item.getSortOrder2()==1 && item.getFlag()>0){
				if(unreadCount > 0) {
					badgeText.setText(unreadCount+"");
				}
			} else if(item.getSortOrder2() == 1){
				badgeText.setText(""+unreadCount);
			} else {
				badgeText.setVisibility(View.GONE);
			}
		} 
	}
	
	public Button getActionButton() {
		return actionButton;
	}
	
	/**
	 * The raw name is set first so that reloadAppInfo can overwrite it, and the button is enabled
	 * again on every bind.
	 */
	private void refreshState() {
		String appName = (item.getName());
		nameText.setText(appName);
		if(item instanceof DetailBean) {
			DetailBean item= (DetailBean)this.item;
			reloadAppInfo(item);
		}
		actionButton.setEnabled(true);
	}
	
	/**
	 * Acts only when sort order is 1, where the plain text replaces the name. When the download
	 * type is already 9 and the package name is null or empty or the level is 1, the button gets
	 * the normal background, white text and the helper label.
	 */
	private void reloadAppInfo(DetailBean item) {
			String pgname =  (item.getPkname());
			
			String appName = (item.getPlainText());
			
			int level = (item.getLevel());
			if(item.getSortOrder() == 1 ){
				nameText.setText(appName);
				if(item.getDownLoadType() == 9){
				
				if(pgname == null || pgname.length() == 0 || 1 == level){
					actionButton.setBackgroundResource(DrawableRes.btn_normal_bg);
					actionButton.setTextColor(Color.WHITE);
					actionButton.setText(StringRes.helper_action);
					item.setDownLoadType(9);
				}
			}
			}
	}
}
