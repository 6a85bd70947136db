package com.drarivik.transfer;

/**
 * Layout resource ids, backed by the generated R so that they stay constants.
 */
public final class LayoutIds {
    public static final int L = com.drarivik.ShouJiKongService.R.layout.l;
    public static final int actionDialog = com.drarivik.ShouJiKongService.R.layout.action_dialog;
    public static final int activityDeviceSearch = com.drarivik.ShouJiKongService.R.layout.activity_device_search;
    public static final int activityRecvFile = com.drarivik.ShouJiKongService.R.layout.activity_recv_file;
    public static final int activitySendHistoryFile = com.drarivik.ShouJiKongService.R.layout.activity_send_history_file;
    public static final int activityTransferHistory = com.drarivik.ShouJiKongService.R.layout.activity_transfer_history;
    public static final int activity_image_browse = com.drarivik.ShouJiKongService.R.layout.activity_image_browse;
    public static final int activity_send_file = com.drarivik.ShouJiKongService.R.layout.activity_send_file;
    public static final int activity_service_transfer = com.drarivik.ShouJiKongService.R.layout.activity_service_transfer;
    public static final int activity_trust_device = com.drarivik.ShouJiKongService.R.layout.activity_trust_device;
    public static final int c = com.drarivik.ShouJiKongService.R.layout.c;
    public static final int confirmDialog = com.drarivik.ShouJiKongService.R.layout.confirm_dialog;
    public static final int deviceItem = com.drarivik.ShouJiKongService.R.layout.device_item;
    public static final int dialogConfirm = com.drarivik.ShouJiKongService.R.layout.dialog_confirm;
    public static final int dialogCuttingApps = com.drarivik.ShouJiKongService.R.layout.dialog_cutting_apps;
    public static final int dialogGuide = com.drarivik.ShouJiKongService.R.layout.dialog_guide;
    public static final int dialogIconLink = com.drarivik.ShouJiKongService.R.layout.dialog_icon_link;
    public static final int dialogMessage = com.drarivik.ShouJiKongService.R.layout.dialog_message;
    public static final int dialogOneButton = com.drarivik.ShouJiKongService.R.layout.dialog_one_button;
    public static final int dialogQq = com.drarivik.ShouJiKongService.R.layout.dialog_qq;
    public static final int dialogTwoButtons = com.drarivik.ShouJiKongService.R.layout.dialog_two_buttons;
    public static final int expandChildItem = com.drarivik.ShouJiKongService.R.layout.expand_child_item;
    public static final int groupItem = com.drarivik.ShouJiKongService.R.layout.group_item;
    public static final int history_child_item = com.drarivik.ShouJiKongService.R.layout.history_child_item;
    public static final int history_fragment = com.drarivik.ShouJiKongService.R.layout.history_fragment;
    public static final int history_group_item = com.drarivik.ShouJiKongService.R.layout.history_group_item;
    public static final int history_thumb_row = com.drarivik.ShouJiKongService.R.layout.history_thumb_row;
    public static final int imageBrowsePage = com.drarivik.ShouJiKongService.R.layout.image_browse_page;
    public static final int imageRow = com.drarivik.ShouJiKongService.R.layout.image_row;
    public static final int itemDevice = com.drarivik.ShouJiKongService.R.layout.item_device;
    public static final int item_image_row = com.drarivik.ShouJiKongService.R.layout.item_image_row;
    public static final int layoutGroupItem = com.drarivik.ShouJiKongService.R.layout.layout_group_item;
    public static final int media_list_item = com.drarivik.ShouJiKongService.R.layout.media_list_item;
    public static final int notification_normal = com.drarivik.ShouJiKongService.R.layout.notification_normal;
    public static final int notification_progress = com.drarivik.ShouJiKongService.R.layout.notification_progress;
    public static final int pickerFragment = com.drarivik.ShouJiKongService.R.layout.picker_fragment;
    public static final int qrCourse = com.drarivik.ShouJiKongService.R.layout.qr_course;
    public static final int qrScanFailNoNet = com.drarivik.ShouJiKongService.R.layout.qr_scan_fail_no_net;
    public static final int qrcodeScan = com.drarivik.ShouJiKongService.R.layout.qrcode_scan;
    public static final int recv_file_item = com.drarivik.ShouJiKongService.R.layout.recv_file_item;
    public static final int serverAcceptFilesDialog = com.drarivik.ShouJiKongService.R.layout.server_accept_files_dialog;
    public static final int thumb_grid_row = com.drarivik.ShouJiKongService.R.layout.thumb_grid_row;
    public static final int toastLayout = com.drarivik.ShouJiKongService.R.layout.toast_layout;
    public static final int transferAppView = com.drarivik.ShouJiKongService.R.layout.transfer_app_view;
    public static final int transferImageView = com.drarivik.ShouJiKongService.R.layout.transfer_image_view;
    public static final int transfer_doc_view = com.drarivik.ShouJiKongService.R.layout.transfer_doc_view;
    public static final int trustDeviceItem = com.drarivik.ShouJiKongService.R.layout.trust_device_item;
}
