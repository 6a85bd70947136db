/*
 * Drains a LanScanManager's device queue on its own thread and hands each device to the manager's
 * listener, but only while the manager's consuming flag is set. It waits on the manager's lock
 * until setConsuming notifies it, and it loops until the manager's stopped flag is set.
 */
package com.drarivik.ShouJiKongService.core;

import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;

final class ConsumerThread extends Thread {
	ConsumerThread(final LanScanManager manager2) {
		super();
		this.manager = manager2;
	}

	final LanScanManager manager;
	
	@Override
	public final void run() {
		while (!manager.stopped) {
			synchronized (manager.lock) {
				if (manager.consuming == false) {
					try {
						manager.lock.wait();
					} catch (InterruptedException e1) {
						continue;
					}
				}

				if (manager.consuming == false) {
					continue;
				}
			}

			LanDeviceInfo lanDevice = manager.takeDevice();
			if (lanDevice == null) {
				continue;
			}

			if (manager.listener != null) {
				manager.listener.onConsume(lanDevice);
			}
		}
		super.run();
	}
}
