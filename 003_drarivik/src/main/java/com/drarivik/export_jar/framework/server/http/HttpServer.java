package com.drarivik.export_jar.framework.server.http;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpResponseFactory;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * A small threaded HTTP/1.1 server on httpcore: one accept thread, one pooled worker per
 * connection, requests routed to the handlers registered by URI pattern ("/x" or "/x/*"). Null
 * constructor arguments take httpcore's defaults.
 */
public class HttpServer {
    private final int mPort;
    private final UriHttpRequestHandlerMapper mMapper = new UriHttpRequestHandlerMapper();
    private final HttpService mService;
    private ExecutorService mWorkers;
    private ServerSocket mServerSocket;
    private Thread mAcceptThread;

    public HttpServer(int port, HttpProcessor processor, ConnectionReuseStrategy reuseStrategy,
            HttpResponseFactory responseFactory, ExecutorService workers) {
        mPort = port;
        if (processor == null) {
            processor = HttpProcessorBuilder.create().add(new ResponseDate()).add(new ResponseServer("KHttpServer"))
                    .add(new ResponseContent()).add(new ResponseConnControl()).build();
        }
        mService = new HttpService(processor,
                reuseStrategy != null ? reuseStrategy : DefaultConnectionReuseStrategy.INSTANCE,
                responseFactory != null ? responseFactory : DefaultHttpResponseFactory.INSTANCE, mMapper);
        mWorkers = workers != null ? workers : Executors.newCachedThreadPool();
    }

    public void register(String pattern, HttpRequestHandler handler) {
        mMapper.register(pattern, handler);
    }

    public synchronized void start() throws IOException {
        if (mServerSocket != null) {
            return;
        }
        if (mWorkers.isShutdown()) {
            mWorkers = Executors.newCachedThreadPool();
        }
        final ServerSocket serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(mPort));
        mServerSocket = serverSocket;
        mAcceptThread = new Thread("HttpServer-" + mPort) {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        mWorkers.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (Exception e) {
                        // closed by stop(), or the pool is shut down
                    }
                }
            }
        };
        mAcceptThread.start();
    }

    private void serve(Socket socket) {
        DefaultBHttpServerConnection conn = new DefaultBHttpServerConnection(8 * 1024);
        try {
            conn.bind(socket);
            while (!Thread.interrupted() && conn.isOpen()) {
                mService.handleRequest(conn, new BasicHttpContext());
            }
        } catch (Exception e) {
            // the client closed the connection or sent a bad request
        } finally {
            try {
                conn.shutdown();
            } catch (IOException e) {
            }
        }
    }

    public synchronized void stop() throws IOException {
        if (mServerSocket != null) {
            mServerSocket.close();
            mServerSocket = null;
        }
        mWorkers.shutdownNow();
    }
}
