package com.drarivik.ShouJiKongService.service;

import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards each discovery call to the KDiscoveryService it was built with.
 */
public final class KDiscoveryBinder extends IKDiscoveryStub {
	
	final KDiscoveryService service;
	
	public KDiscoveryBinder(KDiscoveryService service) {
		this.service = service;
	}
	
    @Override
	public final void startDiscovery() {
		if (service.startMulticast()) {
			service.startDiscovery();
		}
	}
    
    @Override
	public final void stopDiscovery() {
		service.stopMulticast();
	}

    @Override
	public final List<LanDeviceInfo> getDeviceList() {
		// A copy taken under the service lock, so a new search round cannot change it under the caller.
		synchronized (service) {
			return new ArrayList<LanDeviceInfo>(service.deviceList);
		}
	}

    @Override
	public final LanDeviceInfo getDevice(String deviceId) {
		return service.getDevice(deviceId);
	}
    
}
