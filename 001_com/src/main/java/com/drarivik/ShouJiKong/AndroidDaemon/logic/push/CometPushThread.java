/*
 * Runs one push-receiving session on its own thread. run() first restores the highest handled
 * private and public message ids (mids) from preferences, then from the file store, and for
 * private ids finally from the server time, and saves them back. connectAndReceive then fetches a
 * host and port, opens a socket, subscribes through handshake, replays offline messages and blocks
 * in receiveLoop. Each message announced on the socket is skipped if its mid is not above the
 * stored maximum for its kind; otherwise the new maximum is saved and the message is decoded into
 * a PushNotice for the listener. The socket, reader and writer are shared with sendHeartbeat and
 * shutdown, which other threads may call; destroyed, guarded by the object lock, makes shutdown
 * run once and keeps connect from opening a socket after it. Every session ends in shutdown from
 * run's finally, after any CometException has been passed to the listener with its code.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DbModelStore;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.IDBModel;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ServerApiRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CometPushThread extends Thread {

    private String deviceId = null;
    private PushStateListener listener = null;
    /**
     * Created in connect for the current socket; readLine and send assume connect has already run.
     */
    private BufferedReader reader;
    private PrintWriter writer;
    private Socket socket = null;
    /**
     * -1 means not yet known; run() fills it in before connecting, and receiveLoop and
     * pullOfflineMessages raise it as newer private messages arrive.
     */
    private long maxPrivateMid = -1;
    /**
     * Same role for public (gid != 0) messages, but run() has no server fallback, so it can stay
     * at or below 0, and then every public mid of 0 or more is accepted.
     */
    private long maxPublicMid = -1;
    /**
     * Set to true only after a "+" reply to the subscribe command; nothing resets it.
     */
    private boolean handshaked = false;
    /**
     * Seconds: sent as the subscribe argument and, plus 15, used as the socket read timeout in
     * milliseconds after multiplying by 1000.
     */
    private Integer heartbeatInterval;

    private long threadId = 0;
    private Context context = null;

    /**
     * Read and written only under the object lock; once true it stays true, and both shutdown and
     * connect check it.
     */
    private boolean destroyed = false;

    /**
     * comet推送接收服务线程
     *
     * @param context       全局上下文
     * @param deviceID      设备号
     * @param heartInterval 心跳间隔
     */
    public CometPushThread(Context context, String deviceID, Integer heartInterval) {
        this.context = context;
        deviceId = deviceID;
        heartbeatInterval = heartInterval;
        // getId() here returns the id of this Thread object, so the name and log lines identify
        // the session even before start().
        threadId = getId();
        setName("GoPushMsgThread-" + threadId);
    }

    /**
     * 设置监听
     *
     * @param listener 监听
     */
    public void setListener(PushStateListener listener) {
        this.listener = listener;
    }

    /**
     * False does nothing; true is the same as calling shutdown().
     */
    public void shutdownIf(boolean shutdown) {
        if (shutdown)
            shutdown();
    }

    /**
     * 请求COMET节点、建立连接并开始等待接收服务端推送
     *
     * @throws CometException 过程中的异常
     */
    private void connectAndReceive() throws CometException {
        String[] nodes = fetchCometNodes();
        connect(nodes);
        if (listener != null)
            listener.onStart();

        // Offline messages are pulled only once the socket is up. They go straight to
        // handlePushMessage without receiveLoop's duplicate check, and a malformed one throws code
        // 8 and ends the session before receiveLoop starts.
        ArrayList<PushMessage> pushMsg = pullOfflineMessages();
        if (pushMsg != null) {
        	Logger.info("GoPushMsgThread", "offlinemessags size" + pushMsg.size());
            for (Object obj : pushMsg) {
                PushMessage msg = (PushMessage) obj;
                if (msg != null) {
                	Logger.info("GoPushMsgThread", "offlinemessags" + msg);
                    handlePushMessage(msg);
                }
            }
        }

        // receiveLoop only ever leaves by throwing, so connectAndReceive never returns normally.
        receiveLoop();
    }

    /**
     * 连接到COMET节点并握手
     *
     * @param nodes COMET节点地址和端口
     * @throws CometException 过程中的异常
     */
    private void connect(String[] nodes) throws CometException {
        // nodes[0] must be the host and nodes[1] the port as text; a missing pair is reported as
        // code 1, like a failed node fetch.
        if (nodes == null || nodes.length < 2)
            throw new CometException("获取comet连接节点信息时网络失败", 1);

        try {
            InetSocketAddress sockaddr = new InetSocketAddress(nodes[0], Integer
                    .parseInt(nodes[1]));
            // The destroyed check and the socket creation share the lock with shutdown, so if
            // shutdown ran first this throws instead of opening a socket that nothing would close.
            synchronized (this) {
                if (destroyed)
                    throw new CometException("线程已停止", 2);
                socket = new Socket();
            }
            socket.setKeepAlive(true);
            // Example: a heartbeat interval of 60 gives a 75000 ms read timeout, so if no line
            // arrives for 75 s, readLine throws and the session ends.
            socket.setSoTimeout((heartbeatInterval + 15) * 1000);
            socket.setSoLinger(false, 0);
            socket.setTcpNoDelay(true);
            // connect(addr) has no timeout argument, so this blocks until the connection succeeds
            // or the system gives up.
            socket.connect(sockaddr);
            reader = new BufferedReader(new InputStreamReader(socket
                    .getInputStream()));
            writer = new PrintWriter(new OutputStreamWriter(socket
                    .getOutputStream()));
            handshake();
        } catch (Exception e) {
            throw new CometException(e.getMessage() + "初始化套接字失败", e, 2);
        } catch (Error e) {
            throw new CometException(e.getMessage() + "初始化套接字失败", e, 2);
        }
    }

    /**
     * 关闭停止本线程
     */
    public synchronized void shutdown() {
        // Runs only once: later calls, such as the one in run's finally after an outside shutdown,
        // find destroyed set and do nothing.
        if (!isDestroyed()) {
            Logger.debug("GoPushMsgThread", "thread id : " + this.threadId
                    + " destory");
            destroyed = true;
            
            // The listener hears onStop while the lock is held and before the socket is closed.
            if (listener != null)
                listener.onStop();

            if (socket != null) {
                try {
                    // Shutting down input and closing the socket makes a readLine blocked on the
                    // session thread return null or throw, so that thread leaves receiveLoop and
                    // reaches run's catch and finally.
                    socket.shutdownInput();
                    socket.shutdownOutput();
                    socket.close();
                    Logger.debug("GoPushMsgThread", "thread id : " + this.threadId
                            + " socket closed");
                } catch (IOException e) {
                    Logger.error("GoPushMsgThread", "thread id : " + this.threadId
                            + " " + e.getMessage());
                    Logger.printStackTrace("GoPushMsgThread", e);
                } finally {
                    // Closing again in finally covers an exception from shutdownInput or
                    // shutdownOutput; closing an already closed socket has no effect.
                    try {
                        socket.close();
                    } catch (IOException e) {
                        Logger.printStackTrace("GoPushMsgThread", e);
                    }
                    // With the field null, a later send(), for example from sendHeartbeat, fails
                    // with code 5.
                    socket = null;
                }
            }
        }
    }

    /**
     * Makes a synchronous server API call with the device id, proto 2 and the current time; the
     * response data must be a String[] of host and port, and a failed or empty response becomes
     * code 1.
     */
    private String[] fetchCometNodes() throws CometException {
        // 请求COMET节点
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("key", deviceId);
        param.put("proto", 2);
        param.put("t", System.currentTimeMillis());
        ServerApiRequest sar = new ServerApiRequest();
        Response r = sar.sendSync(false, 1, param);
        if (r == null || r.getCode() != ResponseCode.Succeed || r.getData() == null)
            throw new CometException("获取comet连接节点信息时网络失败", 1);

        return (String[]) r.getData();
    }

    /**
     * Makes a synchronous server API call without parameters; its data is a Long that run() uses
     * as the starting private mid, and a failed or empty response becomes code 10.
     */
    private long fetchServerTime() throws CometException {
        // 请求服务器时间
        ServerApiRequest sar = new ServerApiRequest();
        Response r = sar.sendSync(false, 0, null);

        if (r == null || r.getCode() != ResponseCode.Succeed || r.getData() == null)
            throw new CometException("获取服务器时间时网络失败", 10);

        return (Long) r.getData();
    }

    /**
     * Sends the subscribe command as length-prefixed lines: "*4" gives the count of four items,
     * and each "$n" gives the length of the line after it. Example: device id "abc" with interval
     * 30 sends *4, $3, sub, $3, abc, $2, 30, $5, 1.0.4, each ended by CRLF. It then blocks for one
     * reply line under the read timeout: "+" completes the handshake, while "-", anything else or
     * an empty reply throws code 6.
     */
    private void handshake() throws CometException {
        // 订阅开始
        String interval = heartbeatInterval.toString();
        send("*4\r\n$3\r\nsub\r\n$" + deviceId.length() + "\r\n" + deviceId
                + "\r\n$" + interval.length() + "\r\n" + interval + "\r\n$"
                + "1.0.4".length() + "\r\n" + "1.0.4" + "\r\n");

        // 阻塞等待订阅成功消息
        String line = readLine();
        if (line == null || line.length() <= 0)
            throw new CometException("订阅消息时从套接字读到的内容为空", 6);

        // 如果comet节点返回表示成功，则握手完成
        if (line.startsWith("+")) {
            handshaked = true;
            Logger.debug("GoPushMsgThread", "thread id : " + threadId
                    + " comet node handshake successfully: " + line);
        } else if (line.startsWith("-")) {
            // 如果返回表示错误信息，则抛出异常
            throw new CometException("comet节点握手协议错误: " + line, 6);
        } else {
            throw new CometException("无法识别comet返回协议: " + line, 6);
        }
    }

    /**
     * Writes through the shared writer and flushes at once; a null socket, as after shutdown,
     * throws code 5.
     */
    private void send(String data) throws CometException {
        Logger.debug("GoPushMsgThread", "thread id : " + threadId + " send: " + data);
        if (socket == null) {
            throw new CometException("写入数据到socket时异常socket == null", 5);
        }
        try {
            writer.print(data);
            writer.flush();
        } catch (Exception e) {
            throw new CometException(String.format("写入数据到socket时异常,class:%s, message:%s", e
                    .getClass(), e.getMessage()), e, 5);
        }
    }

    /**
     * Any read failure, including a timeout from the socket read timeout, becomes code 4; end of
     * stream is returned to the caller as null.
     */
    private String readLine() throws CometException {
        try {
            return reader.readLine();
        } catch (Exception e) {
            throw new CometException(String.format("从 socket 读取数据时异常,class:%s, message:%s",
                    e.getClass(), e.getMessage()), e, 4);
        }
    }

    /**
     * Reads lines until the stream fails or ends and only ever leaves by throwing. A "+" line is a
     * heartbeat reply and is ignored, a "$" line announces that the next line is a JSON message,
     * and any other line throws code 7.
     */
    private void receiveLoop() throws CometException {
        try {
            String line = null;
            Logger.info("GoPushMsgThread", "start receive");
            while ((line = readLine()) != null) {
                if (line.startsWith("+")) {
                    // 收到心跳回的+号，则不处理
                    Logger.debug("GoPushMsgThread", "thread id : " + threadId
                            + " received a heartbeat response: " + line);
                    Logger.info("GoPushMsgThread", "heartbeat" + line);
                } else if (line.startsWith("$")) {
                    // 收到推送消息，则下一行就是消息体
                    line = readLine();
                    Logger.info("GoPushMsgThread", "data recive" + line);
                    if (line == null || line.length() <= 0)
                        throw new CometException("收到推送消息时从套接字读到的内容为空", 7);
                    Logger.debug("GoPushMsgThread", "thread id : " + threadId
                            + " received a push message: " + line);

                    // A status report with code 100 is posted to the UI thread for every announced
                    // message, before parsing and before the duplicate check.
                    UiInstance.getInstance().post(new NotifyTask(this, 100, "", (int) System.currentTimeMillis()));
                    // The body must hold msg, mid and gid; a missing key or bad JSON throws
                    // JSONException, which the outer catch turns into code 7.
                    JSONObject o = new JSONObject(line);
                    PushMessage msg = new PushMessage(o.getString("msg"), o.getLong("mid"),
                            o.getLong("gid"));

                    Logger.info("LOG_TAG", "Mid" + maxPrivateMid);
                    // 已处理过的消息直接跳过
                    if ((msg.isPrivate() && msg.getMid() <= maxPrivateMid)
                            || (!msg.isPrivate() && msg.getMid() <= maxPublicMid)) {
                        continue;
                    }

                    //更新当前Mid
                    if (msg.isPrivate()) {
                        maxPrivateMid = msg.getMid();
                        // 保存到SP中
                        PushPreferences.setMaxPrivateMid(maxPrivateMid);
                        // 保存到文件中
                        PushMessageIdState state = new PushMessageIdState();
                        state.setInputType(IDBModel.InputType.Input_From_File);
                        state.setMaxPrivateMid(maxPrivateMid);
                        try {
                            DbModelStore.getInstance().writeModel(state);
                        } catch (IOException e) {
                            Logger.printStackTrace("GoPushMsgThread", e);
                        }
                    } else {
                        maxPublicMid = msg.getMid();
                        // 保存到SP中
                        PushPreferences.setMaxPublicMid(maxPublicMid);
                        // 保存到文件中
                        PushMessageIdState state = new PushMessageIdState();
                        state.setInputType(IDBModel.InputType.Input_From_File);
                        state.setMaxPublicMid(maxPublicMid);
                        try {
                            DbModelStore.getInstance().writeModel(state);
                        } catch (IOException e) {
                            Logger.printStackTrace("GoPushMsgThread", e);
                        }
                    }

                    Logger.info("LOG_TAG", "getPushMessage" + msg);
                    // A decoding failure here is code 8, which leaves the loop and ends the
                    // session.
                    handlePushMessage(msg);
                } else if (line.startsWith("-")) {
                    // 如果返回表示错误信息，则抛出异常
                    throw new CometException("comet节点订阅协议错误: " + line, 7);
                } else {
                    throw new CometException("comet节点订阅协议错误: " + line, 7);
                }
            }
            // End of stream, for example after shutdownInput or when the server closes the
            // connection, is reported as code 7.
            if (line == null)
                throw new CometException("接收消息时从套接字读到的内容为空", 7);
        } catch (org.json.JSONException e) {
            throw new CometException("解析comet节点订阅返回JSON时失败", e, 7);
        }
    }

    /**
     * Asks the server for messages newer than both stored maxima. The list is returned only when
     * the call succeeds with data and sar.notifyStart() exceeds maxPrivateMid; then notifyStart()
     * and notifyEnd() become the new private and public maxima and are saved. In every other case
     * it returns null, nothing is thrown, and no offline message is handled.
     */
    private ArrayList<PushMessage> pullOfflineMessages() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("key", deviceId);
        param.put("mid", maxPrivateMid);
        param.put("pmid", maxPublicMid);
        param.put("t", System.currentTimeMillis());
        ServerApiRequest sar = new ServerApiRequest();
        Response r = sar.sendSync(false, 2, param);
        if (r != null && r.getCode() == ResponseCode.Succeed && r.getData() != null) {
            if (sar.notifyStart() > maxPrivateMid) {
                maxPrivateMid = sar.notifyStart();
                maxPublicMid = sar.notifyEnd();
                // 保存到SP中
                PushPreferences.setMaxPrivateMid(maxPrivateMid);
                PushPreferences.setMaxPublicMid(maxPublicMid);
                // 保存到文件中
                PushMessageIdState state = new PushMessageIdState();
                state.setInputType(IDBModel.InputType.Input_From_File);
                state.setMaxPrivateMid(maxPrivateMid);
                state.setMaxPublicMid(maxPublicMid);
                try {
                    DbModelStore.getInstance().writeModel(state);
                } catch (IOException e) {
                    Logger.printStackTrace("GoPushMsgThread", e);
                }
                return (ArrayList<PushMessage>) r.getData();
            }
        }
        return null;
    }

    /**
     * Writes "h"; the "+" lines that receiveLoop treats as heartbeat replies answer it. A failure,
     * such as code 5 after shutdown, is only logged, so the caller cannot tell whether it was
     * sent.
     */
    public void sendHeartbeat() {
        try {
            send("h");
        } catch (CometException e) {
            Logger.printStackTrace("GoPushMsgThread", e);
        }
    }

    @Override
    public void run() {
        int errorCode = 0;
        try {
            // 检查参数
            if (deviceId == null || deviceId.length() == 0)
                throw new CometException("获取设备号DID失败", 9);

            // 获取私信
            if (maxPrivateMid <= 0) {
                maxPrivateMid = PushPreferences.getMaxPrivateMid();
            }
            if (maxPublicMid <= 0) {
                maxPublicMid = PushPreferences.getMaxPublicMid();
            }
            // The private fallback order is preferences, then the file store, then the server
            // time; a positive value from a later source is copied back to the earlier stores.
            if (maxPrivateMid <= 0) {
                // 本地保存的内容为空
                PushMessageIdState state = new PushMessageIdState();
                try {
                    // A read error is logged and leaves maxPrivateMid as it was, so the next
                    // fallback is tried.
                    DbModelStore.getInstance().readModel(state, IDBModel.InputType.Input_From_File);
                    maxPrivateMid = state.getMaxPrivateMid();
                    Logger.debug("GoPushMsgThread", "get MaxPrivateMid from SD card: "
                            + maxPrivateMid);
                } catch (IOException e) {
                    Logger.printStackTrace("GoPushMsgThread", e);
                }
                if (maxPrivateMid > 0) {
                    // 从文件中获取到了
                    // 保存到SP中
                    PushPreferences.setMaxPrivateMid(maxPrivateMid);
                } else {
                    // 文件中也没有，则以服务器时间作为起始mid
                    maxPrivateMid = fetchServerTime();
                    if (maxPrivateMid > 0) {
                        // 保存到SP中
                        PushPreferences.setMaxPrivateMid(maxPrivateMid);
                        // 保存到文件中
                        PushMessageIdState s = new PushMessageIdState();
                        s.setInputType(IDBModel.InputType.Input_From_File);
                        s.setMaxPrivateMid(maxPrivateMid);
                        try {
                            DbModelStore.getInstance().writeModel(s);
                        } catch (IOException e) {
                            Logger.printStackTrace("GoPushMsgThread", e);
                        }
                    }
                }
                // If no source gave a positive private mid, the session ends as code 10 before
                // connecting.
                if (maxPrivateMid <= 0)
                    throw new CometException("获取私信失败", 10);
            } else {
                // 每次拿到新的最大mid都写到文件中
                PushMessageIdState s = new PushMessageIdState();
                s.setInputType(IDBModel.InputType.Input_From_File);
                if (maxPrivateMid > 0)
                    s.setMaxPrivateMid(maxPrivateMid);
                try {
                    DbModelStore.getInstance().writeModel(s);
                } catch (IOException e) {
                    Logger.printStackTrace("GoPushMsgThread", e);
                }
            }

            // 获取公信
    		if (maxPublicMid <= 0) {
    			// 本地保存的内容为空
    			PushMessageIdState state = new PushMessageIdState();
    			try {
    				DbModelStore.getInstance().readModel(state, IDBModel.InputType.Input_From_File);
    				maxPublicMid = state.getMaxPublicMid();
    				Logger.debug("GoPushMsgThread", "get MaxPublicMid from SD card: " + maxPublicMid);
    			} catch (IOException e) {
    				Logger.printStackTrace("GoPushMsgThread", e);
    			}
    			if (maxPublicMid > 0) {
    				// 从文件中获取到了
    				// 保存到SP中
    				PushPreferences.setMaxPublicMid(maxPublicMid);
    			}
    		} else {
                // 每次拿到新的最大mid都写到文件中
                PushMessageIdState s = new PushMessageIdState();
                s.setInputType(IDBModel.InputType.Input_From_File);
                if (maxPublicMid > 0)
                    s.setMaxPublicMid(maxPublicMid);
                try {
                    DbModelStore.getInstance().writeModel(s);
                } catch (IOException e) {
                    Logger.printStackTrace("GoPushMsgThread", e);
                }
            }

            // 开始连接等待接收数据
            connectAndReceive();
        } catch (CometException e) {
            // On this path the listener hears onError first and then onStop from the finally
            // block, unless an outside shutdown already ran.
            Logger.error("GoPushMsgThread", "thread id : " + threadId + " " + e.getMessage());
            errorCode = e.getErrorCode();
            if (listener != null)
                listener.onError(e, errorCode);
        } finally {
            // This runs after every outcome; unchecked exceptions skip the catch and onError but
            // still reach this shutdown.
            shutdown();
        }
    }

    /**
     * Decodes a message body, itself a JSON string, into a PushNotice: each key that is present
     * and not null is copied, and missing keys keep the PushNotice defaults. Title and action are
     * set before message because setMessageAndResolve reads them. A null message or empty body is
     * ignored, while malformed JSON or a value of the wrong type throws code 8.
     */
    private void handlePushMessage(PushMessage msg) throws CometException {
        if (msg != null) {
            String msgContent = msg.getMsg();

            if (msgContent != null && msgContent.length() > 0) {
                try {
                    JSONObject o = new JSONObject(msgContent);
                    PushNotice notice = new PushNotice();
                    // This is the local clock at decode time, so offline messages get the time
                    // they were pulled, not when they were sent.
                    notice.setReceiveTime(System.currentTimeMillis());
                    if (!o.isNull("action"))
                        notice.setAction(o.getInt("action"));
                    if (!o.isNull("minVersion"))
                        notice.setMinVersion(o.getInt("minVersion"));
                    if (!o.isNull("maxVersion"))
                        notice.setMaxVersion(o.getInt("maxVersion"));
                    if (!o.isNull("notice"))
                        notice.setNotice(o.getString("notice"));
                    if (!o.isNull("startTime"))
                        notice.setStartTime(o.getLong("startTime"));
                    if (!o.isNull("endTime"))
                        notice.setEndTime(o.getLong("endTime"));
                    if (!o.isNull("displayType"))
                        notice.setDisplayType(o.getInt("displayType"));
                    if (!o.isNull("title"))
                        notice.setTitle(o.getString("title"));
                    if (!o.isNull("message"))
                        notice.setMessageAndResolve(o.getString("message"));
                    if (!o.isNull("insertType"))
                        notice.setInsertType(o.getInt("insertType"));
                    if (!o.isNull("pushTime"))
                        notice.setPushTime(o.getLong("pushTime"));
                    dispatchNotice(notice);
                } catch (JSONException e) {
                    Logger.error("GoPushMsgThread", "thread id : " + threadId
                            + " JSON exception:" + msgContent);
                    throw new CometException(e.getMessage() + " : " + msgContent, e, 8);
                }
            }
        }
    }

    /**
     * Without a listener, the notice is dropped.
     */
    private void dispatchNotice(PushNotice notice) {
        if (listener != null)
            listener.onMessage(notice);
    }

    /**
     * Synchronized, so a thread other than the one calling shutdown sees the flag it set.
     */
    public synchronized boolean isDestroyed() {
        return destroyed;
    }

}
