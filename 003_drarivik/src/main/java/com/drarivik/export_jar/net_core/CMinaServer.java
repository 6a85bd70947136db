/*
 * Starts and stops the phone-side TCP server built on Apache MINA. startServer creates one
 * CMsgHandler, registers it with the feature managers and builds an NIO acceptor. The acceptor
 * decodes frames with CMsgCodecFactory and passes them through a four-thread pool to the handler;
 * it then binds the port and reloads the app info cache. closeServer unbinds and disposes the
 * acceptor, shuts the pool down, saves the cache, and resets, releases or unregisters the
 * managers. The acceptor, port, pool and handler fields are shared between the two calls.
 */
package com.drarivik.export_jar.net_core;

import android.content.Context;

import com.drarivik.export_jar.app.AppInfoCache;
import com.drarivik.export_jar.main.CMicroService;
import com.drarivik.export_jar.manager.AudioManager;
import com.drarivik.export_jar.manager.CAppManager;
import com.drarivik.export_jar.manager.DeviceInfoCommandHandler;
import com.drarivik.export_jar.manager.ImageManager;
import com.drarivik.export_jar.manager.SmsCommandHandler;
import com.drarivik.export_jar.manager.SyncManager;
import com.drarivik.export_jar.manager.VideoManager;
import com.drarivik.export_jar.manager.WifiCommandHandler;
import com.drarivik.export_jar.contact.ContactManager;
import com.drarivik.export_jar.shortcut.ShortcutManager;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class CMinaServer {

    /**
     * Null before startServer and after closeServer. closeServer checks it to decide whether there
     * is anything to unbind.
     */
    private NioSocketAcceptor mAcceptor = null;
    private int mListenPort = 0;
    private ExecutorService mThreadPool = null;
    /**
     * One handler instance is shared by every manager and the acceptor. closeServer hands it back
     * to AudioManager and SyncManager to unregister.
     */
    private CMsgHandler msgHandler;

    public void closeServer(Context context) {

        Logger.log("PCServiceJar", "CminaServer closeServer() begin ver = "
                + CMicroService.getJarVerCode());

        if (mAcceptor != null) {

            Logger.log("PCServiceJar",
                    "CminaServer closeServer() mAcceptor unbind() begin ver = "
                            + CMicroService.getJarVerCode());
            // Unbinds the same port startServer bound, then disposes of the acceptor and drops it,
            // so a later startServer builds a fresh one.
            mAcceptor.unbind(new InetSocketAddress(mListenPort));
            Logger.log("PCServiceJar",
                    "CminaServer closeServer() mAcceptor unbind() end ver = "
                            + CMicroService.getJarVerCode());

            mAcceptor.dispose();
            Logger.log(
                    "PCServiceJar",
                    "CminaServer closeServer() mAcceptor unbind() dispose end ver = "
                            + CMicroService.getJarVerCode());

            mAcceptor = null;

            // The pool is shut down only when an acceptor existed. shutdown lets queued tasks
            // finish but accepts no new ones.
            if (mThreadPool != null) {
                mThreadPool.shutdown();
                mThreadPool = null;
            }

        } else {
            Logger.log("PCServiceJar",
                    "CminaServer closeServer() mAcceptor == null ver = "
                            + CMicroService.getJarVerCode());
        }

        // Without a context, the cache save and all manager cleanup are skipped, and only the
        // network teardown above has run.
        if (null == context) {
            Logger.log("PCServiceJar",
                    "CminaServer closeServer() null == context ver = "
                            + CMicroService.getJarVerCode());
        } else {
            if (null != context) {
                Logger.log("PCServiceJar",
                        "CminaServer closeServer() save cache begin ver = "
                                + CMicroService.getJarVerCode());

                try {
                    AppInfoCache.getInstance().saveCache(context);
                } catch (Exception e) {
                    Logger.logException("PCServiceJar", e);
                }

                Logger.log("PCServiceJar",
                        "CminaServer closeServer() save cache end ver = "
                                + CMicroService.getJarVerCode());
            }

            DeviceInfoCommandHandler.getInstance().reset();
            CAppManager.getInstance().reset();
            ImageManager.getInstance().destroy2();
            SmsCommandHandler.getInstance();
            WifiCommandHandler.getInstance().release();
            ContactManager.getInstance();
            ShortcutManager.getInstance();
            VideoManager.getInstance().release();
            AudioManager.getInstance().unregister(msgHandler);
            AudioManager.reset();
            SyncManager.getInstance().unregister(msgHandler);
            SyncManager.getInstance().noop();
        }
    }

    /**
     * Returns false for a null context without touching any field. Otherwise it returns true, or
     * it throws the IOException from bind after every manager has already been registered.
     */
    public boolean startServer(Context context, int port) throws java.io.IOException {
        boolean retVal = true;
        if (null == context) {
            retVal = false;
        } else {
            mListenPort = port;
            // 注册手机端功能模块和协议通讯之间的回调函数
            msgHandler = new CMsgHandler(context);

            DeviceInfoCommandHandler.getInstance().register(context, msgHandler);
            CAppManager.getInstance().register(context, msgHandler);
            ImageManager.getInstance().registerCallbacks(context, msgHandler);
            SmsCommandHandler.getInstance().register(context, msgHandler);
            WifiCommandHandler.getInstance().register(context, msgHandler);
            ContactManager.getInstance().register(context, msgHandler);
            ShortcutManager.getInstance().register(context, msgHandler);
            VideoManager.getInstance().init(context, msgHandler);
            AudioManager.getInstance().register(context, msgHandler);
            SyncManager.getInstance().register(context, msgHandler);

            // create mina socket acceptor
            int numberOfCPUs = Runtime.getRuntime().availableProcessors();
            // Creates one I/O processor per CPU plus one; for example, four cores give five
            // processors.
            mAcceptor = new NioSocketAcceptor(numberOfCPUs + 1);

            // set the connetor filters
            mAcceptor
                    .getFilterChain()
                    .addLast(
                            "CMsgDecoder",
                            new ProtocolCodecFilter(
                                    new CMsgCodecFactory(Charset
                                            .forName("UTF-8"))));
            // The decoder filter comes first, so the executor filter receives whole decoded
            // messages. The handler then runs on one of these four threads rather than on the I/O
            // threads.
            mThreadPool = Executors.newFixedThreadPool(4);
            mAcceptor.getFilterChain().addLast("threadPool",
                    new ExecutorFilter(mThreadPool));

            // the message handler
            mAcceptor.setHandler(msgHandler);

            // Reuse-address is set on both the acceptor and the session config, so the port can be
            // bound again soon after a previous close.
            mAcceptor.setReuseAddress(true);
            mAcceptor.getSessionConfig().setReuseAddress(true);
            // bind to listen port
            mAcceptor.bind(new InetSocketAddress(mListenPort));
            // Runs only after bind succeeds. If bind throws, the cache is not reloaded.
            AppInfoCache.getInstance().reloadCache(context);
        }

        return retVal;

    }

}
