/*
 * Follows the same batch delete flow as DelMediaQueueManager, as a separate singleton with its own
 * listener type, but sends progress through CMsgPush. startDelMedia stores the batch and queues
 * it. Per item, doAction recycles the file, deletes its thumbnail and its database row, and
 * records the id on success. doFinish passes the collected ids to the listener registered with
 * registerDelMediaImpl. A client or USB disconnect stops the queue.
 */
package com.drarivik.export_jar.framework.file;

import com.drarivik.ShouJiKongService.core.bean.BaseQueue;

import android.content.Context;

import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.datamanager.db.ImageDB;
import com.drarivik.export_jar.datamanager.db.VideoDB;
import com.drarivik.export_jar.framework.server.IClientConnEvent;
import com.drarivik.export_jar.media.bean.ImageInfo;
import com.drarivik.export_jar.media.bean.MediaInfo;
import com.drarivik.export_jar.media.bean.VideoInfo;
import com.drarivik.export_jar.media.MediaUtil;
import com.drarivik.export_jar.media.RecycleBin;
import com.drarivik.export_jar.usb.UsbListener;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.net_core.CMsgPush;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class DelMediaQueueManagerNew extends BaseQueueManager implements
        IClientConnEvent, UsbListener {

    private static final String TAG = "ImageAdapter";

    private static DelMediaQueueManagerNew delMediaQueueManager;// 单例模式

    /**
     * Creates the shared instance on the first call; the class lock keeps it single.
     */
    public static synchronized DelMediaQueueManagerNew getInstance() {
        if (delMediaQueueManager == null) {
            delMediaQueueManager = new DelMediaQueueManagerNew();
        }
        return delMediaQueueManager;
    }
    
    private DelMediaQueueManagerNewImpl tempdelmediaimpl = null;
    /**
     * 构造函数
     */
    private DelMediaQueueManagerNew() {
    }

    @Override
    public boolean doAction(Object queue, Context context) {
        MediaInfo imageInfo = (MediaInfo) queue;
        long id = imageInfo.getId();
        String path = imageInfo.getPath();
        String thumbnail = imageInfo.getThumb_path();

        // Both results start as failure values. A type other than ImageInfo or VideoInfo leaves
        // result2 at 0, so the item is not counted.
        int result1 = -1;
        int result2 = 0;
        if (null != imageInfo) {
            Logger.debug(TAG, "doAction  PATH:" + path + " THUMBPATH:" + thumbnail
                    + "  ID:" + id);
            result1 = RecycleBin.getInstance().moveToRecycleBin(
                    path);// 文件移动结果
            if (null != thumbnail) {
                RecycleBin.getInstance().deleteRecursive(
                        imageInfo.getThumb_path());
            }
            if (imageInfo instanceof ImageInfo) {
                result2 = MediaUtil.deleteRow(context, ImageDB.IMAGES_URI, id);// 数据库删除结果
            } else if (imageInfo instanceof VideoInfo) {
                result2 = MediaUtil.deleteRow(context, VideoDB.externalUri, id);// 数据库删除结果
            }
            Logger.info(TAG, "doaction PATH:" + path + "i:" + result2);
        }

        // An item counts only if the file moved with result 0 and deleteRow reported exactly one
        // row.
        if ((result1 == 0) && (result2 == 1)) {
            idlist.add(String.valueOf(id));

            JSONObject data = new JSONObject();
            try {
                // For a batch of 4 with 1 deleted so far, remain is 3.
                int remain = storeMediaList.size() - idlist.size();
                data.put("remain", remain);
            } catch (JSONException e) {
                Logger.error(TAG, e.toString());
            }
            Logger.info(TAG, "doaction remain:" + data.toString());

            // Only images push a progress message. A deleted video is still added to idlist and
            // lowers later remain values, but sends nothing here.
            if (imageInfo instanceof ImageInfo) {
                CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_PUSH_DELETE_IMG_PROGRESS, data);
            }
            
            return true;
        }
        return false;
    }
    
    private Vector<String> idlist = new Vector<String>();
    
    // 需要进行删除的所有媒体
    private ArrayList<BaseQueue> storeMediaList = new ArrayList<BaseQueue>();
    @Override
    public void doFinish() {
        //返回删除成功
        Logger.info(TAG, "doFinish ......");
        this.returnSuccessDelMedia(true);
    }

    /**
     * 开始删除，向缓存列表开始赋值
     * 
     * @param fileList
     * @param context
     */
    public void startDelMedia(ArrayList<BaseQueue> fileList, Context context) {
        Logger.info(TAG, "startDelMedia ......");
        //向缓存列表开始赋值
        storeMediaList.addAll(fileList);
        super.handelQueue(fileList, context);
    }

    /**
     * 注册删除消息监听
     * @param delMediaQueueManagerImpl
     */
    public void registerDelMediaImpl(DelMediaQueueManagerNewImpl delMediaQueueManagerImpl){
        this.tempdelmediaimpl = delMediaQueueManagerImpl;
    }
    
    /**
     * 返回删除结果成功
     * @param isSuccess
     */
    private void returnSuccessDelMedia(boolean isSuccess){
        // With no listener registered, nothing is reported and storeMediaList keeps its items.
        if(this.tempdelmediaimpl != null){
            this.tempdelmediaimpl.returnSuccessDelMedia(this.idlist, isSuccess);
            this.storeMediaList.clear();
        }
    }

    @Override
    public void E_ClinetConn() {
    }

    @Override
    public void E_ClinetDisconn() {
        // Clears items still waiting and flags the worker to stop.
        Stop();
    }

    @Override
    public void usbDisconn() {
        Stop();
    }

}
