/*
 * Displays one app entry at the top of a push list: its icon, name, download rank, size,
 * description, signature badge and a download button with progress. Each constructor inflates the
 * layout and looks up the child views, after which bindData fills them from an AppInfo. The
 * DownloadButtonHolder tied to the button is released when the view leaves the window and rebuilt
 * on the next bindData. The icon is chosen by the image display setting, the network type and
 * whether the caller asks for a download.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CountFormatter;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.DownloadButtonHolder;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ProgressButton;

/**
 * Built in code or from XML; both paths run initViews, so every child view field is set before
 * bindData can be called.
 */
public class PushListTemplateTopItemView extends LinearLayout {
	private AppInfo itemData;
	private AppIconImageView appIcon;
	private TextView nameView;
	private TextView infoView;
	private TextView descriptionView;
	private FrameLayout signatureLayout;
	private TextView downloadRankView;
	private TextView sizeView;
	private View separatorOne;
	private View separatorTwo;
	private Context context;
	private ImageView statusImage;
	private DownloadInfo dbSession = null;
	private ProgressButton downloadButton;
	private DownloadButtonHolder itemBinder;

	public Boolean selected = false;

	public PushListTemplateTopItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public PushListTemplateTopItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * Inflating with this as the root attaches the layout's children directly to this
	 * LinearLayout, so findViewById below searches them.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutRes.push_list_template_top_item, this);
		appIcon = (AppIconImageView) findViewById(IdRes.app_icon);
		nameView = (TextView) findViewById(IdRes.app_name);
		downloadRankView = (TextView) findViewById(IdRes.download_rank);
		sizeView = (TextView) findViewById(IdRes.app_size);
		infoView = (TextView) findViewById(IdRes.app_info);
		signatureLayout = (FrameLayout) findViewById(IdRes.signature_layout);
		descriptionView = (TextView) findViewById(IdRes.app_description);
		separatorOne = findViewById(IdRes.separator_one);
		separatorTwo = findViewById(IdRes.separator_two);
		downloadButton = (ProgressButton) findViewById(IdRes.download_button);
		statusImage = (ImageView) findViewById(IdRes.status_image);

		itemBinder = new DownloadButtonHolder(this.context, downloadButton);

	}

	/**
	 * The selected flag only decides whether the icon may be fetched; a null selected would throw
	 * when it is unboxed.
	 */
	public void bindData(AppInfo newItem, Boolean selected) {
		itemData = newItem;
		// After onDetachedFromWindow the binder is null, so a reattached view gets a fresh one
		// here.
		if (itemBinder == null) {
			itemBinder = new DownloadButtonHolder(this.context, downloadButton);
		}
		// The app is bound before refresh so that the button state reflects this item rather than
		// the one bound before it.
		itemBinder.bindApp(newItem);
		loadAppIcon(this.appIcon, BitmapUtils.buildThumbnailUrl(
				this.itemData.getLogoUrl(), this.itemData.getLogoThUrls()),
				this.itemData, selected.booleanValue());

		itemBinder.refresh();
		updateTextViews();
	}

	public View getDownloadButton() {
		return this.downloadButton;
	}

	public AppIconImageView getAppIcon() {
		return appIcon;
	}

	private void updateTextViews() {
		// A null description leaves the text from the previous bind in place.
		if (itemData.getDescription() != null) {
			descriptionView.setText(itemData.getDescription());
		}

		sizeView.setVisibility(View.VISIBLE);
		// The raw download rank integer is turned into display text by CountFormatter.
		downloadRankView.setText(CountFormatter.formatDownloadCount(context,
				itemData.getDownloadRankInt(), 1));

		String name = itemData.getName();

		nameView.setText(name);

		// For signature type 4 the signature layout is shown and the size text is cleared.
		// Otherwise the size gets an "M" suffix, for example 12 becomes "12M".
		if (itemData.getSignatureType() != 4) {
			signatureLayout.setVisibility(View.GONE);
			sizeView.setText(itemData.getSize() + "M");
		} else {
			signatureLayout.setVisibility(View.VISIBLE);
			sizeView.setText("");
		}
	}

	/**
	 * Zero hides both separators and any other value shows them, for example 1 or -1.
	 */
	public void setSeparatorVisibility(int selected) {
		if (selected == 0) {
			separatorOne.setVisibility(View.GONE);
			separatorTwo.setVisibility(View.GONE);
		} else {
			separatorOne.setVisibility(View.VISIBLE);
			separatorTwo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the icon in one of three ways: the mobile placeholder, the generic placeholder, or a
	 * bitmap from ImageLoader.
	 */
	private void loadAppIcon(AppIconImageView imageView, String imageUrl,
			AppInfo appInfo, boolean needDownload) {
		// Image loading disabled on this network type: show the placeholder only
		if (AppConfig.isImgDisplayEnabled() == false
				&& NetworkUtils
						.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)) {
			imageView.setImageResource(DrawableRes.default_icon_mobile);
		} else {
			// The expected id is set before any load, including the placeholder branch below, so
			// the image view knows which app it currently stands for.
			imageView.setExpectedId(appInfo.getId());
			if (needDownload) {
				// If the context is not a BasicActivity, -1 is passed to ImageLoader and
				// applyImage as the view id.
				int view_id = -1;
				if (context instanceof BasicActivity){
					view_id = ((BasicActivity)context).getViewId();
				}
				AppIconLoadCallback callback = new AppIconLoadCallback(this,
						imageView, appInfo , view_id);
				// The loader gets the callback together with the id and view id, so it can deliver
				// the image later for this app when it returns no bitmap now.
				CachedBitmap cachedBitmap = ImageLoader.getInstance().loadImageByNumber(view_id,imageUrl,
						appInfo.getId(), 1, callback,
						needDownload);

				// A returned bitmap is shown at once; otherwise the default icon stays until the
				// callback delivers one.
				if(cachedBitmap != null){
					imageView.applyImage(appInfo.getId(), cachedBitmap, view_id);
				} else {
					imageView.setImageResource(DrawableRes.default_icon);
				}
			} else {
				// With no download requested, only the default icon is shown and ImageLoader is
				// not called.
				imageView.setImageResource(DrawableRes.default_icon);
			}
		}
	}

	/**
	 * Nulling the field after release keeps a second detach from releasing the same holder twice.
	 */
	private void releaseBinder() {
		if (this.itemBinder != null) {
			this.itemBinder.release();
			this.itemBinder = null;
		}
	}
	/**
	 * Releases the download binder and clears it; bindData creates a new one when the view is
	 * bound again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseBinder();
	}
}
