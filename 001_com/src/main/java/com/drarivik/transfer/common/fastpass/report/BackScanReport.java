/*
 * Collects one background-scan event: which PCs and phones were found, how long until the first
 * find, and the Wi-Fi details of the PC and the phone. startScanTimer resets the fields, stamps
 * the start time and queues a send 15 seconds later on a shared main-looper handler, while the
 * mark methods record finds in the meantime. reportWhenConnected fills the phone data. It then
 * either sends at once with PC data from PcNetInfoPrefs, or parks the report in the static
 * pendingInstance until a later call finds those prefs ready and flushes it first.
 */
package com.drarivik.transfer.common.fastpass.report;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.NetWorkConnectUtil;
import com.drarivik.transfer.transfer.prefs.CommonPrefs;
import com.drarivik.transfer.transfer.prefs.PcNetInfoPrefs;
import com.drarivik.transfer.wifi.WifiStateMonitor;

public class BackScanReport extends BaseReport {
	/**
	 * Holds at most one report that is waiting for PC prefs; parking a newer report replaces an
	 * older one, which then drops out of this slot.
	 */
	public static BackScanReport pendingInstance = null;

	private long scanStartTime = 0;
	/**
	 * True until the first find after reset, so only that first find sets scan_time.
	 */
	private boolean firstScan = true;

    /**
     * Static, so one main-thread handler serves every instance; each message carries its target
     * report in obj.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 runs reportWhenConnected on the main thread.
                case 1:
                	// The instanceof test also rejects null, so a message without a report is
                	// ignored.
                	if (msg.obj != null && msg.obj instanceof BackScanReport) {
                		((BackScanReport) msg.obj).reportWhenConnected();
                	}
                    break;
                // Message 2 is the delayed send queued by startScanTimer.
                case 2:
                	if (msg.obj != null && msg.obj instanceof BackScanReport) {
                		((BackScanReport) msg.obj).send();
                	}
                	break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
	public BackScanReport() {
		super("mobile_m_fastpass_back_scan");
		
	}
	
    /**
     * Restarts the scan window: fields go back to their defaults, the start time is taken now, and
     * the report sends itself 15000 ms later unless that send is cancelled.
     */
    public void startScanTimer() {
    	reset();
    	scanStartTime = System.currentTimeMillis();
		// Removes every pending message 2, whichever report it carries, so restarting the timer on
		// any instance cancels a previous delayed send.
		handler.removeMessages(2);
    	Message msg = handler.obtainMessage(2);
    	msg.obj = this;
		handler.sendMessageDelayed(msg, 15000);
    }
	
	/**
	 * Fills the phone data and first_open first, and only then decides whether PC data can be
	 * attached.
	 */
	final void reportWhenConnected() {
		fillPhoneInfo();
		setFirstOpen(CommonPrefs.getInstance().checkFirstLanScan());
		PcNetInfoPrefs pcNetInfoPrefs = PcNetInfoPrefs.getInstance();
		if (pcNetInfoPrefs.isPrepared()) {
			// Sends the older parked report before this one, using the PC prefs as they are now
			// rather than as they were when it was parked.
			flushPending();
			fillPcInfo();
			send();
		} else {
			// The PC prefs aren't ready, so this report waits here and goes out only when a later
			// reportWhenConnected finds the prefs prepared.
			pendingInstance = this;
		}
	}
	
	/**
	 * Does nothing when the slot is empty; otherwise fills, sends and clears the parked report.
	 */
	private void flushPending() {
		if (pendingInstance != null) {
			pendingInstance.fillPcInfo();
			pendingInstance.send();
			pendingInstance = null;
		}
	}

	/**
	 * Copies the netcard value and both PC entries, suffix 1 and suffix 2, from PcNetInfoPrefs.
	 */
	public void fillPcInfo() {
		PcNetInfoPrefs pcNetInfoPrefs = PcNetInfoPrefs.getInstance();
		setPcNetcard(pcNetInfoPrefs.getPcNetcard());
		setPcMac(pcNetInfoPrefs.getPcMac1());
		setPcIp(pcNetInfoPrefs.getPcIp1());
		setPcCode(pcNetInfoPrefs.getPcCode1());
		setPcSsid(pcNetInfoPrefs.getPcSsid1());
		setPcMac2(pcNetInfoPrefs.getPcMac2());
		setPcIp2(pcNetInfoPrefs.getPcIp2());
		setPcCode2(pcNetInfoPrefs.getPcCode2());
		setPcSsid2(pcNetInfoPrefs.getPcSsid2());
	}
	
	/**
	 * Writes the phone fields only when WifiStateMonitor reports state 4; in any other state the
	 * values written by reset stay in place.
	 */
	public void fillPhoneInfo() {
		WifiStateMonitor wifiStateMonitor = WifiStateMonitor.getInstance();
		if (wifiStateMonitor.getWifiState() == 4) {
			String localIpAddress = NetWorkConnectUtil
					.getWifiIpAddress(KApplication.getInstance());
			String ssid = NetWorkConnectUtil.getWifiSsid(KApplication
					.getInstance());
			String bssid = NetWorkConnectUtil
					.getWifiBssid(KApplication.getInstance());
			// The BSSID is stored with hyphens under phone_mac, e.g. aa:bb:cc becomes aa-bb-cc.
			bssid = bssid.replace(":", "-");
			String netmask = NetWorkConnectUtil
					.getWifiNetmask(KApplication.getInstance());
			setPhoneIp(localIpAddress);
			setPhoneSsid(ssid);
			setPhoneMac(bssid);
			// The netmask is the value that goes into phone_code.
			setPhoneCode(netmask);
		}
	}

	@Override
	public void reset() {
		firstScan = true;
		setScanTime(0);
		setFindPc(0);
		setFindPhone(0);
		setFindApPhone(0);
		setPcNetcard(0);
		setPcMac("");
		setPcIp("");
		setPcCode("");
		setPcSsid("");
		setPcMac2("");
		setPcIp2("");
		setPcCode2("");
		setPcSsid2("");
		setPhoneMac("");
		setPhoneIp("");
		setPhoneSsid("");
		setPhoneCode("");
		setVersion(1);
		setFirstOpen(false);
		super.reset();
	}

	public void setScanTime(int scanTime) {
		putInt("scan_time", scanTime);
	}
	
	private void setFindPc(int findPc) {
		putInt("find_pc", findPc);
	}

	private void setFindPhone(int findPhone) {
		putInt("find_phone", findPhone);
	}
	
	private void setFindApPhone(int findApPhone) {
		putInt("find_ap_phone", findApPhone);
	}

	/**
	 * Flags a PC find; the first find since reset also sets scan_time to the elapsed ms, e.g. a
	 * start at 1000 and a find at 3500 give 2500.
	 */
	public void markFindPc() {
		putBoolean("find_pc", true);
		if (firstScan) {
			setScanTime((int) (System.currentTimeMillis() - scanStartTime));
			firstScan = false;
		}
	}
	
	/**
	 * Works like markFindPc for a phone find; whichever of the two comes first after reset sets
	 * scan_time.
	 */
	public void markFindPhone() {
		putBoolean("find_phone", true);
		if (firstScan) {
			setScanTime((int) (System.currentTimeMillis() - scanStartTime));
			firstScan = false;
		}
	}

	public void setPcNetcard(int pcNetcard) {
		putInt("pc_netcard", pcNetcard);
	}

	public void setPcMac(String pcMac) {
		putString("pc_mac1", pcMac);
	}

	public void setPcIp(String pcIp) {
		putString("pc_ip1", pcIp);
	}

	public void setPcCode(String pcCode) {
		putString("pc_code1", pcCode);
	}
	
	public void setPcSsid(String ssid) {
		putString("pc_ssid1", ssid);
	}
	
	public void setPcMac2(String pcMac2) {
		putString("pc_mac2", pcMac2);
	}

	public void setPcIp2(String pcIp2) {
		putString("pc_ip2", pcIp2);
	}

	public void setPcCode2(String pcCode2) {
		putString("pc_code2", pcCode2);
	}
	
	public void setPcSsid2(String ssid2) {
		putString("pc_ssid2", ssid2);
	}

	public void setPhoneMac(String phoneMac) {
		putString("phone_mac", phoneMac);
	}

	public void setPhoneIp(String phoneIp) {
		putString("phone_ip", phoneIp);
	}

	public void setPhoneCode(String phoneCode) {
		putString("phone_code", phoneCode);
	}
	
	public void setPhoneSsid(String phoneSsid) {
		putString("phone_ssid", phoneSsid);
	}

	public void setFirstOpen(boolean firstOpen) {
		putBoolean("first_open", firstOpen);
	}
	
	public void setVersion(int version) {
		putInt("version", version);
	}

}
