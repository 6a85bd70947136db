/*
 * Announces this device on the local network from its own thread by sending a JSON datagram to a
 * broadcast address again and again for up to 15 seconds. run brackets the sending with the
 * service's sendBeginBroadcast and sendEndBroadcast for its index. Afterwards it asks the service
 * to auto-connect a trusted device, unless a device is already active, the run was a foreground
 * invoke, or the device search screen is showing, and then it calls reportWifiFindPC. cancel may
 * be called from another thread; it sets stopped and wakes the wait between sends so that the loop
 * ends promptly.
 */
package com.drarivik.transfer.service;

import android.app.Activity;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.connection.ConnectionManager;
import com.drarivik.transfer.transfer.icon.ActivityStack;
import com.drarivik.transfer.transfer.mainactivities.devicescanning.ui.DeviceSearchActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

class MulticastThread extends Thread {
    final KDiscoveryService discoveryService;
    private int index = 0;
    private int port = 0;
    private boolean stopped = false;
    private boolean broadcasting = false;
    /**
     * Used only as a monitor for wait and notifyAll; its permits are never taken or released.
     */
    private final Semaphore sleeper = new Semaphore(1);

    public MulticastThread(KDiscoveryService service, int paramInt1, int paramInt2) {
        this.discoveryService = service;
        this.index = paramInt1;
        this.port = paramInt2;
    }

    public void cancel() {
        this.stopped = true;
        synchronized (this.sleeper) {
            this.sleeper.notifyAll();

        }
    }

    public boolean isBroadcasting() {
        return this.broadcasting;
    }

    public void run() {
        Logger.debug("KDiscovery", "[MulticastThread] ENTER:::port=" + this.port);
        DatagramSocket localDatagramSocket = null;
        try {
            long l1;
            String str1;
            // The target is the limited broadcast address by default, and the discovery.broadcast
            // system property can override it.
            InetAddress broadcastAddress = InetAddress.getByName(System.getProperty("discovery.broadcast", "255.255.255.255"));
            // The socket is created unbound so that reuse-address can be set before binding;
            // connect then fixes the destination address and port 55432, which is why the packets
            // below carry no address of their own.
            localDatagramSocket = new DatagramSocket(null);
            localDatagramSocket.setBroadcast(true);
            localDatagramSocket.setReuseAddress(true);
            localDatagramSocket.connect(broadcastAddress, 55432);
            this.broadcasting = true;

            this.discoveryService.sendBeginBroadcast(this.index);
            l1 = System.currentTimeMillis();
            long l2 = 50L;
            while (true) {
                if (this.stopped)
                    break;
                // The message is rebuilt every round, so a change in name, identity, MAC or IP
                // reaches later packets.
                String str2 = buildDiscoveryMessage(this.index, this.port);
                byte[] arrayOfByte = str2.getBytes();
                DatagramPacket localDatagramPacket = new DatagramPacket(arrayOfByte, arrayOfByte.length);
                Logger.debug("KDiscovery", "[MulticastThread] send for index => " + this.index);
                localDatagramSocket.send(localDatagramPacket);

                // wait returns early when cancel calls notifyAll, so a cancel takes effect without
                // waiting out the rest of the interval.
                synchronized (this.sleeper) {
                    try {
                        this.sleeper.wait(l2);
                    } catch (InterruptedException localInterruptedException) {
                    }

                }
                if (this.stopped) {
                    Logger.debug("KDiscovery", "[MulticastThread] Interrupt");
                    break;
                }
                // Worked example of the interval rule below, with send time ignored. Waits of 50,
                // 51, 102 and 204 ms each set the next wait to the elapsed time plus one, which
                // roughly doubles it. At about 407 ms elapsed, 204 + 200 falls below the elapsed
                // time, so the next wait is 404 ms, and from then on it grows by 200 ms each round
                // until the 15-second limit ends the loop.
                long l3 = System.currentTimeMillis() - l1;
                if (l3 >= 15000L) {
                    Logger.debug("KDiscovery", "[MulticastThread] Timeout");
                    break;
                }
                // The wait between broadcasts grows with the elapsed time
                l2 = l2 + 200L > l3 ? 1L + l3 : l2 + 200L;
            }
            // broadcasting is cleared before sendEndBroadcast so that the finally block does not
            // send it a second time; if an exception leaves the flag set, the finally block sends
            // it instead.
            this.broadcasting = false;
            this.discoveryService.sendEndBroadcast(this.index);

            // An auto-connect is tried only when no device is active, the run was not a foreground
            // invoke, and the device search screen is not the visible top activity.
            if (ConnectionManager.getInstance().getActiveDevice() != null) {
                Logger.error("KDiscovery", "[MulticastThread] Skip auto connect for active device found");
            } else if (this.discoveryService.mFgInvoke) {
                Logger.error("KDiscovery", "[MulticastThread] Skip auto connect for foreground invoke");
            } else {
                Object localObject1 = ActivityStack.getInstance().getTopActivity();
                if (localObject1 != null) {
                    str1 = ((Activity) localObject1).getClass().getSimpleName();
                } else {
                    str1 = null;
                }
                Logger.debug("KDiscovery", "[MulticastThread] topName=" + str1 + ", isBackend=" + ActivityStack.getInstance().isInBackground());
                if ((DeviceSearchActivity.class.getSimpleName().equals(str1)) && (!ActivityStack.getInstance().isInBackground())) {
                    Logger.error("KDiscovery", "[MulticastThread] Skip auto connect for MainActivity");
                } else {
                    Logger.error("KDiscovery", "[MulticastThread] try auto connect trust device");
                    this.discoveryService.tryAutoConnectTrustDevice();
                }
            }
            // Reached only when no exception was thrown, whichever auto-connect branch ran.
            this.discoveryService.reportWifiFindPC();

        } catch (SocketException localSocketException) {
            localSocketException.printStackTrace();
        } catch (Exception localException) {

            localException.printStackTrace();

        } finally {
            if (this.broadcasting) {
                this.broadcasting = false;
                this.discoveryService.sendEndBroadcast(this.index);
            }
            if (localDatagramSocket != null)
                localDatagramSocket.close();
        }
        Logger.debug("KDiscovery", "[MulticastThread] EXIT:::port=" + this.port);
    }

    /**
     * Uses the keys that ListenerThread.parseDeviceInfo reads, such as index, identity, devName,
     * mac and ip. If a put throws, the exception is only printed and the keys added so far are
     * still returned.
     */
    public String buildDiscoveryMessage(int paramInt1, int paramInt2) {
        JSONObject localJSONObject = new JSONObject();
        try {
            localJSONObject.put("index", paramInt1);
            localJSONObject.put("identity", this.discoveryService.getIdentify());
            localJSONObject.put("devName", this.discoveryService.getDevName());
            localJSONObject.put("devCategory", "phone");
            localJSONObject.put("devType", "android");
            localJSONObject.put("devModel", "");
            localJSONObject.put("appVersion", "");
            localJSONObject.put("kmqVersion", "1.1");
            localJSONObject.put("mac", this.discoveryService.getMacAddress());
            localJSONObject.put("ip", this.discoveryService.getIPAddress());
            localJSONObject.put("port", paramInt2);

        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }

        return localJSONObject.toString();
    }
}
