/*
 * Turns incoming transfer-file descriptions into list items for the receiving adapter. For each
 * file it reuses the item with the same index in that category's list, or builds a new bean of the
 * matching subclass, appends it and has the adapter redraw. Extra attributes such as thumbnail,
 * album, artist and package are read from key/value pairs through findValue, which gives an empty
 * string when a key is absent. maxSize scans every category of a TransferData for the largest item
 * size. findBean looks a bean up by file name, falling back to the name before the first hyphen
 * plus the original extension.
 */
package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.factory;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.bean.RequestTransferFileBean;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.DocumentBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.OtherBean;
import com.drarivik.transfer.transfer.global.bean.TaskState;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.listeners.ReceivingAdapter;

import java.util.HashMap;
import java.util.List;

public class MediaBeanFactory {

    /**
     * Maps the category string to a type code from 0 to 5 and searches that type's list for a bean
     * with the same index. Null is returned for an unknown category, a null adapter or a null
     * list. Example: index 7 with category "audio" gives type 2; if no audio bean has index 7, a
     * MusicBean is built with album and artist from values, size bean_size, transferred size 0 and
     * state DOING, then appended.
     */
    public static MediaBean createOrFindBean(int index, String path, String category, long bean_size, List<RequestTransferFileBean.KeyValue> values, ReceivingAdapter adapter)
    {
        MediaBean bean = null;

        final int TYPE_IMAGE=0;
        final int TYPE_VIDEO=1;
        final int TYPE_AUDIO=2;
        final int TYPE_APP=3;
        final int TYPE_DOCUMENT=4;
        final int TYPE_OTHER=5;

        // Every branch below either overwrites this default or returns, so it only keeps the
        // compiler satisfied.
        int data_type = TYPE_IMAGE;
        if("image".equals(category))
        {
            data_type = TYPE_IMAGE;
        }
        else if("video".equals(category))
        {
            data_type = TYPE_VIDEO;
        }
        else if("audio".equals(category))
        {
            data_type = TYPE_AUDIO;
        }
        else if("app".equals(category))
        {
            data_type = TYPE_APP;
        }
        else if("document".equals(category))
        {
            data_type = TYPE_DOCUMENT;
        }
        else if("other".equals(category))
        {
            data_type = TYPE_OTHER;
        }
        else
        {
            // A null category also ends up here, because "image".equals(null) is false.
            return null;
        }

        if(adapter != null)
        {
            List<MediaBean> data = adapter.getDataByType(data_type);
            if(data != null)
            {
                // The search is linear and the first match wins, so a later bean with a duplicate
                // index is never returned.
                for(int i = 0; i < data.size(); i++)
                {
                    if(data.get(i).getIndex() == index)
                    {
                        bean = data.get(i);
                        // The found bean comes back as it is: the path, size and values passed in
                        // this call are not applied to it.
                        return bean;
                    }
                }
                // Only video, audio and app beans get type-specific fields from values, and absent
                // keys become empty strings.
                if(data_type==TYPE_IMAGE){
                    bean=new ImageBean();
                }
                else if(data_type==TYPE_VIDEO){
                    bean=new VideoBean();
                    ((VideoBean)bean).setThumbUrl(findValue(values,"thumb"));
                }
                else if(data_type==TYPE_AUDIO){
                    bean=new MusicBean();
                    ((MusicBean)bean).setAlbum(findValue(values,"album"));
                    ((MusicBean)bean).setArtist(findValue(values,"artist"));
                }
                else if(data_type==TYPE_APP){
                    bean=new AppBean();
                    ((AppBean)bean).setPackageName(findValue(values,"package"));
                    ((AppBean)bean).setAppName(findValue(values,"version"));
                    ((AppBean)bean).setDisplayName(findValue(values,"name"));
                    ((AppBean)bean).setThumbUrl(findValue(values,"thumb"));
                }
                else if(data_type==TYPE_DOCUMENT){
                    bean=new DocumentBean();
                }
                else{
                    bean=new OtherBean();
                }

                // Every new bean starts at zero transferred bytes in the DOING state, so the row
                // shows a progress view at once.
                bean.setIndex(index);
                bean.setPath(path);
                bean.setSize(bean_size);
                bean.setTransferedSize(0);
                bean.setState(TaskState.DOING);

                // The bean is appended to the list that getDataByType returned, and
                // notifyDataSetChanged makes the view draw the new entry.
                data.add(bean);
                adapter.notifyDataSetChanged();
            }
        }

        return bean;
    }

    /**
     * Returns the value of the first entry whose non-null key equals name. A null list, no match
     * or a null value all give "". For example, a missing "album" key yields "".
     */
    private static String findValue(List<RequestTransferFileBean.KeyValue> list,String name){
        String ret=null;
        if(list!=null){
            for(int i=0;i<list.size();++i){
                RequestTransferFileBean.KeyValue keyValue = list.get(i);
                if(keyValue.getKey()!=null && keyValue.getKey().equals(name)){
                    ret=keyValue .getValue();
                    break;
                }
            }
        }

        if(ret==null){
            ret="";
        }
        return ret;
    }

    /**
     * Starts from 0, so the result is 0 when every list is empty. mediaStore2 and each of its six
     * lists must be non-null, or size() throws. The largest getSize across apps, images, music,
     * videos, documents and others is returned.
     */
    public static long maxSize(TransferData mediaStore2){

        long ret=0;
        List<AppBean> appBeans = mediaStore2.getApps();
        for(int i = 0; i < appBeans.size(); i++)
        {
            if(appBeans.get(i).getSize() > ret)
            {
                ret = appBeans.get(i).getSize();
            }
        }
        List<ImageBean> images = mediaStore2.getImages();
        for(int i = 0; i < images.size(); i++)
        {
            if(images.get(i).getSize() > ret)
            {
                ret = images.get(i).getSize();
            }
        }

        List<MusicBean> musics = mediaStore2.getMusic();
        for(int i = 0; i < musics.size(); i++)
        {
            if(musics.get(i).getSize() > ret)
            {
                ret = musics.get(i).getSize();
            }
        }

        List<VideoBean> videos = mediaStore2.getVideos();
        for(int i = 0; i < videos.size(); i++)
        {
            if(videos.get(i).getSize() > ret)
            {
                ret = videos.get(i).getSize();
            }
        }

        List<DocumentBean> documents = mediaStore2.getDocuments();
        for(int i = 0; i < documents.size(); i++)
        {
            if(documents.get(i).getSize() > ret)
            {
                ret = documents.get(i).getSize();
            }
        }

        List<OtherBean> others = mediaStore2.getOthers();
        for(int i = 0; i < others.size(); i++)
        {
            if(others.get(i).getSize() > ret)
            {
                ret = others.get(i).getSize();
            }
        }


        Logger.debug("maxSize", "maxSize" + ret);
        return ret;
    }
    
    /**
     * Tries the exact name first, then rebuilds the key from the text before the first hyphen plus
     * everything from the last dot. Example: "photo-2.jpg" finds nothing, so "photo.jpg" is looked
     * up; "report-1", which has no dot, falls back to "report". indexMap and filename must be
     * non-null.
     */
    public static MediaBean findBean(String filename, HashMap<String, MediaBean> indexMap){
        MediaBean bean=indexMap.get(filename);
        if(bean==null) {
            String fName=filename.split("-")[0];
            if(fName==null){
                bean=null;
            }
            else{
                int index=filename.lastIndexOf(".");
                if(index==-1){
                    bean= indexMap.get(fName);
                }
                else{
                    String extentName=filename.substring(index);
                    if(extentName==null){
                        bean=null;
                    }
                    else{
                        filename=fName+extentName;
                        bean= indexMap.get(filename);
                    }
                }
            }
        }
        return bean;
    }
}
