/*
 * Declares a binder interface for a remote service: a version, a level setting, enabling a
 * component, package-protection and enabled queries, and a list of running processes. RtApiProxy
 * sends these calls over a binder, and RtApiStub dispatches incoming calls to an implementation.
 */
package com.cmcm.rtstub;

import android.content.ComponentName;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface RtApi extends IInterface {
    public int getVersion() throws RemoteException;
    public void setLevel(int level) throws RemoteException;
    public void setAppEnabled(ComponentName componentName, boolean enabled) throws RemoteException;

    public boolean isPackageProtected(String packageName) throws RemoteException;

    public boolean isEnabled() throws RemoteException;

    public List<RTRunningAppProcessInfo> getRunningProcesses() throws RemoteException;

}
