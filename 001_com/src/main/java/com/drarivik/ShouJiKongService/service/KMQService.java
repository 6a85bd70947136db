/*
 * Hosts a KmqServer for the life of the service. onCreate creates and initialises it and registers
 * two handlers, under "cmd_service" and "file_service", and onBind hands clients the MQStartTask
 * binder. Both handlers only log what they receive. Command callbacks return null and state
 * callbacks return 0. File callbacks return the shared callbackResult field, so one call to
 * abortFileCallbacks changes the answer for both services at once.
 */
package com.drarivik.ShouJiKongService.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.drarivik.common.utils.LogUtils;
import com.norlelio.IkmqCallback;
import com.norlelio.KmqServer;

public class KMQService extends Service{
    private Context serviceContext = null;

    private KmqServer kmqServer = null;

    // 服务代理
    private MQStartTask binder = new MQStartTask(this);

    @Override
    public void onCreate() {
        super.onCreate();
        debug("[onCreate]");

        serviceContext = this;

        kmqServer = new KmqServer();
        kmqServer.Init();

        // Each handler keeps a reference to the service so it can read callbackResult when the
        // server calls back.
        kmqServer.AddCallback("cmd_service", new CmdServiceHandler(this));
        kmqServer.AddCallback("file_service", new FileServiceHandler(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        debug("[onDestroy]");
    }

    @Override
    public IBinder onBind(Intent intent) {
        debug("[onBind]");
        return binder;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        debug("[onUnbind]");
        return super.onUnbind(intent);
    }

    private void debug(String txt) {
        LogUtils.Logger.debug("KMQService", txt);
    }

    /**
     * Starts the service's KMQ server and its two services: Init (again, should the one in
     * onCreate have failed, e.g. with the port taken) and the "cmd_service" and "file_service"
     * handlers added to it. Before onCreate there is no server to start.
     */
    static void startServices(KMQService service) {
        if (service.kmqServer == null) {
            return;
        }
        int result = service.kmqServer.Init();
        service.debug("[startServices] Init => " + result);
        service.kmqServer.AddCallback("cmd_service", service.new CmdServiceHandler(service));
        service.kmqServer.AddCallback("file_service", service.new FileServiceHandler(service));
    }

    /**
     * Shared by both handlers and read on every file callback. It is 0 until abortFileCallbacks
     * runs, and nothing in this class sets it back to 0.
     */
    int callbackResult = 0;

    // 之后的文件回调都返回 1
    void abortFileCallbacks() {
        callbackResult = 1;
    }

    /**
     * Handler registered as "cmd_service". It logs commands and file events and hands back fixed
     * results, apart from the file result taken from the service.
     */
    class CmdServiceHandler implements IkmqCallback {
        final KMQService service;
        private CmdServiceHandler(KMQService service) {
            this.service = service;
        }

        @Override
        public int OnState(int state) {
            return 0;
        }

        @Override
        public String OnCmdCallback(String cmd) {
            debug("[cmd] onCmd => " + cmd);

            return null;
        }

        @Override
        public int OnFileCallback(String srcPath, String desPath, String filePath, int state, int offset) {
            debug("[cmd] onFile => dataType="+desPath+", filePath="+filePath+", size="+offset+"/"+state);

            return service.callbackResult;
        }
    }

    /**
     * Behaves the same as CmdServiceHandler but is registered as "file_service"; the two differ
     * only in their log prefix.
     */
    class FileServiceHandler implements IkmqCallback {
        final KMQService service;
        private FileServiceHandler(KMQService service) {
            this.service = service;
        }

        @Override
        public int OnState(int state) {
            return 0;
        }

        @Override
        public String OnCmdCallback(String cmd) {
            debug("[file] onCmd => " + cmd);

            return null;
        }

        @Override
        public int OnFileCallback(String srcPath, String desPath, String filePath, int state, int offset) {
            debug("[file] onFile => dataType="+desPath+", filePath="+filePath+", size="+offset+"/"+state);

            return service.callbackResult;
        }
    }
}
