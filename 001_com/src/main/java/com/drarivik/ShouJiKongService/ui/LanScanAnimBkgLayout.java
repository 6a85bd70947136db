/*
 * Inflates the LAN-scan background and switches its group of animations on and off as a unit.
 * start and stop are guarded by mbAnimShowing, so repeated calls in the same state do nothing.
 * start shows the head shine, antenna and halo views and runs the shine, light-wave and big-face
 * animations; stop clears them, plays the antenna hide animation and hides those views again.
 * Tapping the QR tip text is passed on to the registered CallBack, if any.
 */
package com.drarivik.ShouJiKongService.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.widget.AnimImageView;

/**
 * 自动查找设备背景动画Layout
 */
public class LanScanAnimBkgLayout extends RelativeLayout {
	private Context mContext = null;
	private ImageView mImgHeadShine = null;
	
	private ImageView mImgLight = null;
	
	private ImageView mImgHalo = null;
	
	 private View mViewAntenna = null;
	 private AnimImageView mBigFace = null;

	private TextView mtvQrcodeTip = null;

	private LightWaveView mLightWaveView = null;

	private Animation mAnimFadeInOut = null;
	private Animation mAnimScallBigSmall = null;

	/**
	 * True between start() and stop(); it keeps each one from running twice in a row.
	 */
	private boolean mbAnimShowing = false;

	public interface CallBack {
		/**
		 * 点击即可扫码
		 */
		void onClickQrcodeBtn();
	};

	/**
	 * May stay null; taps on the tip are then ignored.
	 */
	CallBack mCallBack = null;

	public void setCallBack(CallBack callBack) {
		this.mCallBack = callBack;
	}

	public LanScanAnimBkgLayout(Context context) {
		super(context);
		init(context);
	}

	public LanScanAnimBkgLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LanScanAnimBkgLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Shared by every constructor; inflating with this as the root adds the layout as children, so
	 * findView can locate the views.
	 */
	private void init(Context context) {
		mContext = context;
		View.inflate(mContext, R.layout.lanscan_anim_bkg_layout,
				this);

		findView();
	}

	public void stop() {
		if (mbAnimShowing) {
			mViewAntenna.clearAnimation();
			mbAnimShowing = false;
			stopShineAnim();
			// Plays the antenna zoom-hide animation on the view that is hidden just below.
			startAntennaAnim(false);

			//隐藏光浪
			mViewAntenna.setVisibility(View.GONE);
			mImgHeadShine.setVisibility(View.GONE);
			mImgHalo.setVisibility(View.GONE);			
			mLightWaveView.stop();
			//路由器停止振动
			mBigFace.stopAnimation();
		}
	}

	public void start() {
		if (!mbAnimShowing) {
			mViewAntenna.clearAnimation();

			mImgHeadShine.setVisibility(View.VISIBLE);
			//显示光浪
			mViewAntenna.setVisibility(View.VISIBLE);
			mImgHalo.setVisibility(View.VISIBLE);			
			
			
			startShineAnim();
			mLightWaveView.start();
			mbAnimShowing = true;
			//路由器开始振动
			mBigFace.startAnimation();
		}
	}

	private void findView() {
		//大脸图
		mBigFace = (AnimImageView) findViewById(R.id.id_big_face);
		
		mImgHeadShine = (ImageView) findViewById(R.id.id_blue_circle);
		
		mImgLight = (ImageView) findViewById(R.id.id_light);
		
		mImgHalo = (ImageView) findViewById(R.id.id_halo);
	
		mViewAntenna = findViewById(R.id.view_bkg_light);
		mLightWaveView = (LightWaveView) findViewById(R.id.lightview);

		mtvQrcodeTip = (TextView) findViewById(R.id.lscan_failtotip);
		// The tip string is parsed as HTML, so markup in the resource shows as styled text.
		mtvQrcodeTip.setText(Html
				.fromHtml(mContext.getString(R.string.lscan_point_to_sacn)));
		mtvQrcodeTip.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (mCallBack != null) {
					mCallBack.onClickQrcodeBtn();
				}
			}
		}); 
	}

	/**
	 * 天线动画
	 * 
	 * @param bShow
	 *            true 显示动画; false 隐藏动画
	 */
	private void startAntennaAnim(boolean bShow) {
		// The zoom animation is loaded anew on every call, unlike the shine animations, which are
		// cached.
		Animation an;

		if (bShow) {
			an = AnimationUtils
					.loadAnimation(mContext, R.anim.lan_scan_antenna_zoom_show);
		} else {
			an = AnimationUtils
					.loadAnimation(mContext, R.anim.lan_scan_antenna_zoom_hide);
		}
		mViewAntenna.startAnimation(an);
	}

	private void startShineAnim() {
		// Both shine animations are loaded once on first use and reused on later starts.
		if (mAnimFadeInOut == null) {
			mAnimFadeInOut = AnimationUtils.loadAnimation(mContext,
					R.anim.fade_in_out);
		}
		mImgHeadShine.startAnimation(mAnimFadeInOut);

		if (mAnimScallBigSmall == null) {
			mAnimScallBigSmall = AnimationUtils
					.loadAnimation(mContext, R.anim.scalebigandsmall);
		}
		mImgLight.startAnimation(mAnimScallBigSmall);		
	}

    private void stopShineAnim() {
    	// Clearing the two images stops the shine; the cached Animation objects are kept for the
    	// next start.
    	mImgHeadShine.clearAnimation();
    	mImgLight.clearAnimation();
    }

}
