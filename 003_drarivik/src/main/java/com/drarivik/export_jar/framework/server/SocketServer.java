package com.drarivik.export_jar.framework.server;

import android.content.Context;

import com.drarivik.export_jar.main.CMicroService;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketServer {
	private static final String TAG = "SocketServer";
    volatile private boolean isstop = false;
    private ServerSocket run_serverSocket;
    volatile private boolean hasStart = false;
    Vector<ConnShunter> allConnShuntList = new Vector<ConnShunter>();
    private ExecutorService mExecutor = null;  
	/**
	   * constructor
	   * 
	   * @param nPort
	   *            the port to listen
	   */
	public SocketServer(final int nPort) {
		try {
			run_serverSocket = new ServerSocket(nPort);
			run_serverSocket.setReuseAddress(true);
			 mExecutor = Executors.newCachedThreadPool();
			 Logger.debug(TAG, "executor:"+mExecutor+" run_serverSocket:"+run_serverSocket);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param clsSocket
	 *            to recv data
	 * @param szBuf
	 *            a buf to recv data
	 * @param len
	 *            data len to recv
	 * @return number of bytes read
	 * @throws IOException
	 */
	public static int Recv(Socket clsSocket, byte[] szBuf, int len) throws IOException {
		InputStream clsReader = clsSocket.getInputStream();
		int hadRead = 0;
		int read = 0;

        while (len != 0 && (read = clsReader.read(szBuf, hadRead, len)) != -1) {
            len -= read;
            hadRead += read;
        }

		return hadRead;
	}

    public static int Send(Socket clsSocket, byte[] szBuf, int len) throws IOException
    {
        try
        {
            OutputStream all = clsSocket.getOutputStream();
            all.write(szBuf, 0, len);
            all.flush();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();

            len = 0;
        }

        return len;
    }

    public void StopListen()
    {
        Logger.debug("PCServiceJar", "Socket server stopListen begin ver = "
                + CMicroService.getJarVerCode());

        if (isstop)
        {
            Logger.debug("PCServiceJar", "Socket server stopListen  isStop == true ver = "
                    + CMicroService.getJarVerCode());
            return;
        }

        try
        {
            Logger.debug("PCServiceJar", "Socket server stopListen!");

            isstop = true;

            Logger.debug("PCServiceJar", "Socket server stopListen  isStop = true ver = "
                    + CMicroService.getJarVerCode());

            if (run_serverSocket != null)
            {
                Logger.debug("PCServiceJar", "Socket server stopListen close begin ver = "
                        + CMicroService.getJarVerCode());

                run_serverSocket.close();

                Logger.debug("PCServiceJar", "Socket server stopListen close end ver = "
                        + CMicroService.getJarVerCode());
            }

            // over a copy: each connection's thread removes itself from the list once its socket closes
            for (ConnShunter one : allConnShuntList.toArray(new ConnShunter[0]))
            {
                Logger.debug("PCServiceJar", "Socket server stopListen for  begin one "
                        + CMicroService.getJarVerCode());

                if (one != null)
                {
                    one.CloseConn();
                }

                Logger.debug("PCServiceJar", "Socket server stopListen for  end one "
                        + CMicroService.getJarVerCode());
            }

            allConnShuntList.clear();

            Logger.debug("PCServiceJar", "Socket server stopListen for clear() "
                    + CMicroService.getJarVerCode());
            
            // the executor is missing when the server socket could not be opened
            if (mExecutor != null)
            {
                mExecutor.shutdown();
            }

            Logger.debug("PCServiceJar", "Socket server stopListen ok!");
        }
        catch (IOException e)
        {
            Logger.debug("PCServiceJar", e.getMessage() + " ver = "
                    + CMicroService.getJarVerCode());
        }
    }

	/**
	 * 在线程中执行
	 * 
	 */
	public void startListen(final Context ctx) { // 一般开个线程执行，否则其它操作无法执行
		if (isstop)
			return;
		if (hasStart)
			return;
		if (run_serverSocket == null) {
			Logger.error(TAG, "want to startListen,but socketserver start fail!!!! ");
			return;
		}
		
        hasStart = true;
        try
        {
            while (true)
            {
                Logger.debug(TAG, "startListen() wait accept!");
                final Socket sock;
                try
                {
                    sock = run_serverSocket.accept();
                }
                catch (IOException acceptEx)
                {
                    if (isstop || run_serverSocket.isClosed())
                        throw acceptEx;
                    Logger.debug(TAG, "startListen() accept ex = " + acceptEx.getMessage());
                    continue;
                }
                Logger.debug(TAG, "startListen() wait accept 222!");

                if (sock != null)
                {
                    if (isstop)
                    {
                        sock.close();

                        Logger.debug(TAG, "startListen() isStop close 1");

                        break;
                    }
                    else {
                        Logger.debug(TAG, "startListen() receive socket");

                        mExecutor.execute(new ClientRunnable(this, sock, ctx));
                    }
                }

                if (isstop)
                {
                    Logger.debug(TAG, "startListen() isStop close 2");

                    break;
                }
            }
        }
        catch (Exception ex)
        {
            Logger.debug(TAG, "startListen() ex = " + ex.getMessage());
        }
   
    }
}
