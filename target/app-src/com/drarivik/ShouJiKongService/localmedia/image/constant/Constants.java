package com.drarivik.ShouJiKongService.localmedia.image.constant;

/**
 * Shared broadcast action names, intent extra keys and numeric codes for the media and transfer
 * screens.
 */
public class Constants {
    /**
     * Actions carry the package prefix so they cannot collide with actions sent by other apps.
     */
    public static final String ACTION_MEDIA_DATA_CHANGED = "com.drarivik.ShouJiKongService.ACTION_MEDIA_DATA_CHANGED";
    public static final String ACTION_KMQ_CONNECTION_STATE_CHANGE = "com.drarivik.ShouJiKongService.ACTION_KMQ_CONNECTION_STATE_CHANGE";
    public static final String EXTRA_KMQ_IS_CONNECTED = "is_connected";
    
    public static final String ALBUM_VIDEO_NAME = "video";
    
    public static final String UNEXPORT_MEDIAS_TITLE = "unexport_medias_title";
    
    /**
     * Codes for where a media query reads from: the system media table, the system file table, or
     * a scan of the SD card.
     */
    public static final int QUERY_FROM_SYS_MEDIA_TABLE = 0;
    public static final int QUERY_FROM_SYS_FILE_TABLE = 1;
    public static final int QUERY_FROM_TRAVERSAL_SDCARD = 2;

    public static class TransferNotify
    {
        public static final String ACTION_TRANSFER_PROGRESS = "com.drarivik.ShouJiKongService.ACTION_TRANSFER_PROGRESS";
        public static final String ACTION_TRANSFER_FINISH = "com.drarivik.ShouJiKongService.ACTION_TRANSFER_FINISH";
        public static final String ACTION_START_TRANSFER_WAIT_RESPONSE_FROM_SERVER = "com.drarivik.ShouJiKongService.ACTION_START_TRANSFER_WAIT_RESPONSE_FROM_SERVER";
        public static final String ACTION_IS_ACCEPT_FILES_RESPONSE_FROM_SERVER = "com.drarivik.ShouJiKongService.ACTION_IS_ACCEPT_FILES_RESPONSE_FROM_SERVER";
        public static final String ACTION_STOP_ACCEPT_FILES_FROM_SERVIER = "com.drarivik.ShouJiKongService.ACTION_STOP_ACCEPT_FILES_FROM_SERVIER";
        public static final String ACTION_DISCONNECT_FOR_EXCEPTION = "com.drarivik.ShouJiKongService.ACTION_DISCONNECT_FOR_EXCEPTION";
        public static final String ACTION_CANCEL_TRANSFER_NOTIFICATION = "com.drarivik.ShouJiKongService.ACTION_CANCEL_TRANSFER_NOTIFICATION";

        public static final String EXTRA_TRANSFER_PROGRESS = "extra_transfer_progress";
        public static final String EXTRA_SENT_FILES_COUNT = "extra_send_files_count";
        public static final String EXTRA_NOT_SEND_FILES_COUNT = "extra_not_send_files_count";
        public static final String EXTRA_SERVER_DEVICE_NAME = "extra_server_device_name";
        public static final String EXTRA_IS_ACCEPT_FILES = "extra_is_accept_files";

        public static final String EXTRA_NOTIFICATION_DIALOG_TYPE = "notification_dialog_type";

        /**
         * Values sent under EXTRA_NOTIFICATION_DIALOG_TYPE. They run 1 to 11 and then 13, with no
         * 12 defined here.
         */
        public static final int NOTIFICATION_DIALOG_START_TRANSFER_WAIT_RESPONSE_FROM_SERVER = 1;
        public static final int NOTIFICATION_DIALOG_SERVER_AGREE_ACCEPT_FILES = 2;
        public static final int NOTIFICATION_DIALOG_SERVER_REFUSE_ACCEPT_FILES = 3;
        public static final int NOTIFICATION_DIALOG_SERVER_WAIT_ACCEPT_FILES = 4;
        public static final int NOTIFICATION_DIALOG_IF_CANCEL_SEND_FILES = 5;
        public static final int NOTIFICATION_DIALOG_SERVER_STOP_ACCEPT_FILES = 6;
        public static final int NOTIFICATION_DIALOG_DISCONNECT_FOR_EXCEPTION = 7;
        public static final int NOTIFICATION_DIALOG_CONNECTING = 8;
        public static final int NOTIFICATION_DIALOG_CONNECT_FAILED = 9;
        public static final int NOTIFICATION_DIALOG_WIFI_CLOSED = 10;
        public static final int NOTIFICATION_DIALOG_CONNECTING_LOADING = 11;
        public static final int NOTIFICATION_DIALOG_NOT_IN_SAME_LAN = 13;
        
        /**
         * One fixed id shared by all transfer notifications.
         */
        public static final int NOTIFICATION_ID_FOR_TRANSFER = 10001;
    }
}
