/*
 * Wraps one KmqClient instance for a single service name and device id, and passes its command and
 * file callbacks on to listener objects. start and stop flip a running flag under the object lock,
 * and sendCommand and putFile only reach the library while that flag is set, otherwise returning
 * null or ERROR_UNKNOWN. transferCommand can wrap a command in an AES envelope (a CryptBean whose
 * c is 2) and unwraps a reply that comes back in the same envelope.
 */
package com.drarivik.transfer.kmq;

import com.drarivik.transfer.common.utils.AesCipher;
import com.drarivik.transfer.common.utils.TextCodec;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.export_jar.framework.server.http.bean.CryptBean;
import com.drarivik.transfer.transfer.connection.EncryptionConfig;
import com.drarivik.transfer.transfer.connection.EncryptionMode;
import com.drarivik.transfer.transfer.utils.JsonUtil;
import com.norlelio.KmqClient;
import com.norlelio.KmqClient.KMQ_RESULT;
import com.norlelio.SimpleKmqCallback;

public class KMQClient extends SimpleKmqCallback {

    /**
     * One key, read when the class loads, is used both to encrypt requests and to decrypt replies.
     */
    private static final byte[] cryptoKey = EncryptionConfig.getKey();
    
    private KmqClient client = null;
    private String serviceName = null;
    private String deviceId = null;
    private boolean running = false;

    private FileCallback fileCallback = null;
    private CmdCallback cmdCallback = null;

    /**
     * 初始化
     * 
     * @param serviceName 服务名称
     * @param deviceId 设备id
     */
    public KMQClient(String serviceName, String deviceId) {

        this.client = new KmqClient();

        this.serviceName = serviceName;
        this.deviceId = deviceId;

        this.running = false;
    }

    /** 启动；返回 true 表示成功 */
    public boolean start() {

        synchronized (this) {
            if (!this.running) {

                // StartService returning 0 counts as success; a failed start leaves running false
                // so a later call tries again, and a client that is already started is not started
                // a second time.
                this.running = (this.client.StartService(this.serviceName, this.deviceId) == 0);
            }

            return this.running;
        }
    }

    /** 停止 */
    public void stop() {

        synchronized (this) {
            // StopService is called only while running is set, so repeated stop calls reach the
            // library once per successful start.
            if (this.running) {
                this.client.StopService(this.deviceId);
                this.running = false;
            }
        }
    }

    /** 传输命令 */
    public String sendCommand(String message, boolean crypt) {

        synchronized (this) {

            String result = null;
            if (this.running) {
                // Returns null without sending anything when the service has not been started.
                result = transferCommand(this.client, message, crypt);
            }

            return result;
        }
    }

    /** 传输命令 */
    public static String transferCommand(KmqClient client, String message, boolean crypt) {

        long encodeBeginTime = System.currentTimeMillis();

        int cs = 0;
        String requestStr = message;

        // Encrypts only when the caller asks for it and the global mode is AES_BASE64; otherwise
        // the message is sent as given.
        if (crypt && EncryptionConfig.getInstance()
                .getEncryptionMode() == EncryptionMode.AES_BASE64) {
            try {
                byte[] encData = AesCipher.encrypt(message.getBytes("utf-8"), cryptoKey);
                CryptBean info = new CryptBean();
                info.setC(2);
                info.setD(TextCodec.bytesToString(encData));
                requestStr = JsonUtil.toJson(info);
                // cs is set only after the envelope is built, so an exception above leaves the
                // request plain and also skips decrypting the reply.
                cs = 2;
            } catch (Exception e) {
            }
        }

        long encodeTime = System.currentTimeMillis() - encodeBeginTime;
        long execBeginTime = System.currentTimeMillis();

        String responseStr = client.SendCmd(requestStr);

        long execTime = System.currentTimeMillis() - execBeginTime;
        long decodeBeginTime = System.currentTimeMillis();

        // A reply is decrypted only when it parses as a CryptBean with c equal to 2; any other
        // reply, or one that fails to decrypt, is returned unchanged.
        if (cs == 2) {
            try {
                CryptBean caesInfo = JsonUtil.fromJson(responseStr, CryptBean.class);
                if (caesInfo != null && caesInfo.getC() == 2) {
                    byte[] rawData = AesCipher.decrypt(TextCodec.stringToBytes(caesInfo.getD()), cryptoKey);
                    responseStr = new String(rawData, "utf-8");
                }
            } catch (Exception e) {
            }
        }

        long decodeTime = System.currentTimeMillis() - decodeBeginTime;

        Logger.debug("KMQClient", "crypt=" + cs + ", encode=" + encodeTime + "ms, decode=" + decodeTime + "ms, transfer=" + execTime + "ms");

        return responseStr;
    }

    public KMQ_RESULT putFile(String localPath, String cmdContext) {

        synchronized (this) {

            KMQ_RESULT result = KMQ_RESULT.ERROR_UNKNOWN;
            if (this.running) {
                result = this.client.PutFile(localPath, cmdContext);
            }

            return result;
        }
    }

    @Override
    public String OnCmdCallback(String cmd) {
        if (this.cmdCallback != null) {
            // Returns the listener's answer to the library, or null when no command listener is
            // set.
            return this.cmdCallback.onCommand(this.deviceId, cmd);
        }

        return null;
    }

    @Override
    public int OnFileCallback(String fileId, String status, String fileName, int fileLen, int errorCode) {

        int result = 0;
        if (this.fileCallback != null) {

            TransferStage event = TransferStage.UNKNOWN;
            // Maps the library's status strings to stages; any other string is passed on as
            // UNKNOWN.
            if ("file_data_begin".equals(status)) {
                event = TransferStage.BEGIN;
            } else if ("file_data_end".equals(status)) {
                event = TransferStage.END;
            } else if ("file_data_cancel".equals(status)) {
                event = TransferStage.CANCEL;
            } else if ("file_data".equals(status)) {
                event = TransferStage.UPDATE;
            }

            TransferStatus ret = this.fileCallback.onFileEvent(this.deviceId, event, fileName, errorCode, fileLen);
            // A CANCEL answer from the listener is reported to the library as 1 and any other
            // answer as 0; with no file listener set the result is 0.
            result = (ret == TransferStatus.CANCEL ? 1 : 0);
        }

        return result;
    }
}
