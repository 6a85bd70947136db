package com.drarivik.ShouJiKongService.upgrade.download;

/**
 * 文件下载的各种标志的类
 */
public final class  DownLoadType {

    /**
     * 下载指示
     * -2无下载状态，-3下载失败，0正在下载，1停止状态，2下载成功，3已安装
     * 6正在停止，7安装错误，8正在安装
     */
    public static final int START = -1;
    /**
     * START (-1) above is the value DownloadInfo.downloadstate starts with. The values are
     * compared as plain ints, so each must stay distinct, including the scene values 9 to 11.
     */
    public static final int NONE = -2;
    public static final int DOWNLOADING = 0;
    public static final int STOP = 1;
    public static final int SUCCESS = 2;
    public static final int INSTALLED = 3;
    public static final int STOPING = 6;
    public static final int INSTALL_FAIL = 7;
    public static final int INSTALLING = 8;
    public static final int DOWNLOAD_FAIL = -3;

    /**
     * 首页查看更多下载管理时的场景值
     */
    public static final int MANAGER = 9;
    /**
     * 应用详情页进入下载管理时的场景值
     */
    public static final int MANAGER_APPDETAIL = 10;

    /**
     * 时光机专项修复的场景值
     */
    public static final int TIMELINE_SPECIAL = 11;

}
