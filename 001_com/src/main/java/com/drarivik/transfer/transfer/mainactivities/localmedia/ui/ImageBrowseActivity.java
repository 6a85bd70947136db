/*
 * Shows a swipeable preview of a list of images taken from MediaDataSource, where the user can
 * tick images for selection. The list comes from the chosen album first, then from the browse
 * list. The launch extras choose the starting page, the thumbnail size handed to the pager adapter
 * and the entry mode. Each page change calls updateInfo, which refreshes the size, date and check
 * icon and records mCurIndex. onClick toggles the client-checked flag on the bean at mCurIndex, so
 * it relies on updateInfo having kept that index current.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.common.fastpass.report.UsingReport;
import com.drarivik.transfer.common.utils.FormatUtils;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.basic.BasicActivity;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.PreviewAbleBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.MediaDataSource;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.adapter.ImageBrowsePagerAdapter;

import java.io.File;
import java.util.List;

public class ImageBrowseActivity extends BasicActivity implements OnPageChangeListener, View.OnClickListener{
   
	/**
	 * Entry-mode values passed in the "from_where_key" extra; the mode decides which report is
	 * sent on a check click and whether the check button and error layout are used.
	 */
	public static final int FROM_FLOW = 1;
	public static final int FROM_GALLERY = 2;
	public static final int FROM_TRANSFER = 3;
    public static final int FROM_HISTORY = 4;
    public static final int REQUEST_CODE_IMAGE_BROWSE = 111;  //请求码
	
	private ImageBrowsePagerAdapter mImageBrowseAdapter;
	private Drawable mUnselectedDrawable;
	private Drawable mSelectedDrawable;
	private ViewPager mViewPager;
	private List<ImageBean> mImageList;
	private TextView mSizeTextView;
	private TextView mDateTextView;
	private ImageView mCheckView;
	private TextView mTitleTextView;
	private View mTitleBackView;
	private Point mThumbPoint;
	private int mCurIndex;
	/**
	 * Defaults to FROM_FLOW, which is also what is used when the extra is missing.
	 */
	private int mFrom = FROM_FLOW; //保存前一个activity的状态,来自相册/快传
	
	private View mErrorLayout = null;

    /**
     * 启动当前Activity，用于预览图片
     */
    public static void startActivity(Activity activity, int curIndex, int width, int height, int from) {
        Intent intent = new Intent(activity, ImageBrowseActivity.class);
        intent.putExtra("cur_index", curIndex);
        intent.putExtra("thumb_width", width);
        intent.putExtra("thumb_height", height);
        intent.putExtra("from_where_key", from);
        activity.startActivityForResult(intent, REQUEST_CODE_IMAGE_BROWSE);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlbumBean album = MediaDataSource.getInstance().getChooseImageAlbum();
		if(album != null){
			mImageList = album.<ImageBean>getMediaList();
            if (mImageList != null) {
                Logger.debug("ImageBrowseActivity", "getMediaList => OK");
            }
		}
		
		// Falls back to the browse list only when there is no chosen album or its media list is
		// null.
		if(mImageList == null){
			mImageList = MediaDataSource.getInstance().getBrowseImageList();
            if (mImageList != null) {
                Logger.debug("ImageBrowseActivity", "getBrowseImageList => OK");
            }
		}
		
		// With no list the activity finishes before setContentView, so initViews and every later
		// handler that reads the list never run.
		if(mImageList == null){
			Logger.error("ImageBrowseActivity", "mImageList empty!");
			finish();
		}else{
			
			setContentView(LayoutIds.activity_image_browse);
			
			Intent intent = getIntent();
			// If the intent is null, mCurIndex stays 0, mFrom stays FROM_FLOW and mThumbPoint
			// stays null for the adapter.
			if(intent != null){
				mCurIndex = intent.getIntExtra("cur_index", 0);
				int width = intent.getIntExtra("thumb_width", 0);
				int height = intent.getIntExtra("thumb_height", 0);
				mFrom = intent.getIntExtra("from_where_key", FROM_FLOW);
				mThumbPoint = new Point(width, height);
                // History mode always shows the browse list, even when a chosen album list was
                // found above, and this can be null again.
                if (mFrom == FROM_HISTORY) {
                    mImageList = MediaDataSource.getInstance().getBrowseImageList();
                }
			}
			mSelectedDrawable = getResources().getDrawable(
					DrawableRes.image_selected);
			mUnselectedDrawable = getResources().getDrawable(
					DrawableRes.image_unselected);
			initViews();
		}
	}
	
	/**
	 * 初始化View
	 */
	private void initViews(){
		mTitleBackView = findViewById(ViewIds.title_back);
		mTitleBackView.setOnClickListener(this);
		mTitleTextView = (TextView) findViewById(ViewIds.title_text);
		mSizeTextView = (TextView) findViewById(ViewIds.size_text);
		mDateTextView = (TextView) findViewById(ViewIds.date_text);
		mCheckView = (ImageView) findViewById(ViewIds.check_view);
		mCheckView.setOnClickListener(this);
		
		mViewPager = (ViewPager) findViewById(ViewIds.view_pager);
		mViewPager.setOnPageChangeListener(this);
		// mErrorLayout is looked up only in these two modes. In the other modes it stays null, and
		// updateInfo skips the error display.
		if(mFrom == FROM_TRANSFER || mFrom==FROM_HISTORY){//从传输列表进入，不显示“选中”按钮
			mErrorLayout = findViewById(ViewIds.error_layout);
			mCheckView.setVisibility(View.GONE);
		}
		
		Display display = this.getWindowManager().getDefaultDisplay();		
		mImageBrowseAdapter = new ImageBrowsePagerAdapter(getApplicationContext(),
				mImageList, display.getWidth(), display.getHeight(), mThumbPoint);
		mViewPager.setAdapter(mImageBrowseAdapter);
		// Page 0 may not fire onPageSelected, so the info bar is filled directly for the start
		// page.
		mViewPager.setCurrentItem(mCurIndex);
		updateInfo(mCurIndex);
	}
	
	/**
	 * 更新当前页信息
	 * @param curIndex 当前页索引
	 */
	private void updateInfo(int curIndex){
		// Only the upper bound is checked. An index past the end leaves the info bar and mCurIndex
		// unchanged.
		if(curIndex < mImageList.size()){
			ImageBean bean = mImageList.get(curIndex);
			// In transfer and history modes, the bean's selected flag decides whether the error
			// layout is visible, for example shown when isSelected() is true.
			if(mErrorLayout!=null){
				if(bean.isSelected()){
					if(mErrorLayout.getVisibility()!=View.VISIBLE)
						mErrorLayout.setVisibility(View.VISIBLE);
				}else{
					if(mErrorLayout.getVisibility()!=View.GONE)
						mErrorLayout.setVisibility(View.GONE);
				}
			}
			
			/* 大小和时间均为0时从文件读取 */
			if((bean.getSize() == 0)&&(bean.getCreateTime() == 0))
			{
				File tempFile = new File(bean.getPath());
				if(tempFile.exists() == true)
				{
					bean.setSize(tempFile.length());
					bean.setCreateTime(tempFile.lastModified());
				}
			}
			
			mSizeTextView.setText(FormatUtils.formatFileSize(bean.getSize()));
			mDateTextView.setText(bean.getCreateDate());
			// The icon follows the client-checked flag, not isSelected(), which drives only the
			// error layout.
			if(bean.isClientChecked()){
				mCheckView.setImageDrawable(mSelectedDrawable);
			}else{
				mCheckView.setImageDrawable(mUnselectedDrawable);
			}
			// The index is stored last, after a successful bounds check, and onClick uses it to
			// find the bean to toggle.
			mCurIndex = curIndex;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		Logger.debug(ImageBrowseActivity.class.getSimpleName(), "onPageScrollStateChanged arg0=" + state);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Each swipe refreshes the info bar and moves mCurIndex to the new page.
		updateInfo(position);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == ViewIds.check_view){
			// A usage report is sent only for flow and gallery modes. In the other two modes the
			// check view is hidden.
			if(mFrom == FROM_FLOW){
				UsingReport.markFlowPicSelected();
			}else if(mFrom == FROM_GALLERY){
				UsingReport.markGalleryPicSelected();
			}
			PreviewAbleBean bean = mImageList.get(mCurIndex);
			
			// The toggle changes the bean object in the shared list, so the change is not undone
			// when this activity finishes.
			boolean isSelected = !bean.isClientChecked();
			bean.setClientChecked(isSelected);
			if(bean.isClientChecked()){
				mCheckView.setImageDrawable(mSelectedDrawable);
			}else{
				mCheckView.setImageDrawable(mUnselectedDrawable);
			}
		}
        else if (id == ViewIds.title_back) {
            // Back always returns RESULT_OK with no data, so the caller must read the selections
            // from the beans themselves.
            setResult(RESULT_OK);
            finish();
        }
	}
}
