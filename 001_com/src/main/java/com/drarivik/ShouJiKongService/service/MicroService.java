/*
 * Keeps the app's servers and broadcast receivers running as a foreground service. onCreate posts
 * the ongoing notification, builds the server manager and registers the heartbeat, session, USB
 * media, USB, app and power receivers, adding itself and the MediaDeleter instance as observers
 * where shown; onDestroy undoes each of these. The first onStart starts the new and old servers
 * once. The first onSuccess registers the phone state and SMS receivers, and onFailure or
 * onProgress clears both recycle bins on a background thread.
 */
package com.drarivik.ShouJiKongService.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.broadcast.BAppChangedReceiver;
import com.drarivik.ShouJiKongService.broadcast.BHeartbeatReceiver;
import com.drarivik.ShouJiKongService.broadcast.BPhoneStateReceiver;
import com.drarivik.ShouJiKongService.broadcast.BPowerChangedReceiver;
import com.drarivik.ShouJiKongService.broadcast.BSessionChangedReceiver;
import com.drarivik.ShouJiKongService.broadcast.BSmsReceiver;
import com.drarivik.ShouJiKongService.broadcast.BUSBChangedReceiver;
import com.drarivik.ShouJiKongService.callback.ProgressListener;
import com.drarivik.ShouJiKongService.callback.StatusListener;
import com.drarivik.ShouJiKongService.callback.UpdateListener;
import com.drarivik.ShouJiKongService.core.media.MediaDeleter;
import com.drarivik.ShouJiKongService.core.media.RecycleBin;
import com.drarivik.ShouJiKongService.core.media.RecycleBinManager;
import com.drarivik.ShouJiKongService.server.ServerManager;
import com.drarivik.ShouJiKongService.server.v1.USBShareReveiver;
import com.drarivik.ShouJiKongService.ui.WelcomeActivity;
import com.drarivik.common.kinfoc.InfocHelper;
import com.drarivik.common.utils.LogUtils;

public class MicroService extends Service implements StatusListener,
        ProgressListener, UpdateListener {

    public static final String TAG = MicroService.class.getSimpleName();

    /**
     * Created in onCreate and used by the first onStart; the Service lifecycle runs onCreate
     * before onStart, so it is set by then.
     */
    private ServerManager localServer = null;
    /**
     * Set once the first onStart begins starting servers and never cleared, so later start
     * requests do not start them again.
     */
    private boolean serverStarted = false;
    /**
     * True between onSuccess and onFailure; it keeps the phone state and SMS receivers from being
     * registered or unregistered twice.
     */
    private boolean clientConnected = false;

    private Thread recycleThread = null;

    /**
     * Returning null means bind requests get no interface, so the service can only be started, not
     * used through binding.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return (null);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        LogUtils.Logger.debug(TAG, "[onCreate]");

        setForeground(true);

        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.icon_micro,
                "Micro service is running", when);
        Intent intent = new Intent(this, WelcomeActivity.class);
        // The pending intent opens the welcome screen when the notification is tapped;
        // FLAG_IMMUTABLE keeps its intent from being filled in by whoever sends it.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notification.setLatestEventInfo(this, "Micro Service",
                "Micro service is running！", pIntent);
        startForeground(1, notification);

        localServer = new ServerManager(this);

        BHeartbeatReceiver.register(this);
        BHeartbeatReceiver.addObserver(this);
        // MediaDeleter's single instance is added next to this service, so heartbeat events also
        // reach it; onDestroy removes the same instance.
        BHeartbeatReceiver.addObserver(MediaDeleter.getInstance());

        BSessionChangedReceiver.register(this);
        BSessionChangedReceiver.addObserver(this);

		USBShareReveiver.registerMediaReceiver(this);

        /*
         * USB Start 
         */
        BUSBChangedReceiver.register(this);
        BUSBChangedReceiver.addObserver(this);
        BUSBChangedReceiver.addObserver(MediaDeleter.getInstance());
        /*
         * USB End
         */

        BAppChangedReceiver.register(this);

        BPowerChangedReceiver.register(this);

        //recycle bin dir
        RecycleBinManager.getInstance();
        RecycleBinManager.ensureRecycleBinDir();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        LogUtils.Logger.debug(TAG, "[onDestroy]");

        stopForeground(true);

        // Calling onFailure here runs the disconnect path if a client is still connected,
        // unregistering the phone state and SMS receivers and starting a last recycle-bin cleanup;
        // with no client connected it only logs.
        onFailure();

        // Every receiver and observer added in onCreate is removed here, in the same order.
        BHeartbeatReceiver.unregister(this);
        BHeartbeatReceiver.removeObserver(this);
        BHeartbeatReceiver.removeObserver(MediaDeleter.getInstance());

        BSessionChangedReceiver.unregister(this);
        BSessionChangedReceiver.removeObserver(this);

        /*
         * USB Start
         */
		USBShareReveiver.unregisterMediaReceiver(this);
		BUSBChangedReceiver.unregister(this);
		BUSBChangedReceiver.removeObserver(this);
		BUSBChangedReceiver.removeObserver(MediaDeleter.getInstance());
		/*
		 * USB End
		 */
		BAppChangedReceiver.unregister(this);

		BPowerChangedReceiver.unregister(this);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);

        LogUtils.Logger.debug(TAG, "[onStart]");

        InfocHelper.reportActive();

        try {
            // The flag is set before the calls, so if startNewServer throws, startOldServer is
            // skipped and neither is tried on later start requests; the exception is only logged.
            if (false == serverStarted) {
                serverStarted = true;

                LogUtils.Logger.debug(TAG, "[onStart] startNewServer");
                localServer.startNewServer();

                LogUtils.Logger.debug(TAG, "[onStart] startOldServer");
                localServer.startOldServer();
            }

        } catch (Exception e) {
            LogUtils.Logger.debug(TAG, "[onStart] error=" + e.getMessage());
        }
    }

    /**
     * On the first client connection, registers the phone state and SMS receivers.
     */
    @Override
    public final void onSuccess()
    {
        LogUtils.Logger.debug(TAG, "[onClientConnect]");

        try {
            // Repeated connect callbacks register nothing more until onFailure clears the flag; an
            // exception during registration is swallowed and leaves the flag set.
            if (false == clientConnected) {
                clientConnected = true;
                BPhoneStateReceiver.register(this);
                BSmsReceiver.register(this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onFailure()
    {
        LogUtils.Logger.debug(TAG, "[onClientDisconnect]");

        try {
            // Only a connected state runs the disconnect work: the recycle cleanup starts first,
            // then the SMS and phone state receivers are unregistered in reverse order of
            // registration.
            if (true == clientConnected) {
                clientConnected = false;
                startRecycleThread();
                BSmsReceiver.unregister(this);
                BPhoneStateReceiver.unregister(this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onStart2()
    {
        LogUtils.Logger.info(TAG, "[onSessionCreate]");
    }

    @Override
    public final void onStop()
    {
        LogUtils.Logger.info(TAG, "[onSessionClose]");
    }

    @Override
    public final void onProgress()
    {
        // Starts the same cleanup as a disconnect but leaves the connection flag and the phone and
        // SMS receivers untouched.
        LogUtils.Logger.info(TAG, "[onUSBDisconnect]");

        startRecycleThread();
    }

    private void startRecycleThread()
    {
        try {
            // A new thread starts only if none was made yet or the last one has finished, so
            // overlapping triggers do not run two cleanups at once.
            if (null == recycleThread || !recycleThread.isAlive()) {
                recycleThread = new Thread(new Runnable() {

                    @Override
                    public final void run()
                    {
                        LogUtils.Logger.info(TAG, "[dataRecover] >>>>> clean recycle bin files");

                        try {
                            // The two recycle bins are cleared in turn; if the first throws, the
                            // second is skipped and the error is dropped.
                            RecycleBin.getInstance().clearRecycleBin();
                            RecycleBinManager.getInstance().clearRecycleBin();
                        } catch (Exception e) {
                        }
                    }
                });
                recycleThread.start();
            }
        } catch (Exception e) {
            LogUtils.Logger.debug(TAG, "error=" + e.getMessage());
        }
    }
}
