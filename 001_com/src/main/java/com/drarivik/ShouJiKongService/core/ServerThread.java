/*
 * Runs a TCP listener for LAN discovery. run binds a ServerSocket on the LanScanner's port, moving
 * to the next port after each bind failure, then hands each accepted connection to handleSocket on
 * this same thread. handleSocket waits briefly for a JSON request, drops it unless its index
 * equals the scanner's randomNumber, fills a LanDeviceInfo from it and answers with a JSON
 * acknowledgement. This thread writes both the scanner's port and its portAvailable flag, so port
 * ends up holding the port actually bound.
 */
package com.drarivik.ShouJiKongService.core;

import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;
import com.drarivik.common.utils.DeviceInfo;
import com.drarivik.common.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

final class ServerThread extends Thread
{
    /**
     * LanScanner实例，方便访问其属性
     */
    final LanScanner scanner;

    private ServerThread(LanScanner instance)
    {
        scanner = instance;
    }

    ServerThread(LanScanner instance, byte b)
    {
        this(instance);
    }

    /**
     * 监听局域网内主动发送局域网连接之socket数据的其它设备，并应答.<br>
     * 监听方式为tcp连接, 端口被占用时顺序尝试下一个端口
     */
    @Override
    public final void run()
    {
        // Binding is retried only while portAvailable is false. If accept throws after a bind has
        // succeeded, port is still incremented, but the flag is already true, so the thread then
        // ends.
        while (!scanner.portAvailable)
        {
            ServerSocket server = null;
            try
            {
                // Binding throws IOException when the port is taken; for example, a busy 5000
                // makes the next pass try 5001.
                server = new ServerSocket(scanner.port);
                // 端口可用
                scanner.portAvailable = true;
                while (true)
                {
                    // 阻塞式监听, 一个accept对应一个新的socket连接
                    Socket socket = server.accept();
                    Logger.debug("LanScanner", "server.accept");
                    handleSocket(socket);
                }
            }
            catch (IOException e)
            {
                // 端口被占用, 换个端口试试
                e.printStackTrace();
                if (server != null)
                {
                    try
                    {
                        // server is non-null here only when binding succeeded and accept later
                        // failed, so this frees the bound port.
                        server.close();
                    }
                    catch (IOException ignored)
                    {
                    }
                }
                scanner.port++;
            }
        }
    }

    /**
     * 比较socket数据，并应答
     *
     * @param socket 客户端socket对象
     */
    private void handleSocket(Socket socket)
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = socket.getInputStream();
            out = socket.getOutputStream();
            // 轮询机制读取数据
            int polls = 50;
            while (in.available() <= 0)
            {
                if (polls-- <= 0)
                {
                    return;
                }
                try
                {
                    Thread.sleep(100L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            // The buffer is sized to the bytes available at this moment and is filled by a single
            // read call.
            byte[] b = new byte[in.available()];
            in.read(b);
            // 获取数据的json对象
            String receive = new String(b, "utf-8");
            Logger.debug("LanScanner", "handleSocket:" + receive);
            JSONObject jobjReceive = new JSONObject(receive);
            LanDeviceInfo tDeviceInfo = new LanDeviceInfo();
            int nRandomNumber = jobjReceive.getInt("index");
            // A request carrying any other index gets no reply, so only peers answering this
            // scanner's current randomNumber are acknowledged.
            if (nRandomNumber != scanner.randomNumber)
            {
                return;
            }
            tDeviceInfo.setIndex(nRandomNumber);
            // getString throws JSONException for a missing required key, which skips the reply;
            // devAccount and devRapidName use optString and become empty strings when absent.
            tDeviceInfo.setIdentity(jobjReceive.getString("identity"));
            String strRes = jobjReceive.getString("to");
            tDeviceInfo.setTo(strRes);
            tDeviceInfo.setDevName(jobjReceive.getString("devName"));
            tDeviceInfo.setDevCategory(jobjReceive.getString("devCategory"));
            tDeviceInfo.setDevType(jobjReceive.getString("devType"));
            tDeviceInfo.setAppVersion(jobjReceive.getString("appVersion"));
            tDeviceInfo.setKmqVersion(jobjReceive.getString("kmqVersion"));
            tDeviceInfo.setDevModel(jobjReceive.getString("devModel"));
            tDeviceInfo.setDevAccount(jobjReceive.optString("devAccount"));
            tDeviceInfo.setDevRapidName(jobjReceive.optString("devRapidName"));
            tDeviceInfo.setStatus(jobjReceive.getString("status"));
            tDeviceInfo.setMac(jobjReceive.getString("mac"));
            tDeviceInfo.setIp(jobjReceive.getString("ip"));
            if (scanner.callbackTag != null)
            {
                ScanMarker marker = scanner.callbackTag;
            }
            // 应答json对象
            JSONObject jobjSend = new JSONObject();
            // The reply echoes the request's index and 'to' value and names this device in 'from'.
            // getBytes without an argument encodes it in the platform default charset.
            jobjSend.put("index", nRandomNumber);
            jobjSend.put("from", DeviceInfo.getDeviceId(scanner.context));
            jobjSend.put("to", strRes);
            jobjSend.put("status", "ok");
            out.write(jobjSend.toString().getBytes());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }
        finally
        {
            try
            {
                // Closing a socket stream also closes the socket, so the connection ends here on
                // every path.
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
