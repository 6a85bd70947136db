package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.content.Context;
import android.content.Intent;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.localmedia.bean.MediaBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.ShouJiKongService.ui.KTransferActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Syncs the picked media to the PC: the media are queued in order with their count, the kinds
 * the PC takes are marked, and the task info hands the first {@code orderSize} queued media of
 * those kinds to the transfer screen, which sends them to the PC over KMQ.
 */
final class MediaSyncProcessor {
    private final Context mContext;
    private final List<PreviewAbleBean> mOrderList = new ArrayList<PreviewAbleBean>();
    private int mOrderSize;
    private boolean mImage;
    private boolean mVideo;
    private boolean mAudio;

    MediaSyncProcessor(Context context) {
        mContext = context;
    }

    synchronized void addOrderList(List<PreviewAbleBean> medias) {
        mOrderList.addAll(medias);
    }

    synchronized void setOrderSize(int size) {
        mOrderSize = size;
    }

    synchronized void sendScreenShotsSupportImage() {
        mImage = true;
    }

    synchronized void sendScreenShotsSupportVideo() {
        mVideo = true;
    }

    synchronized void sendScreenShotsSupportAudio() {
        mAudio = true;
    }

    synchronized void sendTaskInfo() {
        List<PreviewAbleBean> task = new ArrayList<PreviewAbleBean>();
        for (int i = 0; i < mOrderList.size() && i < mOrderSize; i++) {
            PreviewAbleBean bean = mOrderList.get(i);
            int type = bean.getFileType();
            if ((type == MediaBean.FILE_TYPE_IMAGE && mImage) || (type == MediaBean.FILE_TYPE_VIDEO && mVideo)
                    || (type == MediaBean.FILE_TYPE_AUDIO && mAudio)) {
                task.add(bean);
            }
        }
        mOrderList.clear();
        if (task.isEmpty()) {
            return;
        }
        KApplication.setPreviewAbleList(task);
        Intent intent = new Intent(mContext, KTransferActivity.class);
        intent.putExtra("thumbFile", task.get(0).getThumbPath());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
