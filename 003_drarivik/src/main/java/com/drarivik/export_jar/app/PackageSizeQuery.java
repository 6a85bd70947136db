package com.drarivik.export_jar.app;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;

import com.drarivik.export_jar.media.bean.AppSizeInfo;
import com.drarivik.export_jar.net_core.CMsgPackage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.mina.core.session.IoSession;

public final class PackageSizeQuery {

	final ArrayList<AppSizeInfo> results = new ArrayList<AppSizeInfo>();
    private final IoSession session;
    private final CMsgPackage msgPackage;
    private final PackageManager packageManager;
    final int requestCode;

    /** create a new size query */
    public PackageSizeQuery(IoSession session, CMsgPackage msgPackage, PackageManager packageManager, int requestCode) {
        this.session = session;
        this.msgPackage = msgPackage;
        this.packageManager = packageManager;
        this.requestCode = requestCode;
    }
    
    /** 
     * get the size of the specified list of packages
     * @param packages the name of the packages whose sizes to be retrieved
     * @throws IllegalAccessException 
     * @throws NoSuchMethodException 
     * @throws InvocationTargetException 
     */
    public final void queryPackageSizes(ArrayList<String> packages) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (session == null || msgPackage == null || packageManager == null) {
            return;
        }

        final Class<? extends PackageManager> clazz = packageManager.getClass();
        final Method  method = clazz.getMethod("getPackageSizeInfo", String.class, 
                IPackageStatsObserver.class);

        for (String packageName : packages) {
            IPackageStatsObserver.Stub callback = new PackageStatsCallback(this, session, msgPackage);

            method.invoke(packageManager, packageName, callback);
        }
    }
    
}
