/*
 * Runs an embedded Apache FtpServer, which a peer starts over USB or Wi-Fi by sending a SocketPack
 * whose JSON payload gives the IP and the mode. InitializeFtp decodes that payload. _initializeFtp
 * then stops a server running in the other mode and, when none is initialized, builds one through
 * _InitFtpServer on control port 2221 with passive data ports 2222-2232 and starts it. It answers
 * 28674 with {"ftp":"ok"}, or 28675 with {"ftp":"error"} when start fails. m_ftpServer,
 * m_bIsInitialized and m_connectMode are shared state, and both public entry points are
 * synchronized on the single instance.
 */
package com.drarivik.export_jar.framework.ftp;

import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.util2.CommonFun;
import com.drarivik.export_jar.util2.SocketPack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.SaltedPasswordEncryptor;
import org.apache.ftpserver.usermanager.UserFactory;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRateRequest;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONException;
import org.json.JSONObject;

public class CFtp {

    static {
        // Set at class load, before any server socket exists, so the JVM prefers IPv4 addresses
        // for the FTP listener.
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");
    }

    private static final String TAG = "CFtp";
    /**
     * Created eagerly at class load; GetInstance returns this object every time.
     */
    private static CFtp m_obj = new CFtp();
    private CONNECT_MODE m_connectMode = CONNECT_MODE.CONNECT_MODE_USB;
    private boolean m_bIsInitialized = false;

    private FtpServer m_ftpServer = null;
    private FtpServerFactory m_serverFactory = null;
    private ListenerFactory m_listenerFactory = null;
    private DataConnectionConfigurationFactory m_dataConFigFactory = null;

    public static CFtp GetInstance() {
        return m_obj;
    }

    private boolean _InitFtpServer(String strIp, int iPort, String strDataPort) {
        // Refuses to build while a server object exists. Callers stop the server and null the
        // field first, as _initializeFtp and stopFtpServer do.
        if (null != m_ftpServer) {
            return false;
        }

        m_serverFactory = new FtpServerFactory();
        m_dataConFigFactory = new DataConnectionConfigurationFactory();
        m_listenerFactory = new ListenerFactory();

        // 创建一组认证
        final ConcurrentLoginPermission logPer = new ConcurrentLoginPermission(0, 0);
        final TransferRateRequest transRate = new TransferRateRequest();
        transRate.setMaxDownloadRate(0);
        transRate.setMaxUploadRate(0);
        logPer.authorize(transRate);
        // Grants write access for paths under /, the same root later used as the user's home
        // directory.
        final WritePermission writePerm = new WritePermission("/");

        List<Authority> authorities = new ArrayList<Authority>();
        authorities.add(writePerm);
        authorities.add(logPer);

        // 配置数据连接
        m_dataConFigFactory.setActiveEnabled(false);
        m_dataConFigFactory.setPassiveAddress(strIp);
        m_dataConFigFactory.setPassiveExternalAddress(strIp);
        m_dataConFigFactory.setPassivePorts(strDataPort);

        // 在监听工厂设置端口号和地址
        m_listenerFactory.setPort(iPort);
        m_listenerFactory.setServerAddress(strIp);
        m_listenerFactory.setDataConnectionConfiguration(m_dataConFigFactory.createDataConnectionConfiguration());

        // 向服务器工厂添加监听
        m_serverFactory.addListener("default", m_listenerFactory.createListener());

        try {
            //创建用户管理
            PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
            // SaltedPasswordEncryptor stores the password hashed with a random salt.
            userManagerFactory.setPasswordEncryptor(new SaltedPasswordEncryptor());
            final UserManager um = userManagerFactory.createUserManager();
            // 创建默认用户
            final UserFactory userFactory = new UserFactory();
            userFactory.setEnabled(true);
            userFactory.setName("acme");
            userFactory.setPassword("FTP_PASSWORD_PLACEHOLDER");
            userFactory.setHomeDirectory("/");
            userFactory.setAuthorities(authorities);
            User userDefault = userFactory.createUser();
            // Only one account is created, with home directory / and the authorities built above.
            um.save(userDefault);

            // 初始用户管理
            m_serverFactory.setUserManager(um);

            // 设置服务器监控发生变化的通知
            Map<String, Ftplet> listeners = new HashMap<String, Ftplet>();
            // FtpObserver receives this instance and is installed as the only Ftplet, so it is
            // called on the server's FTP events.
            FtpObserver obv = new FtpObserver(this);
            listeners.put("default", obv);
            m_serverFactory.setFtplets(listeners);
            // 生成服务器
            m_ftpServer =  m_serverFactory.createServer();
        } catch (final FtpException e) {
            e.printStackTrace();
            return false;
        } catch (IncompatibleClassChangeError e) {
            e.printStackTrace();
            Logger.debug(TAG, "IncompatibleClassChangeError is happen!");
            return false;
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
            Logger.debug(TAG, "ExceptionInInitializerError is happen!");
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            Logger.debug(TAG, "ArrayIndexOutOfBoundsException is happen!");
            return false;
        }
        return true;
    }

    private void _SendInitialized( int iCmd) {
        JSONObject obj = new JSONObject();
        try {
            // Only these two codes send a reply; any other value sends nothing, and JSON or IO
            // failures are ignored.
            if (28674 == iCmd) {
                obj.put("ftp", "ok");
                CommonFun.sendJsonMessage(iCmd, obj);
            } else if (28675 == iCmd) {
                obj.put("ftp", "error");
                CommonFun.sendJsonMessage(iCmd, obj);
            }
        } catch (JSONException e) {
        } catch (IOException e) {
        }
    }

    private void _initializeFtp(String strIp, boolean bIsUsbMode) {
        if (bIsUsbMode) {
            // Switching from Wi-Fi to USB stops the running server and forgets it, which forces a
            // rebuild on the new IP.
            if (m_connectMode == CONNECT_MODE.CONNECT_MODE_WIFI && null != m_ftpServer &&
                !m_ftpServer.isStopped()) {
                m_ftpServer.stop();
                m_ftpServer = null;
                m_bIsInitialized = false;
            }
            // Builds and starts only when nothing is initialized, since a freshly created server
            // reports isStopped until started. For example, a repeated USB request while USB is
            // running skips this step and just resends 28674.
            if (!m_bIsInitialized && _InitFtpServer(strIp, 2221, "2222-2232") &&
                null != m_ftpServer && m_ftpServer.isStopped()) {
                try {
                    m_ftpServer.start();
                    m_bIsInitialized = true;
                    m_connectMode = CONNECT_MODE.CONNECT_MODE_USB;
                } catch (Exception e) {
                    Logger.debug(TAG, e.toString());
                    m_ftpServer = null;
                    m_bIsInitialized = false;
                    // On start failure the error code is sent, and because m_bIsInitialized is
                    // false, no ok follows.
                    _SendInitialized(28675);
                }
            }
            // Sends ok whether the server was just started or was already running in this mode.
            if (m_bIsInitialized) {
                _SendInitialized(28674);
                Logger.info(TAG, "Send Initialized");
            }
        } else {
            // Mirrors the USB branch: a server running in USB mode is stopped before a Wi-Fi
            // server is built.
            if (m_connectMode == CONNECT_MODE.CONNECT_MODE_USB && null != m_ftpServer &&
                !m_ftpServer.isStopped()) {
                m_ftpServer.stop();
                m_ftpServer = null;
                m_bIsInitialized = false;
            }
            if (!m_bIsInitialized && _InitFtpServer(strIp, 2221, "2222-2232") &&
                null != m_ftpServer && m_ftpServer.isStopped()) {
                try {
                    m_ftpServer.start();
                    m_bIsInitialized = true;
                    m_connectMode = CONNECT_MODE.CONNECT_MODE_WIFI;
                } catch (final Exception e) {
                    m_ftpServer = null;
                    m_bIsInitialized = false;
                    _SendInitialized(28675);
                }
            }
            if (m_bIsInitialized) {
                _SendInitialized(28674);
                Logger.info(TAG, "Send Initialized");
            }
        }
    }

    public synchronized void InitializeFtp(SocketPack sp) {
        // Copies exactly getLength bytes of payload and decodes them as UTF-8 JSON with the keys
        // strIp and bIsUsbMode.
        byte[] sourcebyte = new byte[sp.getLength()];
        sp.copyPayload(sourcebyte);
        String pics_json = null;
        try {
            pics_json = new String(sourcebyte, "utf-8");
            JSONObject json = new JSONObject(pics_json);
            Logger.debug(TAG, "Ip: = " + json.getString("strIp") + " usbMode:" +
                     json.getBoolean("bIsUsbMode"));
            _initializeFtp(json.getString("strIp"), json.getBoolean("bIsUsbMode"));
        } catch (IOException e) {
            Logger.debug(TAG, e.toString());
        } catch (JSONException e) {
            Logger.debug(TAG, e.toString());
        } catch (Exception e) {
            // Any failure, including a missing key, is only logged, and no reply is sent to the
            // peer.
            Logger.debug(TAG, e.toString());
        }
    }

    public synchronized void stopFtpServer() {
        // Only a running server is stopped; clearing the fields lets the next InitializeFtp build
        // a fresh one. No message is sent to the peer.
        if (null != m_ftpServer && !m_ftpServer.isStopped()) {
            m_ftpServer.stop();
            m_ftpServer = null;
            m_bIsInitialized = false;
            Logger.info(TAG, "Send UnInitialized");
        }
    }
}
