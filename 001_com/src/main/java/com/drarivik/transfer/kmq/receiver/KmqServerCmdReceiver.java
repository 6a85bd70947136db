/*
 * Singleton broadcast receiver that handles four app actions: an incoming file-transfer request,
 * its cancellation, a client's waiting-to-send flag, and a PC transfer request. A request is taken
 * only while no earlier one is awaiting the user. It then records the sender and task id and shows
 * an accept dialog, or a notification when the app is in the background. A cancel clears the
 * waiting state and tells the UI and the notifier. Call register once before any broadcasts are
 * expected, and unregister with the same context.
 */
package com.drarivik.transfer.kmq.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.KmqServerCallback;
import com.drarivik.transfer.transfer.icon.ActivityStack;
import com.drarivik.transfer.kmq.server.IKmqServer;
import com.drarivik.transfer.transfer.connection.ServiceManager2;
import com.drarivik.transfer.transfer.notification.TransferNotifier;
import com.drarivik.transfer.transfer.prefs.TransferDevicePrefs;
import com.drarivik.transfer.transfer.mainactivities.ServerAcceptFilesDlgActivity;
import com.drarivik.transfer.transfer.transdata.sendrequest.TransferDataHelper;

public class KmqServerCmdReceiver extends BroadcastReceiver {

   /**
    * Sender of the request now being handled; while it is null, isSameAsRequestDevice accepts any
    * device.
    */
   private String mCurRequestDeviceIdentify;
   private String mCurTaskId;
   /**
    * True from when a request is taken until a cancel broadcast or a setWaitingUser(false) call;
    * while true, new transfer requests are dropped.
    */
   private Boolean mWaitingUser = false;
   /**
    * Cached server binder; the PC-request path asks ServiceManager2 again only while this is null.
    */
   IKmqServer kmqServerBinder = null;

   /**
    * Written from the ACTION_WAIT_SENDING_FILES_AS_CLIENT broadcast and read through
    * isWaitSendingFiles.
    */
   private boolean mWaitSendingFiles;

   private static KmqServerCmdReceiver sServerCmdReceiver;
   /**
    * Private so that getInstance is the only way to obtain the receiver.
    */
   private KmqServerCmdReceiver(){
           
       }
   /**
    * Synchronized so that two threads calling it first together still get one shared instance.
    */
   public static synchronized KmqServerCmdReceiver getInstance(){
       if (sServerCmdReceiver == null){
           sServerCmdReceiver = new KmqServerCmdReceiver();
       }
       
       return sServerCmdReceiver;
   }
   public void register(Context context){
       IntentFilter intentFilter = new IntentFilter();
       intentFilter.addAction("com.drarivik.transfer.ACTION_REQUEST_TRANSFER_FILES");
       intentFilter.addAction("com.drarivik.transfer.ACTION_CANCLE_REQUEST_TRANSFER_FILES");
       intentFilter.addAction("com.drarivik.transfer.ACTION_WAIT_SENDING_FILES_AS_CLIENT");
       intentFilter.addAction("com.drarivik.transfer.ACTION_PC_REQUEST_TRANSFER_FILES");
       // On API 33 and up the not-exported flag limits delivery to this app's own broadcasts.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
           context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
       } else {
           // The app's own signature permission keeps other apps' broadcasts out before API 33.
           context.registerReceiver(this, intentFilter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
       }
   }
   public void unregister(Context context){
       context.unregisterReceiver(this);
   }
   public boolean isWaitingUser() {
       synchronized (mWaitingUser) {
           return mWaitingUser;
       }
       
    }
    public void setWaitingUser(Boolean waitingUser) {
        synchronized (mWaitingUser) {
            this.mWaitingUser = waitingUser;
        }
        
    }

    public synchronized void setCurrentRequestDeviceIdentify(String deviceIdentify) {
            this.mCurRequestDeviceIdentify = deviceIdentify;
    }


    public synchronized void setCurrentTaskId(String taskId) {
        this.mCurTaskId = taskId;
}


   public boolean isWaitSendingFiles() {
       return mWaitSendingFiles;
   }


   public void setWaitSendingFiles(boolean mWaitSendingFiles) {
       this.mWaitSendingFiles = mWaitSendingFiles;
   }


    /**
     * A null argument yields false; otherwise the result is true when no sender is recorded or the
     * ids are equal. For example, with "X" recorded, "X" gives true and "Y" gives false.
     */
    public boolean isSameAsRequestDevice(String otherDeviceIdentify) {
        boolean isSame = false;
        if (otherDeviceIdentify != null) {
            synchronized (this) {
                if (mCurRequestDeviceIdentify == null || otherDeviceIdentify.equals(mCurRequestDeviceIdentify)) {
                    isSame = true;
                }
            }
        }
        
        return isSame ;
    }

    /**
     * An empty or null taskId is ignored. A first or changed id is stored and the server is
     * stopped; a repeated id leaves the server running. For example, with "A" stored, "B" stops
     * the server and "A" does not.
     */
    private void checkTaskId(String taskId) {
        if (!TextUtils.isEmpty(taskId)) {
            boolean needNotify = true;
            if (this.mCurTaskId == null) {
                this.mCurTaskId = taskId;
            } else if (!this.mCurTaskId.equals(taskId)) {
                this.mCurTaskId = taskId;
            } else {
                needNotify = false;
            }
            final boolean notify = needNotify;

            // Stop is issued in the callback and again on a non-null return value, in both cases
            // only when the task id changed.
            kmqServerBinder = ServiceManager2.getInstance().requestServer(new KmqServerCallback() {
                @Override
                public void onServerEvent(IKmqServer server) {
                    if (server != null && notify) {
                        try {
                            server.stop();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            if (kmqServerBinder != null && needNotify) {
                try {
                    kmqServerBinder.stop();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.drarivik.transfer.ACTION_REQUEST_TRANSFER_FILES".equals(action)) {
            Bundle extras = intent.getExtras();
            String name = extras.getString("devName");
            String identify = extras.getString("devIdentify");
            int version = extras.getInt("version");
            int numOfImage = extras.getInt("numOfImage");
            int numOfVideo = extras.getInt("numOfVideo");
            int numOfAudio = extras.getInt("numOfAudio");
            int numOfApp = extras.getInt("numOfApp");
            int numOfDocument = extras.getInt("numOfDocument");
            int numOfOther = extras.getInt("numOfOther");
            String thumbFile = extras.getString("thumbFile");
            // Only one request at a time gets through; while one is waiting, others are dropped
            // without a reply.
            if(!isWaitingUser())
            {
                setWaitingUser(true);
                TransferDevicePrefs.saveLastDeviceSend(identify, name);
                setCurrentRequestDeviceIdentify(extras.getString("devIdentify"));
                // Must run after the sender is recorded, since a new task id stops the server
                // before the dialog or notification appears.
                checkTaskId(extras.getString("taskId"));
    
                // When the app is in the foreground the dialog gets the full extras.
                // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
                // activity.
                if(!ActivityStack.getInstance().isInBackground())
                {
                    Intent serverIntent = new Intent(context, ServerAcceptFilesDlgActivity.class);
                    serverIntent.putExtras(extras);
                    serverIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(serverIntent);
                }
                else
                {
                    // Extras are kept on the application object so the accept flow can resume from
                    // the notification later.
                    KApplication.getInstance().setPendingAcceptFiles(extras);
                    
                    // show dialog in notification
                    TransferNotifier.sendServerAcceptFiles(context, name, identify, numOfImage, numOfVideo, numOfAudio, numOfApp, numOfDocument, numOfOther, thumbFile, version);
                }
            }
            
            
        } else if ("com.drarivik.transfer.ACTION_CANCLE_REQUEST_TRANSFER_FILES".equals(action)) {
            // A cancel with no pending request does nothing, so repeated cancels send only one UI
            // broadcast.
            if(isWaitingUser())
            {
                setWaitingUser(false);
                context.sendBroadcast(new Intent("com.drarivik.transfer.ACTION_CANCLE_REQUEST_TRANSFER_FILES_NOTIFY_UI"));
                TransferNotifier.sendCancelServerAcceptFiles(context);
            }
            
        }   else if ("com.drarivik.transfer.ACTION_WAIT_SENDING_FILES_AS_CLIENT".equals(action)) {
            // If the extra is missing, the flag resets to false.
            mWaitSendingFiles = intent.getBooleanExtra("extra_waiting_sending_files", false);
        } else if("com.drarivik.transfer.ACTION_PC_REQUEST_TRANSFER_FILES".equals(action)){
            Bundle extras = intent.getExtras();
            int version = extras.getInt("version");
            // The callback launches the receive activity when the server is delivered through it.
            if (kmqServerBinder == null) {
                kmqServerBinder = ServiceManager2.getInstance().requestServer(new KmqServerCallback() {
                    @Override
                    public void onServerEvent(IKmqServer server) {
                        TransferDataHelper.getInstance().launchReceiveActivity(server, version);
                    }
                });
            }
            // With a cached or directly returned binder, the receive activity starts at once.
            if (kmqServerBinder != null){
                TransferDataHelper.getInstance().launchReceiveActivity(kmqServerBinder, version);
            }
        }
    }
    
    /**
     * Sends the broadcast that this receiver's ACTION_WAIT_SENDING_FILES_AS_CLIENT branch uses to
     * update mWaitSendingFiles.
     */
    public static void broadcastWaitSendingFilseAsClient(Context context, boolean waitingSendingFiles){
        Intent intent = new Intent("com.drarivik.transfer.ACTION_WAIT_SENDING_FILES_AS_CLIENT");
        intent.putExtra("extra_waiting_sending_files", waitingSendingFiles);
        context.sendBroadcast(intent);
    }

}
