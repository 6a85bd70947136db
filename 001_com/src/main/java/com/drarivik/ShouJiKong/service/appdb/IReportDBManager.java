/*
 * Declares the binder contract for saving and looking up CListAppBean records. ReportDBManagerStub
 * serves it in the owning process, and ReportDBManagerProxy forwards calls to it from other
 * processes.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.List;

public interface IReportDBManager extends IInterface {

    public void saveAppBean(String nameId, CListAppBean appBean, int type) throws RemoteException;

    public List<CListAppBean> queryAppBeans(String pkgName, List<CListAppBean> childBeans, int dbIndex) throws RemoteException;

    public CListAppBean getAppBean(String pkgName, int version, int dbIndex) throws RemoteException;



}
