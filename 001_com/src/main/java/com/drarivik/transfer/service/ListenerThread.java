/*
 * Runs the TCP side of local-network discovery on its own thread. run binds a server socket on the
 * first free port, counting up from 8027, and reports that port through the callback. It then
 * accepts connections and hands each non-loopback one to a HandshakeTask on a cached thread pool.
 * The tasks share this object's callback, service and clientSockets, and they call parseDeviceInfo
 * to turn a peer's JSON into a LanDeviceInfo. close is called from another thread; it sets the
 * volatile stopped flag and closes the server socket and every tracked client socket, which makes
 * the blocked accept fail so that run can exit.
 */
package com.drarivik.transfer.service;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.core.bean.LanDeviceInfo;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ListenerThread
  extends Thread
{
  DiscoveryListener callback = null;
  /**
   * Holds the sockets still in a handshake; HandshakeTask adds and removes entries from pool
   * threads, which is why a synchronized Vector is used.
   */
  Vector<Socket> clientSockets = new Vector();
  private ExecutorService handlerPool = null;
  private int port = 0;
  private ServerSocket serverSocket = null;
  final KDiscoveryService service;
  private volatile boolean stopped = false;
  
  public ListenerThread( KDiscoveryService paramKDiscoveryService,DiscoveryListener paramDiscoveryListener)
  {
    this.service = paramKDiscoveryService;
    this.callback = paramDiscoveryListener;
    this.port = 8027;
    this.handlerPool = Executors.newCachedThreadPool();
  }
  
  public void close()
  {
    // stopped is set before the server socket is closed, so the IOException this raises in run is
    // not mistaken for a bad port and the outer loop ends.
    this.stopped = true;
    try
    {
      this.serverSocket.close();
      Iterator localIterator = this.clientSockets.iterator();
      while (localIterator.hasNext())
      {
        Socket localSocket = (Socket)localIterator.next();
        if ((localSocket != null) && (!localSocket.isClosed())) {
          localSocket.close();
        }
      }
      this.clientSockets.clear();
      // shutdown lets handshakes that are already queued finish but refuses new ones.
      this.handlerPool.shutdown();
    }
    catch (Exception localException)
    {
    }
  }
  
  public void run()
  {
    Logger.debug("KDiscovery", "[ListenerThread] ENTER");
    // Try successive ports until one can be bound
    while ((!this.stopped) && (this.port < 16219))
    {
        try {
            // Any IOException, whether from binding or later from accept, moves on to the next
            // port: a failed bind on 8027 leads to a try on 8028, and so on up to 16218.
            this.serverSocket = new ServerSocket(this.port);
            if (this.callback != null) {
                Logger.debug("KDiscovery","Listener on port => " + this.port);
                this.callback.onPortReady(this.port);
            }

            do {
                Socket localSocket = this.serverSocket.accept();
                if (localSocket != null) {
                    if (!localSocket.getRemoteSocketAddress().toString().contains("127.0.0.1")) {
                        if (this.stopped) {
                            localSocket.close();
                        } else {
                            this.handlerPool.execute(new HandshakeTask(this, localSocket));
                            // Inside a do-while, continue jumps to the stopped test, so accepting
                            // resumes as long as the thread is not stopped.
                            continue;
                        }
                    } else {
                        localSocket.close();
                    }
                }
            } while (!this.stopped);
        }catch (IOException localIOException) {
            if (!this.stopped) {
                Logger.warn("KDiscovery", "WARN: Invalid port => " + this.port);
                // A port bound before accept failed is closed before the next one is tried.
                if (this.serverSocket != null) {
                    try {
                        this.serverSocket.close();
                    } catch (IOException e) {
                    }
                }
                this.port = (1 + this.port);
            }
        }
    }
      Logger.debug("KDiscovery", "[ListenerThread] EXIT");
  }
  
  public LanDeviceInfo parseDeviceInfo(String paramString)
  {
      LanDeviceInfo localLanDeviceInfo = null;
      try {
          JSONObject localJSONObject = new JSONObject(paramString);
          localLanDeviceInfo = new LanDeviceInfo();
          // getInt and getString throw when a key is missing, so the result is null unless every
          // such key is present. Only devAccount and devRapidName are optional, and they become
          // empty strings when absent.
          localLanDeviceInfo.setType(localJSONObject.getInt("index"));
          localLanDeviceInfo.setDeviceId(localJSONObject.getString("identity"));
          localLanDeviceInfo.setModel(localJSONObject.getString("to"));
          localLanDeviceInfo.setHostName(localJSONObject.getString("devName"));
          localLanDeviceInfo.setCategory(localJSONObject.getString("devCategory"));
          localLanDeviceInfo.setMac(localJSONObject.getString("devType"));
          localLanDeviceInfo.setPort(localJSONObject.getString("appVersion"));
          localLanDeviceInfo.setStatus(localJSONObject.getString("kmqVersion"));
          localLanDeviceInfo.setVersion(localJSONObject.getString("devModel"));
          localLanDeviceInfo.setIp(localJSONObject.optString("devAccount"));
          localLanDeviceInfo.setNickName(localJSONObject.optString("devRapidName"));
          localLanDeviceInfo.setExtra(localJSONObject.getString("status"));
          localLanDeviceInfo.setTag(localJSONObject.getString("mac"));
          localLanDeviceInfo.setAlias(localJSONObject.getString("ip"));

      }catch (Exception localException) {
          Logger.error("KDiscovery","Error=" + localException.getMessage());
          localLanDeviceInfo = null;
      }
      return localLanDeviceInfo;
  }
}
