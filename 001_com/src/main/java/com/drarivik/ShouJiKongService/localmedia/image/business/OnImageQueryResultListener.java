package com.drarivik.ShouJiKongService.localmedia.image.business;

import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;

import java.util.List;

/**
 * 图片查询listener
 * <p>
 * 将相关查询单独起线程做，查询完成后的消息通知调用公开的接口
 * </p>
 */
public interface OnImageQueryResultListener {

    /**
     * 相机文件夹内容查询完成，包括一级分类信息（时间分类等）
     *
     * @param albumList 相机文件夹分类信息
     */
    public void onCameraAlbumContentQueryFinish(boolean queryResult, List<AlbumBean> albumList);

    /**
     * 所有文件夹信息查询完成
     *
     * @param albumList   文件夹列表
     */
    public void onAllAlbumQueryFinish(boolean queryResult, List<AlbumBean> albumList);
}
