/*
 * Answers LAN discovery probes. A background thread listens for UDP datagrams on port 55432, skips
 * those sent from this device's own Wi-Fi address, and parses the rest as JSON probes. For each
 * valid probe it refreshes the cached Wi-Fi IP and MAC, builds a one-line JSON ping describing
 * this phone, and sends it over TCP to the probe's source address at the port the probe names. It
 * then reads the peer's JSON reply until the connection closes. start launches the thread once,
 * and the cached IP, MAC and device name stay in fields between probes.
 */
package com.drarivik.transfer.kmq.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.drarivik.transfer.common.utils.DeviceInfo;
import com.drarivik.transfer.kmq.bean.TcpPingRequestBean;
import com.drarivik.transfer.kmq.bean.TcpPingResponseBean;
import com.drarivik.transfer.kmq.bean.UdpResponseBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;

public class UdpPingResponder implements Runnable {

    private boolean running = true;
    private Context context = null;
    /**
     * Wi-Fi IPv4 address as the int from WifiInfo, low byte first; updateWifiInfo overwrites it
     * before each ping is built.
     */
    private int ipAddress = 0;
    private String macAddress = null;
    private final Object stateLock = new Object();
    private String state = "idle";
    private Thread thread = null;
    private String deviceName = null;
    /**
     * Used both as the TCP connect timeout and as the read timeout, so a silent peer ends the ping
     * after about 5 seconds per phase.
     */
    private static final int TCP_PING_TIMEOUT_MS = 5000;

    public UdpPingResponder(Context context) {
        this.context = context;
    }

    /**
     * Capitalises the first letter of brand and model, and prefixes the brand unless the model
     * already contains it, ignoring case; e.g. brand "zeta" with model "q7" gives "Zeta Q7", while
     * model "zeta 5" gives just "Zeta 5".
     */
    @SuppressLint("DefaultLocale")
    protected String buildDeviceName() {
        String strBrand = DeviceInfo.getBrand();
        String strModel = DeviceInfo.getModel();

        String strBrand2 = strBrand.substring(0, 1).toUpperCase() + strBrand.substring(1);
        String strModel2 = strModel.substring(0, 1).toUpperCase() + strModel.substring(1);

        return !strModel2.toUpperCase().contains(strBrand2.toUpperCase()) ? (strBrand2 + " " + strModel2) : strModel2;
    }

    public String getDeviceName() {
        if (this.deviceName == null)
            this.deviceName = buildDeviceName();

        return this.deviceName;
    }

    public void handlePacket(DatagramPacket packet) {

        String msg = "";
        UdpResponseBean udpResponseBean = null;
        try {
            // Only the first getLength bytes belong to this datagram; the backing array is the
            // 1500-byte buffer that run reuses, so bytes past that length may be left over from an
            // earlier packet.
            byte[] buf = new byte[packet.getLength()];
            System.arraycopy(packet.getData(), 0, buf, 0, buf.length);
            msg = new String(buf, "UTF-8");
            udpResponseBean = com.drarivik.transfer.transfer.utils.JsonUtil.fromJson(msg, UdpResponseBean.class);

            // A probe missing its version, IP or identity, or with port or index 0, is dropped
            // silently; the bean's IP is only checked here, because the reply goes to the packet's
            // source address.
            if (udpResponseBean == null ||
                    udpResponseBean.getKmqVersion()==null ||
                    udpResponseBean.getIp() == null ||
                    udpResponseBean.getPort()==0 ||
                    udpResponseBean.getIndex() == 0 ||
                    udpResponseBean.getIdentity()==null) {
                return;
            }

            // 在这里去更新一下当前的Wifi信息
            this.updateWifiInfo();
            // 然后是组成一个合法的TCP ping请求包出来。
            String strTcpPingRequest = this.buildPingRequest(udpResponseBean.getIndex(), udpResponseBean.getIdentity());
            if ( strTcpPingRequest != null ) {
                // 回复发送到广播包的来源地址
                String senderIp = packet.getAddress().getHostAddress();
                // The probe's index is echoed back and its identity becomes the request's to
                // field; the boolean result of the ping is not used here.
                sendTcpPing(senderIp, udpResponseBean.getPort(), strTcpPingRequest);
            }
        } catch (Exception e) {
            // Parse, I/O and Wi-Fi failures are swallowed here so the receive loop in run keeps
            // serving later datagrams.
            e.printStackTrace();
        }
    }

    boolean isOwnAddress(String address) {

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return false;
        }
        WifiInfo wi = wm.getConnectionInfo();
        if (wi == null) {
            return false;
        }

        int ip = wi.getIpAddress();
        String ipString = (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
        return address.equals(ipString);
    }

    @Override
    public void run() {
        DatagramPacket packet = null;
        byte[] buf = new byte[1500];
        packet = new DatagramPacket(buf, buf.length);
        DatagramSocket dgram = null;
        try {
            dgram = new DatagramSocket(55432);

            while (running) {

                // receive shrinks the packet length to the datagram just read, so the length is
                // reset each time; without this a short probe would cap the size of every later
                // one.
                packet.setLength(buf.length);
                dgram.receive(packet);

                // The device will receive it's own broadcast, we must ignore.
                String source = packet.getAddress().getHostAddress();
                // Each datagram is handled on this same thread, so a slow TCP ping delays the next
                // receive.
                if (!isOwnAddress(source))
                    handlePacket(packet);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dgram != null) {
                dgram.close();
            }
        }
        // Cleared after the socket closes so a later start call creates a new thread.
        thread = null;
    }

    @SuppressLint("DefaultLocale")
    private String buildPingRequest(int index, String to) {
        TcpPingRequestBean beanPing = new TcpPingRequestBean();

        beanPing.setIndex(index);
        beanPing.setIdentity(DeviceInfo.getDeviceId(context));
        beanPing.setTo(to);
        beanPing.setDevName(getDeviceName());
        beanPing.setDevCategory("phone");
        beanPing.setDevType("android");
        beanPing.setStatus(getState());
        beanPing.setMac(this.macAddress);
        beanPing.setIp(String.format("%d.%d.%d.%d", ipAddress & 0xFF, (ipAddress >> 8) & 0xFF, (ipAddress >> 16) & 0xFF, (ipAddress >> 24) & 0xFF));
        beanPing.setAppVersion("");
        beanPing.setDevAccount("");
        beanPing.setDevModel(DeviceInfo.getModel());
        beanPing.setKmqVersion("1.1");

        return com.drarivik.transfer.transfer.utils.JsonUtil.toJson(beanPing) + "\n";
    }

    private void updateWifiInfo() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();

        ipAddress = wi.getIpAddress();
        macAddress = wi.getMacAddress();
    }

    public String getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    public boolean sendTcpPing(String ip, int port, String pingRequest) {
        boolean bret = false;
        Socket socket = null;

        //将每次收到的消息存储到ByteBuffer中
        ByteBuffer bb = ByteBuffer.allocate(4096);
        //一次读的数据大小。
        byte[] tempbuffer = new byte[4096];
        int readedSize = 0;
        int totalSize = 0;

        try {
            socket = new Socket();
            // A connect or read that exceeds TCP_PING_TIMEOUT_MS throws, and the catch below turns
            // that into false.
            socket.connect(new InetSocketAddress(ip, port), TCP_PING_TIMEOUT_MS);
            socket.setSoTimeout(TCP_PING_TIMEOUT_MS);
            OutputStream os = socket.getOutputStream();

            os.write(pingRequest.getBytes("UTF-8"));
            os.flush();
            // 发送一行请求的ping信息到Server去

            InputStream is = socket.getInputStream();
            // 接收Server回复
            while ((readedSize = is.read(tempbuffer)) > 0) {
                bb.put(tempbuffer, 0, readedSize);
                totalSize += readedSize;
            }

            byte[] data = new byte[totalSize];
            System.arraycopy(bb.array(), 0, data, 0, data.length);
            String receiveResponse_message = new String(data, "UTF-8");
            // Only a parsed reply whose status equals "ok" makes the result true; a null bean or
            // any other status gives false.
            TcpPingResponseBean tcpPingResponseBean = com.drarivik.transfer.transfer.utils.JsonUtil.fromJson(receiveResponse_message + "\n", TcpPingResponseBean.class);
            if ( tcpPingResponseBean !=null) {
                String strStatus = tcpPingResponseBean.getStatus();
                if ( strStatus != null && strStatus.equals("ok")) {
                    bret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                }
            }
        }
        return bret;
    }

    /**
     * Starts at most one worker thread: while thread is set, repeat calls only set running.
     */
    public void start() {
        running = true;
        if (thread == null) {
            thread = new Thread(this,"UDPServer");
            thread.start();
        }
    }
}
