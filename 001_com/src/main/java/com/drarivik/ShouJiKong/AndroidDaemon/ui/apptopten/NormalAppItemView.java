/*
 * A list row for one app. It inflates the rankitem layout and, in bind, fills the badge, icon,
 * kind icon, name, download count, sizes and the download button. The download button state lives
 * in a DownloadButtonHolder whose life follows the window: it is released on detach and rebuilt
 * and rebound on attach. An optional append view below the row shows child apps and a description
 * taken from the first child. Icon loads go through ImageLoader with NormalAppIconCallback. The
 * request id comes from the host activity, or from a static sequence for a search page.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CountFormatter;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.DownloadButtonHolder;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.MyAppendView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ProgressButton;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchActivity;
import com.drarivik.stat.PathTracker;

import java.util.ArrayList;

/**
 * 应用项视图
 */
public class NormalAppItemView extends RelativeLayout {

    private AppIconImageViewNew iconView;
    private ImageView kindIcon;
    private ImageView rankIcon;
    private ImageView badgeIcon;
    private TextView nameText;
    private TextView downloadRankText;
    private TextView patchSizeText;
    private TextView sizeText;
    private FrameLayout patchLayout;
    private ProgressButton progressButton;
    private DownloadButtonHolder appProgressHelper;
    private AppInfo appInfo;
	private Context context;
    private View leftDivider;
    private View rightDivider;
    private TextView descText;
    private LinearLayout appendContainer;
    public Boolean selected = false;
    private DownloadInfo loadingRequest = null;
	/**
	 * Names longer than this are cut only when the kind icon is visible.
	 */
	private final int maxNameLength = 8;
    private MyAppendView appendView = null;
	/**
	 * At -1 the name is shown as is. Any other value n prefixes the name with n + 1 and a dot.
	 */
	private int rankIndex = -1;

    public NormalAppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    
    public NormalAppItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
    
    /**
     * The layout is inflated into this view, so every findViewById cast below depends on that
     * layout's view types.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.rankitem, this);
        iconView = (AppIconImageViewNew) findViewById(IdRes.icon);
        kindIcon = (ImageView)findViewById(IdRes.app_icon_sign);
        rankIcon = (ImageView) findViewById(IdRes.iv_app_rank);
        badgeIcon = (ImageView)findViewById(IdRes.logo_badage);
        nameText = (TextView) findViewById(IdRes.app_name);
        downloadRankText = (TextView)findViewById(IdRes.app_index);
        sizeText = (TextView) findViewById(IdRes.download_cnt);
        patchSizeText = (TextView) findViewById(IdRes.tv_patch_size);
        patchLayout = (FrameLayout)findViewById(IdRes.fl_patch);
        leftDivider = findViewById(IdRes.divider_left);
        rightDivider = findViewById(IdRes.divider_right);
        progressButton = (ProgressButton) findViewById(IdRes.app_download_progress_btn);
        descText = (TextView)findViewById(IdRes.iv_app_desc);
        // A tap on the description asks the hosting list page (an OnMoreListener) for its next page.
        descText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((OnMoreListener)context).onMore();
			}
        });
        appendContainer = (LinearLayout) findViewById(IdRes.ll_apps);
        // Created here so bind works before the view is attached. onAttachedToWindow then skips
        // rebinding, because ensureProgressHelper returns false.
        appProgressHelper = new DownloadButtonHolder(context, progressButton);
    }

    /**
     * Order matters: updateKindIcon must run before updateSizeTexts, because name truncation reads
     * the kind icon's visibility. The selected flag reaches loadIcon as its fling argument.
     */
    public void bind(AppInfo info, Boolean selected) {
        this.appInfo = info;
        // update rank icon
        updateRankIcon();
        
        // bind info
        ensureProgressHelper();
        // ensureProgressHelper runs first because the helper is null after the view has been
        // detached.
        appProgressHelper.bindApp(appInfo);
        // update icon
        loadIcon(iconView, BitmapUtils.buildThumbnailUrl(appInfo.getLogoUrl(), appInfo.getLogoThUrls()), appInfo, selected);

        // update kind icon
        updateKindIcon();

        // update download button state
        appProgressHelper.refresh();
        // update size & download rank
        updateSizeTexts();
    }

	public View getProgressButton() {
		return progressButton;
	}
	
    public AppIconImageViewNew getIconView(){
    	return this.iconView;
    }
    
    /**
     * The child must be a MyAppendView, or the cast throws. updateDesc reads appInfo, so bind must
     * have been called before this.
     */
    public void addAppendView(View child){
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        appendContainer.addView(child, params);
        appendView = (MyAppendView)child;
    	updateDesc();
    }
    
	/**
	 * Lets a caller add the append view only once per row.
	 */
	public boolean hasAppendView() {
		return appendView != null;
	}

	/**
	 * Requires an earlier addAppendView, since appendView is null until then.
	 */
	public void bindAppendView(ArrayList<AppInfo> children, String containerPkgName, OnClickListener container, PathTracker pt) {
		appendView.bindChildren(children, containerPkgName, container, pt);
		updateDesc();
	}

    /**
     * The description and the append view are shown or hidden together.
     */
    public void setDescVisible(boolean bShow) {
    	if (bShow) {
    		descText.setVisibility(View.VISIBLE);
    		if (appendView != null) {
            	appendView.setVisibility(View.VISIBLE);
            }
    	} else {
    		descText.setVisibility(View.GONE);
    		if (appendView != null) {
    			appendView.setVisibility(View.GONE);
            }
    	}
    }
    
    /**
     * Uses the first child's description, or a formatted string with the app's name when that
     * description is empty. With no children the previous text stays.
     */
    private void updateDesc() {
        if(appInfo.children != null && appInfo.children.size() > 0) {
        	if (TextUtils.isEmpty(appInfo.children.get(0).getDescription())) {
            	descText.setText(context.getString(StringRes.series_game_and_guide, appInfo.getName()));
            } else{
                descText.setText(appInfo.children.get(0).getDescription());
            }
        }
    }
    
    /**
     * With the kind icon visible and rankIndex 2, the name "ABCDEFGHIJ" (10 characters) becomes
     * "3.ABCDEFGH...".
     */
    private void updateSizeTexts() {
        sizeText.setVisibility(View.VISIBLE);
        downloadRankText.setText(CountFormatter.formatDownloadCount(context, appInfo.getDownloadRankInt(), 1));
        String appName = appInfo.getName();
		if ((View.VISIBLE == kindIcon.getVisibility()) && !StringUtil.isBlank(appName) && appName.length() > maxNameLength) {
    		appName = appName.substring(0, maxNameLength) + "...";
		}
    	if (-1 == this.rankIndex) {
    		nameText.setText(appName);
    	} else {
    		nameText.setText((this.rankIndex + 1) + "." + appName);
    	}
    	// For signature type 4 the patch layout shows the full size, for example "12M". The size
    	// text then shows the patch size in green, for example "3M".
    	if (4 == appInfo.getSignatureType()) {
    		patchLayout.setVisibility(View.VISIBLE);
    		patchSizeText.setText(appInfo.getSize() + "M");
    		sizeText.setText(Html.fromHtml("<font color=#60ad1c>" + appInfo.getPatchSize2() + "M"));
    	} else {
        	patchLayout.setVisibility(View.GONE);
    		sizeText.setText(appInfo.getSize() + "M");
    	}
    }
    
    /**
     * Position 0 hides both dividers; any other position shows them.
     */
    public void setDividerVisible(int position) {
    	if (position == 0) {
    		leftDivider.setVisibility(View.GONE);
    		rightDivider.setVisibility(View.GONE);
    	} else {
    		leftDivider.setVisibility(View.VISIBLE);
    		rightDivider.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Sets the icon's badge from the app mark: values 1 to 10 pass through unchanged, while any
     * other number or a blank mark gives -1. A non-numeric mark makes Integer.parseInt throw. With
     * a null appInfo the badge is left as it was.
     */
    public void updateRankIcon(){
    	if(appInfo != null){
    		if(!StringUtil.isBlank(appInfo.getmAppMark())){
    			int nAppMark = Integer.parseInt(appInfo.getmAppMark());
    			if(nAppMark == 1){
    				iconView.setBadgeType(1);
    			}
    			else if(nAppMark == 2){
    				iconView.setBadgeType(2);
    			}
    			else if(nAppMark == 3){
    				iconView.setBadgeType(3);
    			}
    			else if(nAppMark == 4){
    				iconView.setBadgeType(4);
    			}
    			else if(nAppMark == 5){
    				iconView.setBadgeType(5);
    			}
    	    	else if(nAppMark == 6){
    	    		iconView.setBadgeType(6);
    			}
    			else if(nAppMark == 7){
    				iconView.setBadgeType(7);
    	    	}
    			else if(nAppMark == 8){
    				iconView.setBadgeType(8);
    			}
    	    	else if(nAppMark == 9){
    	    		iconView.setBadgeType(9);
    			}
    			else if(nAppMark == 10){
    				iconView.setBadgeType(10);
    	    	}
    			else{
    				iconView.setBadgeType(-1);
    			}
    		}
    		else{
				iconView.setBadgeType(-1);
    		}
    	}
    }
    
    /**
     * Kind 0 or a blank kind hides the icon, and kinds 1 and 2 show the game or app drawable. Any
     * other number leaves the icon's visibility and background as they were, which may carry over
     * from an earlier bind.
     */
    private void updateKindIcon(){
    	if(appInfo != null){
    		if(!StringUtil.isBlank(appInfo.getmAppKindId())){
    			int nAppKindId = Integer.parseInt(appInfo.getmAppKindId());
    			switch(nAppKindId){
    			case 0:
    			{
    				kindIcon.setVisibility(View.GONE);
    				break;
    			}
    			case 1:
    			{
    				kindIcon.setVisibility(View.VISIBLE);
    				kindIcon.setBackgroundResource(DrawableRes.app_icon_game);
    				break;
    			}
    			case 2:
    			{
    				kindIcon.setVisibility(View.VISIBLE);
    				kindIcon.setBackgroundResource(DrawableRes.app_icon_app);
    				break;
    			}
    			default:
    				break;
    			}
    		}
    		else{
    			kindIcon.setVisibility(View.GONE);
    		}
    	}
    }

    /**
     * The image is only touched when sort order is 0. A false fling flag shows the default icon
     * without making a request. Otherwise a cache hit is applied at once, and a miss shows the
     * default icon until the callback applies the loaded image.
     */
    private void loadIcon(AppIconImageViewNew iv, String url, AppInfo app, boolean fling) {
    	int requestId = -1;
		if(!AppConfig.isImgDisplayEnabled() && NetworkUtils.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)){
			iv.setBadgeType(-1);
			iv.setIconResource(DrawableRes.icon_no_image);
		} else{
			if (context instanceof BasicActivity) {
				requestId = ((BasicActivity) context).getViewId();
				// A search page whose view id is negative gets a generated id instead.
				if(requestId < 0 && (context instanceof SearchActivity)){
					requestId = nextRequestId(2);
				}
			}

			if(0 == app.getSortOrder()){
				iv.setImageId(app.getId());
				
				if(!fling){
					iv.setIconResource(DrawableRes.icon_default);
				}
				else{
					NormalAppIconCallback iconCallback = new NormalAppIconCallback(this, iv, app, requestId);
					CachedBitmap iconBmp = ImageLoader.getInstance().loadImageByNumber(requestId, url, app.getId(), 1, iconCallback, fling);
					if (iconBmp != null) {
						iv.applyImage(app.getId(), iconBmp, requestId);
					} else {
						iv.setIconResource(DrawableRes.icon_default);
					}
				}
			}
		}
    }
	
    /**
     *  产生唯一序列号
     */
    protected int nextRequestId(int targetId){
        int id = (targetId << 16) & 0xffff0000;// viewId(2byte)
        id = id & (~0xffff);// low 2 bytes are 0
        id =id | (requestSequence & 0xffff);
        ++requestSequence;
        // The short counter wraps to -32768 after 32767; the reset keeps the low bits cycling from
        // 0 to 32767.
        if(requestSequence < 0){
            requestSequence = 0;
        }
        return id;
    }
    /**
     * Static, so one sequence is shared by every row.
     */
    private static short requestSequence = 0;
	
	
	private void releaseProgressHelper() {
		if (appProgressHelper != null) {
			appProgressHelper.release();
			appProgressHelper = null;
		}
	}

	/**
	 * Returns true only when a new helper was created, which tells onAttachedToWindow it must bind
	 * and refresh it.
	 */
	private boolean ensureProgressHelper() {
		if (appProgressHelper != null) {
			return false;
		}
		appProgressHelper = new DownloadButtonHolder(context, progressButton);
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Rebinds only a helper that was rebuilt after a detach, and only once an app has been
		// bound.
		if (ensureProgressHelper() && appInfo != null) {
			appProgressHelper.bindApp(appInfo);
			appProgressHelper.refresh();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The helper is dropped on detach. A later bind or attach builds a new one.
		releaseProgressHelper();
	}
}
