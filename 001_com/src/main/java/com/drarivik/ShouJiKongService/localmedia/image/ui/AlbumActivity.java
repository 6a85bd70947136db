/*
 * Activity that lists albums in a grid and opens ShowImageActivity for the tapped album. On
 * creation it finds the grid, registers itself as the listener on the shared ImageProcessor, and
 * then starts an asynchronous album query. The result arrives in onAllAlbumQueryFinish, which
 * builds an AlbumAdapter sized from the display and installs it as both the grid's adapter and its
 * scroll listener.
 */
package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.ShouJiKongService.localmedia.image.business.ImageProcessor;
import com.drarivik.ShouJiKongService.localmedia.image.business.OnImageQueryResultListener;

import java.util.List;

public class AlbumActivity extends Activity implements  AdapterView.OnItemClickListener,OnImageQueryResultListener {
	
	private GridView mGroupGridView;
	private AlbumAdapter mAdapter;
	private ImageProcessor mImageProcessor;
	private ProgressDialog mProgressDialog;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		
		// Order matters: the grid must exist and the listener must be registered before the query
		// starts, or an early result would have nowhere to go.
		initView();
		initBusiness();
		startQueryImages();
	}
	
	@Override
	protected void onDestroy() {
		// The processor is an application-wide singleton, so clearing the listener stops it
		// calling back into this destroyed activity.
		if (mImageProcessor != null) {
			mImageProcessor.setOnImageQueryResultListener(null);
		}
		super.onDestroy();
	}
	
	private void initView(){
		mGroupGridView = (GridView) findViewById(R.id.main_grid);
		
		mGroupGridView.setOnItemClickListener(this);
	}
	
	private void initBusiness(){
		mImageProcessor = ImageProcessor.getInstance(getApplicationContext());
		mImageProcessor.setOnImageQueryResultListener(this);
		
	}
	
	private void startQueryImages(){
		// Without mounted external storage, a toast is shown and no query is made, so the grid
		// stays without an adapter.
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		mImageProcessor.asyncQueryAlbums();
	}
	

	@Override
	public void onCameraAlbumContentQueryFinish(boolean success, List<AlbumBean> groupList) {
		
	}


	@Override
	public void onAllAlbumQueryFinish(boolean success, List<AlbumBean> groupList) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		
		// A new adapter replaces any earlier one on each result; it gets the display size so it
		// can size the cells.
		mAdapter = new AlbumAdapter(this, groupList, display.getWidth(), display.getHeight());
		mGroupGridView.setAdapter(mAdapter);
		
		// The adapter doubles as the scroll listener so it can hold back image loading while the
		// grid flings.
		mGroupGridView.setOnScrollListener(mAdapter);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the album from mAdapter, which is set only once a query result has arrived; the
		// album travels to ShowImageActivity under the extra key "album".
		AlbumBean albumbean = mAdapter.getItem(position);
		Intent intent = new Intent(AlbumActivity.this, ShowImageActivity.class);
		intent.putExtra("album", albumbean);
		startActivity(intent);
	}
	
	
	
	
	
}
