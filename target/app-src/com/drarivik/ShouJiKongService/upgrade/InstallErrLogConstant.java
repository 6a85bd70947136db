package com.drarivik.ShouJiKongService.upgrade;

/**
 * 用于记录安装过程中的错误码和错误代码所在类值
**/
public class InstallErrLogConstant {
    
    /**添加异常在DownLoadAppManager.onDownloadFinished*/
    public static final String DownLoadAppManager_onDownloadFinished = "a";
    /**添加异常在DownLoadAppManager.synthesizePatchToApk*/
    public static final String DownLoadAppManager_synthesizePatchToApk = "b";
    /**添加异常在DownLoadAppManager.installApk*/
    public static final String DownLoadAppManager_installApk = "d";
    /**添加异常在ApkPatchTaskManager.synInvokeApkPatch*/
    public static final String ApkPatchTaskManager_synInvokeApkPatch = "c";
    /**添加异常在CAppTask.installApk*/
    public static final String CAppTask_installApk = "e";
    /**添加异常在AppInstallManager.doAction*/
    public static final String AppInstallManager_doAction = "f";
    /**添加异常在SSuExec.installByPackageManager*/
    public static final String SSuExec_installByPackageManager = "g";
    /**添加异常在CRootServiceImpl.installByPkName*/
    public static final String CRootServiceImpl_installByPkName = "h";
    /**添加异常在AppInstallManager.packageInstalled*/
    public static final String AppInstallManager_packageInstalled = "j";
    /**添加异常在SelfAppEventEngine.checkEvent*/
    public static final String SelfAppEventEngine_checkEvent = "k";
    /**添加异常在CAppTask.addInstallControl*/
    public static final String CAppTask_addInstallControl = "m";
    /**添加异常在CConstant.getFilePathByName*/
    public static final String CConstant_getFilePathByName = "o";
    /**添加异常在CAppTask.Sys_installApk*/
    public static final String CAppTask_Sys_installApk = "p";
    /**添加异常在DownLoadAppManager.installFuc*/
    public static final String DownLoadAppManager_installFuc_a = "na";
    /**添加异常在DownLoadAppManager.installFuc*/
    public static final String DownLoadAppManager_installFuc_b = "nb";
    /**添加异常在CAppEventReceiver.checkDownloadData*/
    public static final String CAppEventReceiver_checkDownloadData = "qb";
    /**添加异常在SDCardFileObserver.Handler_Callback.handleMessage*/
    public static final String SDCardFileObserver_Handler_Callback_handleMessage = "qa";
    /**添加异常在DownloadUtil.delFileOperating(ListAppBean)*/
    public static final String DownloadUtil_delFileOperating_param_ListAppBean = "qd";
    /**添加异常在DownloadUtil.delFileOperating(DownloadInfo)*/
    public static final String DownloadUtil_delFileOperating_param_DownloadInfo = "qc";
    /**添加异常在DownloadUtil.updateFileSuffixOnDownloadFinish*/
    public static final String DownloadUtil_updateFileSuffixOnDownloadFinish = "qe";
    /**添加异常在DownLoadAppManager.delDownloadTask(ListAppBean)*/
    public static final String DownLoadAppManager_delDownloadTask_param_ListAppBean = "qf";
    /**添加异常在DownLoadAppManager.delDownloadTask(DownloadInfo)*/
    public static final String DownLoadAppManager_deleteDownloadTask_param_DownloadInfo = "qg";
    /**添加异常在DownLoadAppManager.delDownloadTaskByOnetime*/
    public static final String DownLoadAppManager_delDownloadTaskByOnetime = "qh";
    /**添加异常在DownLoadAppManager.handleDownloadException*/
    public static final String DownLoadAppManager_handleDownloadException = "qi";
    /**添加异常在DownLoadAppManager.switchDownloadUrl*/
    public static final String DownLoadAppManager_switchDownloadUrl = "qj";
    /**添加异常在DialogUtil.getDownloadPKErrDialog*/
    public static final String DialogUtil_getDownloadPKErrDialog = "qk";
    /**添加异常在DownLoadAppManager.cacheDownloadAppId*/
    public static final String DownLoadAppManager_cacheDownloadAppId = "qm";
    /**添加异常在DownLoadAppManager.resumeAllDownloadTask*/
    public static final String DownLoadAppManager_resumeAllDownloadTask = "qn";
    /**添加异常在DownloadItemView.OnClickListener*/
    public static final String DownloadItemView_OnClickListener = "qo";
    /**添加异常在AppUpgradeAdapter.OnClick*/
    public static final String AppUpgradeAdapter_OnClick_a = "qp";
    /**添加异常在AppUpgradeAdapter.OnClick*/
    public static final String AppUpgradeAdapter_OnClick_b = "qq";
    /**添加异常在AppUpgradeAdapter.upgradeAndInstallApp*/
    public static final String AppUpgradeAdapter_upgradeAndInstallApp = "qr";
    /**添加异常在AppDetailActivity.OnClick*/
    public static final String AppDetailActivity_OnClick_a = "qs";
    /**添加异常在AppDetailActivity.OnClick*/
    public static final String AppDetailActivity_OnClick_b = "qt";
    /**添加异常在RecommendationNormalAppAdapter.OnClick*/
    public static final String RecommendationNormalAppAdapter_OnClick = "qu";
    
    
    
    /**异常类型--安装文件路径为null*/
    public static final short err_filepath_null = 1;
    /**异常类型--安装启动系统安装器失败*/
    public static final short err_start_sys_fail = 2;
    /**异常类型--安装文件不存在*/
    public static final short err_file_not_exist = 3;
    /**异常类型--存储空间不足*/
    public static final short err_storage_not_enough = 4;
    /**异常类型--自动安装中的其他异常情况*/
    public static final short err_autoinstall_other = 5;
    /**异常类型--补丁合成为apk失败*/
    public static final short err_patch_apk_fail = 6;
    /**异常类型--事件超时*/
    public static final short err_event_overtime = 7;
    /**异常类型--自动安装*/
    public static final short err_autoinstall_assign = 8;
    /**异常类型--普通应用下载时包名不一致*/
    public static final short err_pkname_not_match_normal = 9;
    /**异常类型--普通应用下载时版本号不一致*/
    public static final short err_versioncode_not_match_normal = 10;
    /**异常类型--增量应用下载时包名不一致*/
    public static final short err_pkname_not_match_increase = 11;
    /**异常类型--增量应用下载时版本号不一致*/
    public static final short err_versioncode_not_match_increase = 12;
    
    
    /**下载完成直接安装*/
    public static final byte entry_downover_install = 1;
    /**用户手动触发安装*/
    public static final byte entry_manual_install = 2;
    /**下载完成直接安装(通过系统安装器)*/
    public static final byte entry_downover_install_sys = 11;
    /**下载完成直接安装(自动安装)*/
    public static final byte entry_downover_install_auto = 12;
    /**用户手动触发安装(通过系统安装器)*/
    public static final byte entry_manual_install_sys = 21;
    /**用户手动触发安装(自动安装)*/
    public static final byte entry_manual_install_auto = 22;

}
