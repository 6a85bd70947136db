/*
 * Shows one topic app as a banner row: an icon, a larger image, name, description, download count
 * and size, and a download button driven by DownloadButtonHolder. bind acts only on TopicAppBean
 * and ignores other AppInfo types. Image URLs are chosen by screen width and loaded through the
 * ImageLoader singleton; a deferred bind shows placeholders instead. Failed loads return through
 * BannerImageCallback to onImageLoadFailed, which retries each image type a bounded number of
 * times. Detaching from the window releases the button holder, and the next bind creates a new
 * one.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.app;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.CountFormatter;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.DownloadButtonHolder;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ProgressButton;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppBean;

public class AppBannerItemView extends LinearLayout {
	private ImageView iconView;
	private TextView nameText;
	private TextView descText;
	private TextView sizeText;
	private ProgressButton downloadButton;
	private DownloadButtonHolder buttonHolder;
	private TopicAppBean appBean;
	public Boolean enabled = Boolean.valueOf(false);
	private ImageView thumbView;
	private Context context;
	/**
	 * When true, images load through loadImageSimple instead of loadImageByUrl.
	 */
	protected boolean simpleLoad = false;

	/**
	 * Retry counters for icon and thumbnail loads. Nothing in this class resets them, so the limit
	 * covers every bind of this view.
	 */
	protected int iconRetryCount = 0;
	protected int thumbRetryCount = 0;

	/**
	 * Size passed to the loader and to showOnImageView; it stays -1 until setImageSize is called.
	 */
	private int imageSize = -1;

	public AppBannerItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AppBannerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AppBannerItemView(Context context) {
		super(context);
		this.context = context;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	private int lastSize = -1;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views exist only once inflation finishes, so they are looked up here rather than
		// in the constructors.
		findViews();
	}

	private void findViews() {
		this.iconView = ((ImageView) findViewById(IdRes.banner_icon));
		this.thumbView = ((ImageView) findViewById(IdRes.banner_image));
		this.nameText = ((TextView) findViewById(IdRes.app_name));
		this.descText = ((TextView) findViewById(IdRes.app_desc));
		this.sizeText = ((TextView) findViewById(IdRes.app_size));

		this.downloadButton = ((ProgressButton) findViewById(IdRes.download_button));
		this.buttonHolder = new DownloadButtonHolder(this.context,
				this.downloadButton);
	}

	public void bind(AppInfo appInfo, boolean directLoad) {
		if ((appInfo instanceof TopicAppBean)) {
			TopicAppBean bean = (TopicAppBean) appInfo;
			bean.setIcon(true);
			setTopicBean(bean);
			// Recreated here because release clears the holder on detach, which lets a reattached
			// view bind again.
			if (this.buttonHolder == null) {
				this.buttonHolder = new DownloadButtonHolder(this.context,
						this.downloadButton);
			}
			this.buttonHolder.bindApp(bean);
			// Images are requested before the button refresh and text binding. With directLoad
			// false, only placeholders appear.
			loadIcon(directLoad);
			loadThumb(directLoad);
			this.buttonHolder.refresh();
			bindTexts();
		}
	}

	private void setTopicBean(TopicAppBean bean) {
		this.appBean = bean;
	}

	protected void loadIcon(boolean directLoad) {
		int defaultImage = DrawableRes.default_banner_icon;
		String imageUrl = pickIconUrl(this.appBean);
		// 16 marks the icon request, and the same value routes a failure back to the icon retry
		// path.
		loadImage(this.iconView, 16, defaultImage, imageUrl, directLoad);
	}

	protected void loadThumb(boolean directLoad) {
		int defaultImage = DrawableRes.default_banner_image;
		String imageUrl = pickThumbUrl(this.appBean);
		// 15 marks the thumbnail request and its retry path.
		loadImage(this.thumbView, 15, defaultImage, imageUrl, directLoad);
	}

	private void loadImage(ImageView imageView, int type, int defaultImage,
			String imageUrl, boolean directLoad) {
		// A deferred load shows the placeholder and starts no request.
		if (!directLoad) {
			imageView.setImageResource(defaultImage);
		} else {
			// The callback carries the type so that a failure is retried for the right image.
			BannerImageCallback callback = new BannerImageCallback(this,
					imageView, this.imageSize, type);
			CachedBitmap cached = null;
			if (this.simpleLoad) {
				String key = toImageKey(imageUrl);
				cached = ImageLoader.getInstance().loadImageSimple(
						this.imageSize, imageUrl, key, type, callback);
			} else {
				String key = toImageKey(imageUrl);
				cached = ImageLoader.getInstance().loadImageByUrl(
						this.imageSize, imageUrl, key, type, callback, true);
			}

			// A cached hit shows at once; otherwise the placeholder stays until the callback
			// delivers the image.
			if (cached != null)
				cached.showOnImageView(imageView,
										this.imageSize);
			else
				imageView.setImageResource(defaultImage);
		}
	}

	// picks the image url that matches the screen width
	private String pickIconUrl(TopicAppBean bean) {
		// For example, an 800px-wide screen fails the 1080 check, passes 720, and returns
		// getName3(). Widths below 480 use getDesc().
		String result = null;
		if (UiUtil.getScreenWidth() >= 1080)
			result = bean.getId2();
		else if (UiUtil.getScreenWidth() >= 720)
			result = bean.getName3();
		else if (UiUtil.getScreenWidth() >= 480)
			result = bean.getIcon();
		else {
			result = bean.getDesc();
		}
		return result;
	}

	private String pickThumbUrl(TopicAppBean bean) {
		// Uses the same width bands as pickIconUrl; for example, a 720px screen returns getTag().
		String result = null;
		if (UiUtil.getScreenWidth() >= 1080)
			result = bean.getUrl();
		else if (UiUtil.getScreenWidth() >= 720)
			result = bean.getTag();
		else if (UiUtil.getScreenWidth() >= 480)
			result = bean.getDate();
		else {
			result = bean.getRemark();
		}
		return result;
	}

	protected String toImageKey(String url) {
		// The key derived from the URL is passed to the loader together with the URL.
		return StringUtil.urlToImageKey(url);
	}

	private void bindTexts() {
		bindSize();
		this.nameText.setText(this.appBean.getName());
		this.descText.setText(this.appBean.getDescription());
	}

	private void bindSize() {
		// Builds "<count>  <size>M". For signature type 4 a patch part is appended and styled with
		// spans.
		StringBuffer sb = new StringBuffer();
		int count = this.appBean.getDownloadRankInt();
		String formatCount = CountFormatter.formatDownloadCount(this.context,
				count, 1);

		sb.append(formatCount);

		sb.append("  ");

		if (this.appBean.getSignatureType() != 4) {
			sb.append(this.appBean.getSize()).append("M");
			this.sizeText.setText(sb.toString());
		} else {
			// startIndex2 equals stopIndex, so the green span includes the two leading spaces. For
			// example, formatted count C, size 12.5 and patch 3.1 give "C  12.5M  3.1M", with
			// "12.5M" struck through and "  3.1M" green.
			int startIndex = sb.length();
			sb.append(this.appBean.getSize()).append("M");
			int stopIndex = sb.length();

			int startIndex2 = sb.length();
			sb.append("  ").append(this.appBean.getPatchSize2()).append("M");
			int stopIndex2 = sb.length();

			SpannableString ss = new SpannableString(sb.toString());
			ss.setSpan(new StrikethroughSpan(), startIndex, stopIndex, 0);

			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#60ad1c")),
					startIndex2, stopIndex2, 0);

			this.sizeText.setText(ss);
		}
	}

	public View getButton() {
		return this.downloadButton;
	}

	public ImageView getThumbView() {
		return this.thumbView;
	}

	protected void onImageLoadFailed(int type, int imageSize) {
		// Retries while the counter is at most 2, giving each type up to three extra attempts.
		// Counts 0, 1 and 2 retry, and the fourth failure stops.
		if (type == 16) {
			if (this.iconRetryCount <= 2) {
				this.iconRetryCount += 1;
				loadIcon(true);
			}
		} else if ((type == 15) && (this.thumbRetryCount <= 2)) {
			this.thumbRetryCount += 1;
			loadThumb(true);
		}
	}

	public void release() {
		// The holder is cleared after release, so a second call does nothing.
		if (this.buttonHolder != null) {
			this.buttonHolder.release();
			this.buttonHolder = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the button holder when the row leaves the window; bind recreates it if the view is
		// reused.
		release();
	}
}
