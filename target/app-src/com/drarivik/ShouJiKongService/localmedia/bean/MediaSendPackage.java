package com.drarivik.ShouJiKongService.localmedia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 多媒体打包发送
 */
public class MediaSendPackage implements Serializable {
    private static final long serialVersionUID = 8335484194088070585L;
    /**
     * The images that are sent together as one package.
     */
    public List<PreviewAbleBean> mImageList;
}
