/*
 * Adapts the service's discovery calls to the Binder interface by forwarding each one to the
 * KDiscoveryService it was built with; the two start variants differ only in the foreground flag
 * they pass.
 */
package com.drarivik.transfer.service;

import com.drarivik.transfer.core.bean.LanDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryBinder extends DiscoveryStub
{
    final KDiscoveryService service;

    public DiscoveryBinder(KDiscoveryService paramKDiscoveryService)
    {
        this.service = paramKDiscoveryService;
    }

    @Override
    public void startFgDiscovery()
    {
        this.service._startDiscovery(true);
    }

    @Override
    public void startDiscovery()
    {
        this.service._startDiscovery(false);
    }

    @Override
    public void stopDiscovery()
    {
        this.service._stopDiscovery();
    }

    @Override
    public boolean isBroadcasting()
    {
        return this.service._isBroadcast();
    }

    @Override
    public List<LanDeviceInfo> getDeviceList()
    {
        // Locks the service because onDeviceFound and _startMulticast change mDeviceList under the
        // same monitor; callers get a snapshot copy they can iterate freely.
        synchronized (this.service)
        {
            return new ArrayList<LanDeviceInfo>(this.service.mDeviceList);
        }
    }

    @Override
    public LanDeviceInfo getDevice(String paramString)
    {
        return this.service.getDeviceByIdentity(paramString);
    }
}
