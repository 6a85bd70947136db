/*
 * Answers backup and restore requests that arrive on a MINA session as JSON command packages,
 * using one shared ReplyHandler instance. register stores the Context and registers this handler
 * on a CMsgHandler for every code in commandCodes; unregister clears the Context and removes those
 * callbacks, so register must come first for the handlers that pass the context to BackupManager.
 * getReply2 switches on the command code and hands the request to a per-command method, which
 * reads the action field, calls BackupManager and stores its string result as the reply's string
 * data. JSON parse failures are logged and leave that data null.
 */
package com.drarivik.export_jar.manager;

import android.content.Context;

import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.dsm.backup.BackupManager;
import com.drarivik.export_jar.dsm.backup.bean.RevertAttrs;
import com.drarivik.export_jar.net_core.CMsgHandler;
import com.drarivik.export_jar.net_core.CMsgPackage;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与'同步网页版'模块进行交互/监听的manager.
 */
public final class SyncManager implements ReplyHandler {
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String MODEL_NAME = "CSyncManager";
    
    /**
     * Eagerly created singleton; the context field it holds is shared by every caller of
     * getInstance.
     */
    private static final SyncManager INSTANCE = new SyncManager();
    
    /**
     * Set by register and reset to null by unregister; it is read by the handlers that pass a
     * Context to BackupManager, namely info gathering, backup deploy, revert deploy and revert
     * preparing.
     */
    private Context context = null;

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    /**
     * 1、拿到数据后解析json 2、设置好reply包
     */
    private CMsgPackage replyBackupDeploy(final CMsgPackage originalMsg) {
        CMsgPackage resultMsg = createReply(originalMsg);
        String resultData = null;
        JSONObject jsObj = originalMsg.getJsonData();
        // Here action must be a string; a missing or null action, or a JSONException, leaves
        // resultData null, so the reply carries null string data.
        if (jsObj != null && !jsObj.isNull("action")) {
            try {
                String action = jsObj.getString("action");
                // Passes the Context saved by register, which is null after unregister.
                resultData = BackupManager.getInstance().backup(action, context);
            } catch (JSONException e) {
                Logger.error(MODEL_NAME, "[replyBackupDeploy] ERROR=" + e.getMessage());
            }
        }
        resultMsg.setStringData(resultData);
        return resultMsg;
    }

    /**
     * Same shape as replyBackupDeploy, but it asks BackupManager for the progress of the given
     * action and needs no Context.
     */
    private static CMsgPackage replyBackupGetProgress(final CMsgPackage originalMsg) {
        CMsgPackage recvCMsgPackage = createReply(originalMsg);
        String resultData = null;
        JSONObject jsObj = originalMsg.getJsonData();
        if (jsObj != null && !jsObj.isNull("action")) {
            try {
                String action = jsObj.getString("action");
                resultData = BackupManager.getInstance().getProgress(action);
            } catch (JSONException e) {
                Logger.error(MODEL_NAME, "[replyBackupGetProgress] ERROR=" + e.getMessage());
            }
        }
        recvCMsgPackage.setStringData(resultData);
        return recvCMsgPackage;
    }

    public static void noop() {
    }

    private static CMsgPackage replyBackupCancel(final CMsgPackage originalMsg) {
        CMsgPackage recvCMsgPackage = createReply(originalMsg);
        String resultData = null;
        JSONObject jsObj = originalMsg.getJsonData();
        if (jsObj != null && !jsObj.isNull("action")) {
            try {
                // Here action must be a JSON array; a plain string makes getJSONArray throw, and
                // that is logged. For ["a","b"] the list [a, b] is passed to cancel, while an
                // empty array skips the call and the reply data stays null.
                final JSONArray actions = jsObj.getJSONArray("action");
                if (actions != null && actions.length() > 0) {
                    final List<String> sources = new ArrayList<String>();
                    for (int index = 0; index < actions.length(); index++) {
                        sources.add(actions.getString(index));
                    }
                    resultData = BackupManager.getInstance().cancel(sources);
                }
            } catch (JSONException e) {
                Logger.error(MODEL_NAME, "[replyBackupCancel] ERROR=" + e.getMessage());
            }
        }
        recvCMsgPackage.setStringData(resultData);
        return recvCMsgPackage;
    }

    private CMsgPackage replyRevertDeploy(final CMsgPackage originalMsg) {
        final CMsgPackage recvCMsgPackage = createReply(originalMsg);
        String resultData = null;
        final JSONObject jsObj = originalMsg.getJsonData();
        if (jsObj != null && !jsObj.isNull("action")) {
            try {
                final String action = jsObj.getString("action");
                // crc is required alongside action: getString throws when it is absent, so the
                // restore is skipped and the reply data stays null.
                final String crc = jsObj.getString("crc");
                final RevertAttrs attrs = new RevertAttrs(action, crc);
                resultData = BackupManager.getInstance().restore(attrs, context);
            } catch (JSONException e) {
                Logger.error(MODEL_NAME, "[replyRevertDeploy] ERROR=" + e.getMessage());
            }
        }
        recvCMsgPackage.setStringData(resultData);
        return recvCMsgPackage;
    }

    private CMsgPackage replyRevertPreparing(final CMsgPackage originalMsg) {
        CMsgPackage recvCMsgPackage = createReply(originalMsg);
        String resultData = null;
        JSONObject jsObj = originalMsg.getJsonData();
        if (jsObj != null && !jsObj.isNull("action")) {
            try {
                // Collects the array elements in order as file names and hands the list to prepare
                // together with the Context; an empty array skips prepare entirely.
                final JSONArray actions = jsObj.getJSONArray("action");
                if (actions != null && actions.length() > 0) {
                    final List<String> files = new ArrayList<String>();
                    for (int index = 0; index < actions.length(); index++) {
                        files.add(actions.getString(index));
                    }
                    resultData = BackupManager.getInstance().prepare(files, context);
                }
            } catch (JSONException e) {
                Logger.error(MODEL_NAME, "[replyRevertPreparing] ERROR=" + e.getMessage());
            }
        }
        recvCMsgPackage.setStringData(resultData);
        return recvCMsgPackage;
    }

    /**
     * Revert progress uses queryProgress rather than getProgress, keyed by the action string.
     */
    private static CMsgPackage replyRevertGetProgress(final CMsgPackage originalMsg) {
        CMsgPackage recvCMsgPackage = createReply(originalMsg);
        String resultData = null;
        JSONObject jsObj = originalMsg.getJsonData();
        if (jsObj != null && !jsObj.isNull("action")) {
            try {
                String action = jsObj.getString("action");
                resultData = BackupManager.getInstance().queryProgress(action);
            } catch (JSONException e) {
                Logger.error(MODEL_NAME, "[replyRevertGetProgress] ERROR=" + e.getMessage());
            }
        }
        recvCMsgPackage.setStringData(resultData);
        return recvCMsgPackage;
    }

    private static CMsgPackage replyRevertCancel(final CMsgPackage originalMsg) {
        CMsgPackage recvCMsgPackage = createReply(originalMsg);
        String resultData = null;
        JSONObject jsObj = originalMsg.getJsonData();
        if (jsObj != null && !jsObj.isNull("action")) {
            try {
                final JSONArray actions = jsObj.getJSONArray("action");
                if (actions != null && actions.length() > 0) {
                    final List<String> files = new ArrayList<String>();
                    for (int index = 0; index < actions.length(); index++) {
                        files.add(actions.getString(index));
                    }
                    // Revert cancel calls the same BackupManager.cancel as backup cancel; only the
                    // command code tells the two apart.
                    resultData = BackupManager.getInstance().cancel(files);
                }
            } catch (JSONException e) {
                Logger.error(MODEL_NAME, "[replyRevertCancel] ERROR=" + e.getMessage());
            }
        }
        recvCMsgPackage.setStringData(resultData);
        return recvCMsgPackage;
    }

    private static CMsgPackage createReply(final CMsgPackage originalMsg) {
        CMsgPackage recvCMsgPackage = new CMsgPackage();
        recvCMsgPackage.setMsgHeadCmd(originalMsg.getMsgHeadCmd());
        recvCMsgPackage.setMsgHeadSeq(originalMsg.getMsgHeadSeq());
        recvCMsgPackage.setMsgHeadVer(originalMsg.getMsgHeadVer());
        return originalMsg;
    }

    /**
     * Returns null when recvMsg is null or when cmd matches no case, since there is no default
     * branch; each code in commandCodes has a case here.
     */
    @Override
    public final CMsgPackage getReply2(final short cmd, final IoSession session, final CMsgPackage recvMsg) {
        CMsgPackage recvCMsgPackage = null;
        String resultData = null;
        if (recvMsg == null) {
            Logger.info(MODEL_NAME, "getReply() recvMsg == null");
        } else {
            switch (cmd) {
                // Info gathering reads no request fields and uses only the registered Context.
                case CMsgPackage.CMD_BACKUP_GET_INFO:
                    Logger.info(MODEL_NAME, "[getReply] cmd => CMD_BACKUP_GET_INFO");
                    recvCMsgPackage = createReply(recvMsg);
                    resultData = BackupManager.getInstance().gatherInfo(context);
                    recvCMsgPackage.setStringData(resultData);
                    break;
                case CMsgPackage.CMD_BACKUP_DEPLOY:
                    Logger.info(MODEL_NAME, "[getReply] cmd => CMD_BACKUP_DEPLOY");
                    recvCMsgPackage = replyBackupDeploy(recvMsg);
                    break;
                case CMsgPackage.CMD_BACKUP_GET_PROGRESS:
                    Logger.info(MODEL_NAME, "[getReply] cmd => CMD_BACKUP_GET_PROGRESS");
                    recvCMsgPackage = replyBackupGetProgress(recvMsg);
                    break;
                case CMsgPackage.CMD_BACKUP_CANCEL:
                    Logger.info(MODEL_NAME, "[getReply] cmd => CMD_BACKUP_CANCEL");
                    recvCMsgPackage = replyBackupCancel(recvMsg);
                    break;
                case CMsgPackage.CMD_REVERT_DEPLOY:
                    Logger.info(MODEL_NAME, "[getReply] cmd => CMD_REVERT_DEPLOY");
                    recvCMsgPackage = replyRevertDeploy(recvMsg);
                    break;
                case CMsgPackage.CMD_REVERT_PREPARING:
                    Logger.info(MODEL_NAME, "[getReply] cmd => CMD_REVERT_PREPARING");
                    recvCMsgPackage = replyRevertPreparing(recvMsg);
                    break;
                case CMsgPackage.CMD_REVERT_GET_PROGRESS:
                    Logger.info(MODEL_NAME, "[getReply] cmd => CMD_REVERT_GET_PROGRESS");
                    recvCMsgPackage = replyRevertGetProgress(recvMsg);
                    break;
                case CMsgPackage.CMD_REVERT_CANCEL:
                    Logger.info(MODEL_NAME, "[getReply] cmd => CMD_REVERT_CANCEL");
                    recvCMsgPackage = replyRevertCancel(recvMsg);
                    break;
                case CMsgPackage.CMD_IN_PROGRESS_ACTION:
                    Logger.info(MODEL_NAME, "[getReply] cmd => CMD_IN_PROGRESS_ACTION");
                    recvCMsgPackage = createReply(recvMsg);
                    // trigger is read with optString, so a missing trigger yields an empty string
                    // rather than an exception; only a null JSON body leaves the reply data null.
                    final JSONObject jsonObj = recvMsg.getJsonData();
                    if (jsonObj != null) {
                        resultData = BackupManager.getInstance().buildTriggerJson(jsonObj.optString("trigger"));
                    }
                    recvCMsgPackage.setStringData(resultData);
                    break;
            }
        }
        return recvCMsgPackage;
    }

    /**
     * Does nothing if either argument is null, which leaves context and the registrations
     * unchanged.
     */
    public final void register(final Context context, final CMsgHandler cMsgHandler) {
        if (context == null || cMsgHandler == null) {
            return;
        }
        this.context = context;
        for (final short cmd : commandCodes) {
            cMsgHandler.registerJsonCmdCallback(cmd, this);
        }
    }

    /**
     * Clears context before removing the callbacks; the codes come from the same commandCodes
     * array that register uses, so the two stay symmetric.
     */
    public final void unregister(final CMsgHandler cMsgHandler) {
        if (cMsgHandler == null) {
            return;
        }
        this.context = null;
        for (final short cmd : commandCodes) {
            cMsgHandler.unregisterJsonCmdCallback(cmd);
        }
    }

    /**
     * Nine codes, one for each case in getReply2; a new command needs both an entry here and a
     * case there, or it will not be routed or answered.
     */
    private static final short[] commandCodes = { CMsgPackage.CMD_BACKUP_GET_INFO,
            CMsgPackage.CMD_BACKUP_DEPLOY, CMsgPackage.CMD_BACKUP_GET_PROGRESS,
            CMsgPackage.CMD_BACKUP_CANCEL, CMsgPackage.CMD_REVERT_DEPLOY,
            CMsgPackage.CMD_REVERT_GET_PROGRESS, CMsgPackage.CMD_REVERT_CANCEL,
            CMsgPackage.CMD_REVERT_PREPARING, CMsgPackage.CMD_IN_PROGRESS_ACTION, };
}
