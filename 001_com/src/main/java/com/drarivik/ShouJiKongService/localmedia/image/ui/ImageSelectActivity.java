/*
 * Shows local images grouped by album in an expandable list, lets the user select some, and opens
 * the transfer screen with that selection. On creation the activity registers itself as the result
 * listener of the ImageProcessor singleton and, if external storage is mounted, starts an
 * asynchronous album query. When the camera-album result arrives, an ImageSelectAdapter is built
 * from the albums and every group is expanded. The confirm button reads the adapter's selected
 * items, passes them to KApplication.setPreviewAbleList, and then starts KTransferActivity. The
 * listener is cleared again in onDestroy.
 */
package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.MediaSendPackage;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.ShouJiKongService.localmedia.image.business.ImageProcessor;
import com.drarivik.ShouJiKongService.localmedia.image.business.OnImageQueryResultListener;
import com.drarivik.ShouJiKongService.ui.KTransferActivity;

import java.util.ArrayList;
import java.util.List;

/***
 * 显示本地图像的界面
 */
public class ImageSelectActivity extends Activity implements OnClickListener,
        OnGroupClickListener, OnImageQueryResultListener {

    private ExpandableListView mListView;
    private ImageSelectAdapter mAdapter;
    /**
     * Obtained through getInstance with the application context rather than the activity, so one
     * processor instance is shared beyond this screen.
     */
    private ImageProcessor mImageProcessor;
    private AlbumBean mAlbumBean;
    private Button mConfirmButton;

    private List<String> mSendFaildFiles = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_image_select_list);

        // Views must exist before the query starts, because the result callback sets the adapter
        // on mListView.
        initViews();

        // The listener is registered before startQueryImages runs, so the asynchronous result has
        // a receiver when it arrives.
        initBusiness();

        startQueryImages();
    }

    @Override
    protected void onDestroy() {
        if (mImageProcessor != null) {
            // Unregisters this activity so the shared processor keeps no reference to it and sends
            // no later results to a destroyed screen.
            mImageProcessor.setOnImageQueryResultListener(null);
        }
        super.onDestroy();
    }

    private void initViews() {
        mListView = (ExpandableListView) findViewById(R.id.activity_upload_image_select_list);
        mListView.setOnGroupClickListener(this);

        mConfirmButton = (Button) findViewById(R.id.activity_upload_camera_photo_to_pc_button);
        mConfirmButton.setOnClickListener(this);

    }

    private void initBusiness() {
        mImageProcessor = ImageProcessor.getInstance(getApplicationContext());
        mImageProcessor.setOnImageQueryResultListener(this);
    }

    private void startQueryImages() {
        String sdState = Environment.getExternalStorageState();
        // For any state other than MEDIA_MOUNTED, only a toast is shown. No query runs and no
        // adapter is ever set, so the confirm button does nothing.
        if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(ImageSelectActivity.this, "暂无外部存储",
                    Toast.LENGTH_SHORT).show();
        } else {
            mImageProcessor.asyncQueryAlbums();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_upload_camera_photo_to_pc_button:
            // mAdapter stays null until the query callback has run, so a tap before the albums
            // load is ignored.
            if (mAdapter == null) {
                break;
            }
            ArrayList<PreviewAbleBean> list = mAdapter.getSelectedItems();
            // The package only wraps the list. The selection reaches the next screen through the
            // KApplication call, not through intent extras.
            MediaSendPackage mediaSendPackage = new MediaSendPackage();
            mediaSendPackage.mImageList = list;
            // With no selected items the user gets a toast and stays on this screen.
            if (list.size() > 0) {
                KApplication.setPreviewAbleList(mediaSendPackage.mImageList);
                Intent intent = new Intent(ImageSelectActivity.this,
                        KTransferActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(ImageSelectActivity.this, "您还没有选择任何文件!",
                        Toast.LENGTH_LONG).show();
            }
            break;

        default:
            break;
        }

    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
            int groupPosition, long id) {
        // Returning true consumes every group click, so groups can never be collapsed by tapping.
        // Together with the expandGroup loop, all albums stay open.
        return true;
    }

    private void showProgressDialog(int max) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("传输进度");
        View view = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_upload_progress, null);
        final TextView currentProgressTextView = (TextView) view
                .findViewById(R.id.popupwindow_upload_progress_textview);
        final ProgressBar progressBar = (ProgressBar) view
                .findViewById(R.id.popupwindow_upload_progressbar);
        currentProgressTextView.setText("0/" + max);
        progressBar.setMax(max);
        progressBar.setProgress(0);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Back key released while the dialog is showing cancels the transfer
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    // Cancelling only happens while the activity is not finishing and the dialog
                    // is actually visible; otherwise the key event is passed on by returning
                    // false.
                    if (isFinishing() == false && mProgressDialog != null
                            && mProgressDialog.isShowing()) {
                        mCancelSendFile = true;
                        mProgressDialog.dismiss();
                        Toast.makeText(ImageSelectActivity.this,
                                R.string.transfering_cancel, Toast.LENGTH_LONG)
                                .show();
                        return true;
                    }
                }
                return false;
            }
        });
        mProgressDialog = builder.create();
        mProgressDialog.show();
    }

    boolean mCancelSendFile;
    Dialog mProgressDialog;

    @Override
    public void onCameraAlbumContentQueryFinish(boolean success,
            List<AlbumBean> albumBeans) {
        // Dismisses the progress dialog only if one was ever created.
        if (null != mProgressDialog)
            mProgressDialog.dismiss();
        Display display = this.getWindowManager().getDefaultDisplay();
        // The adapter receives the screen width and height in pixels from the default display. It
        // also serves as the list's scroll listener.
        mAdapter = new ImageSelectAdapter(this, albumBeans, display.getWidth(),
                display.getHeight());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(mAdapter);
        // Expands each album group by index, from 0 up to getGroupCount() minus one.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }

    @Override
    public void onAllAlbumQueryFinish(boolean success, List<AlbumBean> albumBeans) {

    }

}
