/*
 * A list row for an app being transferred. It inflates its own layout, keeps references to the
 * name, size, status, icon, progress bar and install button, and switches which of them show as
 * the state moves between idle, in progress, error and done. Progress reaches the bar only while
 * the row is in progress. Tapping install broadcasts an intent carrying the stored APK path.
 * Tapping the action icon hands the row itself to the listener from setClickListener. The setters
 * at the end are thin aliases over the text, icon, path and visibility setters.
 */
package com.drarivik.transfer.transfer.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.transfer.DeviceIconRes;
import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.LayoutIds;

public class KTransferAppView extends RelativeLayout implements View.OnClickListener, TransferItemView{
	private TextView 	nameView 		= null;
	private ImageView 	iconView 		= null;
	private TextView	sizeView		= null;
	private TextView 	statusView		= null;
	private KFileProgressBar progressBar	= null;
	private ImageView 	idleIcon		= null;
	private TextView    installButton	= null;
	private RelativeLayout errorLayout	= null;
	
	/**
	 * This path is sent with the install broadcast; while it is null or empty, install taps do
	 * nothing.
	 */
	private String apkPath = null;
	
	private View 		extraView		= null;
	private ImageView 	actionIcon		= null;
	/**
	 * Receives action-icon taps with this row as the view; it may stay null, in which case taps
	 * are ignored.
	 */
	View.OnClickListener clickListener 	= null;
	
	private View 		contentView		= null;
	private Context 	context 		= null;
	
	/**
	 * Because the state starts as IDLE, a first setState(IDLE) changes nothing, and the inflated
	 * layout's own visibilities hold until a different state is set.
	 */
	private AppViewState	state		= AppViewState.IDLE;
	public KTransferAppView(Context context) {
		this(context,null);
	}
	
	public KTransferAppView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public KTransferAppView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		// The layout is attached to this view, so each lookup below searches it; every id must be
		// present with the cast type, or the casts and listener setup fail.
		LayoutInflater.from(context).inflate(LayoutIds.transferAppView, this,true);
		
		iconView = (ImageView)findViewById(IdRes.appIcon);
		nameView = (TextView)findViewById(IdRes.appName);
		sizeView = (TextView)findViewById(IdRes.appSize);
		statusView = (TextView)findViewById(IdRes.appStatus);
		idleIcon = (ImageView)findViewById(IdRes.stateIcon);
		
		progressBar = (KFileProgressBar)findViewById(IdRes.progressBar);
		installButton = (TextView)findViewById(IdRes.installButton);
		installButton.setOnClickListener(this);
		
		errorLayout = (RelativeLayout)findViewById(IdRes.errorLayout);
		contentView = findViewById(IdRes.contentView);
		actionIcon = (ImageView)findViewById(IdRes.actionIcon);
		actionIcon.setOnClickListener(new ActionClickListener());
		
		extraView = findViewById(IdRes.extraView);
		// The extra view starts hidden, and setContentMode swaps it with the content view.
		extraView.setVisibility(View.GONE);
	}
	
	
	public void setClickListener(OnClickListener _listener){
		clickListener = _listener;
	}
	
	public void setActionVisible(boolean visible){
		actionIcon.setVisibility(visible ? VISIBLE : GONE );
	}
	
	public void setActionIcon(boolean isDelete){
		if(isDelete){
			actionIcon.setImageResource(DeviceIconRes.actionIconDelete);
		}else{
			actionIcon.setImageResource(DeviceIconRes.actionIconNormal);
		}
		
	}
	
	public void setProgress(int progress){
		// Progress sent outside DOING is dropped, so setState(DOING) must come before any updates.
		if(state == AppViewState.DOING){
			progressBar.setProgress(progress);
		}else if(state == AppViewState.DONE){
			
		}
	}
	
	public void setState(AppViewState _state){
		// A repeated state is ignored, so the visibilities below are applied only on a change.
		if(state != _state){
			state = _state;
			switch (state) {
			case IDLE:
				progressBar.setVisibility(View.INVISIBLE);
				idleIcon.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.INVISIBLE);
				break;
			case DOING:
				progressBar.setVisibility(View.VISIBLE);
				idleIcon.setVisibility(View.INVISIBLE);
				errorLayout.setVisibility(View.INVISIBLE);
				break;
			case ERROR:
				progressBar.setVisibility(View.INVISIBLE);
				idleIcon.setVisibility(View.INVISIBLE);
				errorLayout.setVisibility(View.VISIBLE);
				break;
			// DONE leaves the install button's visibility as it is and only changes its
			// background; setInstallVisible controls whether it shows.
			case DONE:
				errorLayout.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				installButton.setBackgroundResource(DeviceIconRes.installDoneBackground);
				
				idleIcon.setVisibility(View.INVISIBLE);
				break;
			}
			postInvalidate();
		}
	}
	public void setInstallVisible(boolean visible){
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		if(visible){
			installButton.setVisibility(View.VISIBLE);
		}else{
			installButton.setVisibility(View.INVISIBLE);
		}
	}
	public void setStatusText(String text){
		statusView.setText(text);
	}
	
	public void setNameText(String text){
		nameView.setText(text);
	}
	
	public void setSizeText(String text){
		sizeView.setText(text);
	}
	
	public void setIconBitmap(Bitmap bmp){
		iconView.setImageBitmap(bmp);
	}
	
	public void setIconDrawable(Drawable drawable){
		iconView.setImageDrawable(drawable);
	}
	
	
	public void resetIcon(){
		iconView.setImageResource(DeviceIconRes.defaultAppIcon);
	}
	
	
	private class ActionClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(clickListener != null){
				// The row is passed instead of the tapped icon, so one listener can tell rows
				// apart.
				clickListener.onClick(KTransferAppView.this);
			}
		}
		
	}
	
	/**
	 * Passing true shows only the extra view and false shows only the content view; the hidden one
	 * is GONE, so it takes no space.
	 */
	public void setContentMode(boolean _extraMode){
		contentView.setVisibility(_extraMode ? GONE : VISIBLE);
		extraView.setVisibility(_extraMode ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View view) {
		// A receiver must match this exact action string and read the path from the apk_path
		// extra.
		if(view.getId() == IdRes.installButton){
			if(!TextUtils.isEmpty(apkPath)){
				Intent intent = new Intent("com.drarivik.ShouJiKong.KTransferAppView.install");
				intent.putExtra("apk_path", apkPath);
				context.sendBroadcast(intent);
				
			}
		}
	}

	public void setApkPath(String path){
		apkPath = path;
	}
	

	public void setTitle(String text) {
		setNameText(text);
	}

	public void setName(String text) {
		setNameText(text);
	}

	/** Shows the app's version where the status text goes. */
	public void setVersion(String version) {
		setStatusText(version);
	}

	public void setVersionName(String version) {
		setStatusText(version);
	}

	public void setIcon(Bitmap bmp) {
		setIconBitmap(bmp);
	}

	public void setDefaultIcon() {
		resetIcon();
	}

	public void setPath(String path) {
		setApkPath(path);
	}

	/**
	 * Checkability is shown only through the action icon's visibility.
	 */
	public void setCheckable(boolean checkable) {
		setActionVisible(checkable);
	}

	public void setLastItem(boolean last) {
		// The divider is hidden on the last row and shown otherwise; it is looked up on each call
		// rather than kept from init.
		findViewById(com.drarivik.ShouJiKongService.R.id.app_divider).setVisibility(last ? GONE : VISIBLE);
	}
}
