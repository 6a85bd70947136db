package com.drarivik.transfer.transfer.mainactivities.localmedia.constant;

/**
 * 常量类
 *
 */
public class Constants {

    public static final String ALBUM_IMAGE_CAMERA = "Camera";
    public static final String ALBUM_LOCAL_IMAGE = "local_image_album";
    public static final String ALBUM_CAMERA_VIDEO = "camera_video";
    public static final String ALBUM_SCREEN_SHOTS = "Screenshots"; // 屏幕截图
    /**
     * Has the same value as WE_CHAT_VIDEO_APP_NAME, so any comparison by value treats the two as
     * equal.
     */
    public static final String ALBUM_MICROMSG_VIDEO = "micromsg_video"; // 微信的视频
    /**
     * Unlike the other album keys, this value is Chinese text. Anything stored or compared against
     * it must use exactly this string.
     */
    public static final String ALBUM_LOCAL_SJZS = "文件快传"; // 文件快传
    public static final String ALBUM_LOCAL_RINGTONE = "local_ringtone_album";
    public static final String ALBUM_LOCAL_MUSIC = "local_music_album";
    public static final String ALBUM_LOCAL_VIDEO = "local_video_album";
    

    public static final String ALBUM_VIDEO_NAME = "video";
    public static final String WE_CHAT_VIDEO_APP_NAME = "micromsg_video";


    public static class NotifyReceiverConstants {
        /**
         * Action strings carry the package prefix so they do not clash with broadcast actions from
         * other apps.
         */
        public static final String ACTION_SERVER_ACCEPT_FILES_NOTIFICATION_CLICK = "com.drarivik.transfer.ACTION_SERVER_ACCEPT_FILES_NOTIFICATION_CLICK";
        public static final String EXTRA_SERVER_ACCEPT_FILES_EXTRAS = "extra_server_accept_files_extras";
    }

    public static final String PREFERENCE_GALLERY_INFO = "pref_gallery_info"; /*相册信息*/

    /**
     * 未导出媒体总数
     */
    public static final String UNEXPORT_MEDIAS_TITLE = "unexport_medias_title";

    public static final String PREFIX_MARK_NEW = "mark_new_";



    /**
     * 发送数据对话框状态
     */
    public static class TransferNotify {

        public static final String ACTION_START_TRANSFER_WAIT_RESPONSE_FROM_SERVER = "com.drarivik.transfer.ACTION_START_TRANSFER_WAIT_RESPONSE_FROM_SERVER"; // 正在等待服务器接收
        public static final String ACTION_IS_ACCEPT_FILES_RESPONSE_FROM_SERVER = "com.drarivik.transfer.ACTION_IS_ACCEPT_FILES_RESPONSE_FROM_SERVER"; // 及时获取服务器是否已经允许传输文件
        public static final String ACTION_STOP_ACCEPT_FILES_FROM_SERVIER = "com.drarivik.transfer.ACTION_STOP_ACCEPT_FILES_FROM_SERVIER"; // 服务器停止传输文件
        public static final String ACTION_DISCONNECT_FOR_EXCEPTION = "com.drarivik.transfer.ACTION_DISCONNECT_FOR_EXCEPTION"; // 传输过程中由于异常断开连接
        public static final String ACTION_TRANSFER_PROGRESS = "com.drarivik.transfer.ACTION_TRANSFER_PROGRESS"; // 传输进度
        public static final String ACTION_TRANSFER_FINISH = "com.drarivik.transfer.ACTION_TRANSFER_FINISH"; // 传输完成
        public static final String ACTION_NOTIFY_UNEXPORT_MEDIAS = "com.drarivik.transfer.ACTION_NOTIFY_UNEXPORT_MEDIAS"; // 通知可发送的媒体数量
        public static final String ACTION_CANCEL_TRANSFER_NOTIFICATION = "com.drarivik.transfer.ACTION_CANCEL_TRANSFER_NOTIFICATION"; // 取消后台对话框显示

        public static final String ACTION_NOTIFY_SERVER_ACCEPT_FILES = "com.drarivik.transfer.ACTION_NOTIFY_SERVER_ACCEPT_FILES"; // 服务器请求传输文件
        public static final String ACTION_CANCEL_NOTIFY_SERVER_ACCEPT_FILES = "com.drarivik.transfer.ACTION_CANCEL_NOTIFY_SERVER_ACCEPT_FILES"; // 取消服务器请求传输文件的通知


        public static final String EXTRA_SERVER_DEVICE_NAME = "extra_server_device_name"; // Server设备名字
        public static final String EXTRA_CLIENT_DEVICE_NAME = "extra_client_device_name"; // Client设备的名称
        public static final String EXTRA_VERSION = "extra_version"; // 版本
        public static final String EXTRA_CLIENT_DEVICE_IDENTITY = "extra_client_device_identity"; // Client设备标识
        public static final String EXTRA_IS_ACCEPT_FILES = "extra_is_accept_files"; // Server是否允许传输文件
        public static final String EXTRA_TRANSFER_PROGRESS = "extra_transfer_progress"; // 传输进度
        /**
         * Receivers look up the key string "extra_send_files_count", so that string is what
         * senders and receivers must agree on.
         */
        public static final String EXTRA_SENT_FILES_COUNT = "extra_send_files_count"; // 已传输的文件个数
        public static final String EXTRA_NOT_SEND_FILES_COUNT = "extra_not_send_files_count"; // 未传输的文件个数
        public static final String EXTRA_IS_SEND_FILE = "extra_is_send_file"; // 是否传输成功
        public static final String EXTRA_UNEXPORT_MEDIA_COUNT = "extra_unexport_media_count"; // 可传输的媒体数量


        // 对话框状态
        public static final String EXTRA_NOTIFICATION_DIALOG_TYPE = "notification_dialog_type";
        public static final String EXTRA_THUMB_PATH = "extra_thumb_path"; // 缩略图路径

        public static final String EXTRA_ACCEPT_IMAGE_COUNT = "extra_accept_image_count"; // 图片数量
        public static final String EXTRA_ACCEPT_VIDEO_COUNT = "extra_accept_video_count"; // 视频数量
        public static final String EXTRA_ACCEPT_AUDIO_COUNT = "extra_accept_audio_count"; // 音频数量
        public static final String EXTRA_ACCEPT_DOC_COUNT = "extra_accept_doc_count"; // 文档数量
        public static final String EXTRA_ACCEPT_APP_COUNT = "extra_accept_app_count"; // APP数量
        public static final String EXTRA_ACCEPT_OTHER_COUNT = "extra_accept_other_count"; // 其它数量


        /**
         * These are dialog type codes sent under EXTRA_NOTIFICATION_DIALOG_TYPE. Each must stay
         * unique within the set. The values 8, 12, 13 and 17 to 19 are not used here.
         */
        public static final int NOTIFICATION_DIALOG_START_TRANSFER_WAIT_RESPONSE_FROM_SERVER = 1; // 对话框-正在等待服务器接收...
        public static final int NOTIFICATION_DIALOG_SERVER_AGREE_ACCEPT_FILES = 2; // 通知-服务器同意接收文件
        public static final int NOTIFICATION_DIALOG_SERVER_REFUSE_ACCEPT_FILES = 3; // 对话框-服务器拒绝接收文件
        public static final int NOTIFICATION_DIALOG_SERVER_WAIT_ACCEPT_FILES = 4; // 对话框-服务器等待接收文件
        public static final int NOTIFICATION_DIALOG_IF_CANCEL_SEND_FILES = 5; // 对话框-是否要取消传输
        public static final int NOTIFICATION_DIALOG_SERVER_STOP_ACCEPT_FILES = 6; // 对话框-服务器停止接收
        public static final int NOTIFICATION_DIALOG_DISCONNECT_FOR_EXCEPTION = 7; // 对话框-传输过程中由于异常断开连接
        public static final int NOTIFICATION_DIALOG_CONNECT_FAILED = 9; // 连接失败
        /**
         * WiFiNotify declares a constant with the same name but the value 27. References must be
         * qualified by class to get the intended one.
         */
        public static final int NOTIFICATION_DIALOG_WIFI_CLOSED = 10; // 网络未打开
        public static final int NOTIFICATION_DIALOG_CONNECTING_LOADING = 11; // 正在连接...
        public static final int NOTIFICATION_DIALOG_NO_FOUND_CONNECT_QQ = 14; // 未能找到可连接的对象
        public static final int NOTIFICATION_DIALOG_DISCONNECT_PC = 15; // 断开连接
        public static final int NOTIFICATION_DIALOG_COMBACK_TRANSFER = 16; // 后台传输
        public static final int NOTIFICATION_DIALOG_SERVER_SDCARD_UNMOUNTED = 20; // 无SD卡
        public static final int NOTIFICATION_DIALOG_SERVER_SDCARD_VOLUME_NOT_ENOUGH = 21; // SD卡内存不足
        public static final int NOTIFICATION_DIALOG_IF_CANCEL_RECV_FILES = 22; // 对话框-是否要取消接收
        public static final int NOTIFICATION_DIALOG_SERVER_BUSY_FOR_RECEIVING_FILES = 23; // 对话框-服务器正忙于接收文件
        public static final int NOTIFICATION_DIALOG_SERVER_BUSY_FOR_SENDING_FILES = 24; // 对话框-服务器正忙于发送文件
        public static final int NOTIFICATION_DIALOG_RECEIVE_TIME_OUT = 25; // 接收超时

        /**
         * The notification IDs are distinct, so each notification can be updated or cancelled
         * without replacing another.
         */
        public static final int NOTIFICATION_ID_FOR_TRANSFER = 10001; // 通知栏显示传输进度
        public static final int NOTIFICATION_ID_FOR_UNEXPORT_IMAGE_COUNT = 10002; // 通知栏显示未导出的媒体数量
        public static final int NOTIFICATION_ID_FOR_SERVER_ACCEPT_FILES = 10003; // 通知栏显示服务器接收文件
    }

    public static class CameraNotify {
        /**
         * Numbered after 25, so the camera and Wi-Fi codes do not collide with the TransferNotify
         * dialog types.
         */
        public static final int NOTIFICATION_DIALOG_CAMERA_FAIL = 26;
    }
    public static class WiFiNotify {
        public static final int NOTIFICATION_DIALOG_WIFI_CLOSED = 27;
    }
}
