package com.drarivik.transfer;

/**
 * String resource ids, backed by the generated R so that they stay constants.
 */
public final class ResourceIds {
    public static final int aZ = com.drarivik.ShouJiKongService.R.string.aZ;
    public static final int acceptFilesMessage = com.drarivik.ShouJiKongService.R.string.acceptFilesMessage;
    public static final int allow = com.drarivik.ShouJiKongService.R.string.allow;
    public static final int app_size_format = com.drarivik.ShouJiKongService.R.string.app_size_format;
    public static final int bh = com.drarivik.ShouJiKongService.R.string.bh;
    public static final int bi = com.drarivik.ShouJiKongService.R.string.bi;
    public static final int bj = com.drarivik.ShouJiKongService.R.string.bj;
    public static final int bk = com.drarivik.ShouJiKongService.R.string.bk;
    public static final int bl = com.drarivik.ShouJiKongService.R.string.bl;
    public static final int btn_text_doing = com.drarivik.ShouJiKongService.R.string.btn_text_doing;
    public static final int btn_text_done = com.drarivik.ShouJiKongService.R.string.btn_text_done;
    public static final int camera_video_album_name = com.drarivik.ShouJiKongService.R.string.camera_video_album_name;
    public static final int cancel = com.drarivik.ShouJiKongService.R.string.cancel;
    public static final int confirmDeleteMessage = com.drarivik.ShouJiKongService.R.string.confirmDeleteMessage;
    public static final int connectFailed = com.drarivik.ShouJiKongService.R.string.connectFailed;
    public static final int connectSuccess = com.drarivik.ShouJiKongService.R.string.connectSuccess;
    public static final int deleteFailed = com.drarivik.ShouJiKongService.R.string.deleteFailed;
    public static final int deleteTrustConfirm = com.drarivik.ShouJiKongService.R.string.deleteTrustConfirm;
    public static final int deleteTrustFailed = com.drarivik.ShouJiKongService.R.string.deleteTrustFailed;
    public static final int deny = com.drarivik.ShouJiKongService.R.string.deny;
    public static final int device_type_pc = com.drarivik.ShouJiKongService.R.string.device_type_pc;
    public static final int device_type_phone = com.drarivik.ShouJiKongService.R.string.device_type_phone;
    public static final int done = com.drarivik.ShouJiKongService.R.string.done;
    public static final int fmt_info_doing = com.drarivik.ShouJiKongService.R.string.fmt_info_doing;
    public static final int fmt_info_done = com.drarivik.ShouJiKongService.R.string.fmt_info_done;
    public static final int fmt_title = com.drarivik.ShouJiKongService.R.string.fmt_title;
    public static final int l = com.drarivik.ShouJiKongService.R.string.l;
    public static final int lastConnectTimeFormat = com.drarivik.ShouJiKongService.R.string.lastConnectTimeFormat;
    public static final int local_music_album = com.drarivik.ShouJiKongService.R.string.local_music_album;
    public static final int local_ringtone_album = com.drarivik.ShouJiKongService.R.string.local_ringtone_album;
    public static final int local_video_album_name = com.drarivik.ShouJiKongService.R.string.local_video_album_name;
    public static final int m = com.drarivik.ShouJiKongService.R.string.m;
    public static final int micromsg_video_name = com.drarivik.ShouJiKongService.R.string.micromsg_video_name;
    public static final int music_desc_format = com.drarivik.ShouJiKongService.R.string.music_desc_format;
    public static final int num_suffix = com.drarivik.ShouJiKongService.R.string.num_suffix;
    public static final int r = com.drarivik.ShouJiKongService.R.string.r;
    public static final int recvErrCount = com.drarivik.ShouJiKongService.R.string.recvErrCount;
    public static final int recvInfoDoing = com.drarivik.ShouJiKongService.R.string.recvInfoDoing;
    public static final int recvInfoDone = com.drarivik.ShouJiKongService.R.string.recvInfoDone;
    public static final int recvInfoWaiting = com.drarivik.ShouJiKongService.R.string.recvInfoWaiting;
    public static final int recvNumSuffix = com.drarivik.ShouJiKongService.R.string.recvNumSuffix;
    public static final int recvTitle = com.drarivik.ShouJiKongService.R.string.recvTitle;
    public static final int sharedDeviceLabel = com.drarivik.ShouJiKongService.R.string.sharedDeviceLabel;
    public static final int stringSelectAll = com.drarivik.ShouJiKongService.R.string.stringSelectAll;
    public static final int top_level_album_name = com.drarivik.ShouJiKongService.R.string.top_level_album_name;
}
