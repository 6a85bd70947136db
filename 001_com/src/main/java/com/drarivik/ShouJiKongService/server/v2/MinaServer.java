/*
 * Sets up and starts the TCP command server. start first hands the Android context, and to most of
 * the stubs the shared MsgHandler, so they can hook into it, then refreshes the app cache and
 * builds a MINA NIO acceptor. Incoming bytes pass the codec filter, which turns them into Packet
 * objects, then a four-thread executor, and finally MsgHandler, whose replies go back out through
 * the same codec.
 */
package com.drarivik.ShouJiKongService.server.v2;

import android.content.Context;

import com.drarivik.ShouJiKongService.appcache.AppCacheManager;
import com.drarivik.ShouJiKongService.server.ServerManager;
import com.drarivik.ShouJiKongService.server.v2.stub.BaiduShortcut;
import com.drarivik.ShouJiKongService.server.v2.stub.CAppManager;
import com.drarivik.ShouJiKongService.server.v2.stub.PhoneInfoHandler;
import com.drarivik.ShouJiKongService.server.v2.stub.ContactsHandler;
import com.drarivik.ShouJiKongService.server.v2.stub.ServiceHandler;
import com.drarivik.ShouJiKongService.server.v2.stub.audio.AudioStub;
import com.drarivik.ShouJiKongService.server.v2.stub.db.VideoManager;
import com.drarivik.ShouJiKongService.server.v2.stub.image.ImageManager;
import com.drarivik.ShouJiKongService.server.v2.stub.image.ImageManager2;
import com.drarivik.ShouJiKongService.server.v2.stub.sms.SmsRequestHandler;
import com.drarivik.ShouJiKongService.server.v2.stub.wifi.WifiCommandHandler;
import com.drarivik.common.utils.LogUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class MinaServer {
    public static final String TAG = MinaServer.class.getSimpleName();

    private Context context = null;
    /**
     * One dispatcher instance, shared by the acceptor and by every stub that receives it in start.
     */
    private MsgHandler handler = null;
    private NioSocketAcceptor acceptor = null;
    private int port = 0;

    public MinaServer(Context context) {
        this.context = context;
        handler = new MsgHandler(context);
    }

    /**
     * Returns true after a successful bind; a failed bind throws IOException instead. Every call
     * builds a new acceptor and thread pool and repeats every stub setup call.
     */
    public final boolean start() throws IOException {
        LogUtils.Logger.debug(TAG, "[CMinaServer] " + "listen on port " + 20205);
        port = 20205;

        // The stubs get the handler before the port is bound, so whatever they register on it is
        // already in place when the first client packet arrives.
        PhoneInfoHandler.getInstance().register(context, handler);
        CAppManager.getInstance().register(context, handler);
        AppCacheManager.getInstance().refresh(context);
        AudioStub.getInstance().init(context, handler);
        ImageManager.getInstance().init(context, handler);
        ImageManager2.init(context);
        VideoManager.getInstance().init(context, handler);
        BaiduShortcut.getInstance().register(context, handler);
        ContactsHandler.getInstance().register(context, handler);
        SmsRequestHandler.getInstance().register(context, handler);
        ServiceHandler.getInstance().register(context, handler);
        WifiCommandHandler.getInstance().register(context, handler);

        // One NIO processor per core plus one, e.g. five on a four-core device.
        int processor = Runtime.getRuntime().availableProcessors() + 1;
        acceptor = new NioSocketAcceptor(processor);
        DefaultIoFilterChainBuilder chain = acceptor.getFilterChain();
        Charset.forName("UTF-8");
        MsgCodecFactory factory = new MsgCodecFactory((byte) 0);
        chain.addLast("CMsgDecoder", new ProtocolCodecFilter(factory));
        // getFilterChain returns the same builder, so the executor filter is appended after the
        // codec filter in one chain.
        DefaultIoFilterChainBuilder chain1 = acceptor.getFilterChain();
        ExecutorService eService1 = Executors.newFixedThreadPool(4);
        // Because the codec filter comes first, the pool threads receive decoded Packets, and
        // messageReceived runs on one of these four threads rather than on an I/O processor
        // thread.
        chain1.addLast("threadPool", new ExecutorFilter(eService1));
        acceptor.setHandler(handler);
        // Address reuse on both the acceptor and its session config lets the port be bound again
        // while sockets from an earlier run are still closing.
        acceptor.setReuseAddress(true);
        acceptor.getSessionConfig().setReuseAddress(true);
        acceptor.bind(new InetSocketAddress(ServerManager.bindAddress, port));
        return true;
    }

}
