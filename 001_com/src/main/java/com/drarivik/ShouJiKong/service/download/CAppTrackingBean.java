/*
 * Parcelable copy of an IAppTrackingBean's five values, area, two content strings, apppage and
 * site, so they can cross a Binder call. The IAppTrackingBean constructor reads each getter once.
 * The Parcel constructor uses readFromParcel, which reads the values through ParcelWrapper in the
 * same order writeToParcel writes them.
 */
package com.drarivik.ShouJiKong.service.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ParcelWrapper;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppTrackingBean;

public class CAppTrackingBean implements Parcelable
{
    private int area = 0;
    
    private String content1 = null;
    
    private String content2 = null;
    
    private String apppage = null;
    
    private int site = 0;
    
    public CAppTrackingBean(Parcel in)
    {
        readFromParcel(in);
    }
    
    public CAppTrackingBean(IAppTrackingBean bean)
    {
        // bean must not be null, since every field is read from it directly.
        area = bean.getArea();
        content1 = bean.getContent1();
        content2 = bean.getContent2();
        apppage = bean.getApppage();
        site = bean.getSite();
    }
    
    public int getArea()
    {
        return area;
    }
    
    public String getContent1()
    {
        return content1;
    }
    
    public String getContent2()
    {
        return content2;
    }
    
    public String getApppage()
    {
        return apppage;
    }
    
    public int getSite()
    {
        return site;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        ParcelWrapper toWrapper = new ParcelWrapper(out);
        // The order is area, content1, content2, apppage, site. readFromParcel must use the same
        // order, or values land in the wrong fields.
        toWrapper.writeInt(area);
        toWrapper.writeString(content1);
        toWrapper.writeString(content2);
        toWrapper.writeString(apppage);
        toWrapper.writeInt(site);
        return;
    }
    
    public void readFromParcel(Parcel in)
    {
        ParcelWrapper toWrapper = new ParcelWrapper(in);
        area = toWrapper.readInt();
        content1 = toWrapper.readString();
        content2 = toWrapper.readString();
        apppage = toWrapper.readString();
        site = toWrapper.readInt();
        return;
    }
    
    /**
     * Used by Parcel to rebuild instances; it is provided by CAppTrackingBeanCreator.
     */
    public static final Parcelable.Creator<CAppTrackingBean> CREATOR = new CAppTrackingBeanCreator();
    
}
