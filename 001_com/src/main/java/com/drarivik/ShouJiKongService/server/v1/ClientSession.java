/*
 * Serves one client connection for a single request. handle first runs a login handshake: it reads
 * a 32-byte header plus an optional body into a SocketPack and answers with the LoginVerifier's
 * reply. Only if the shared verifier then reports success does it read one more packet and route
 * it by function code to a module handler. receivePack is the framing reader for both steps; the
 * socket sits in a field that close() nulls, and the running flag changes only through stop().
 */
package com.drarivik.ShouJiKongService.server.v1;

import android.content.Context;

import com.drarivik.ShouJiKongService.core.media.FileAdapter;
import com.drarivik.ShouJiKongService.core.media.FileTransfer;
import com.drarivik.ShouJiKongService.server.v1.stub.AppCommandHandler;
import com.drarivik.ShouJiKongService.server.v1.stub.CFtp;
import com.drarivik.ShouJiKongService.server.v1.stub.CommonShunt;
import com.drarivik.ShouJiKongService.server.v1.stub.backup.BackupDispatcher;
import com.drarivik.ShouJiKongService.server.v1.stub.backup.MediaShunt;
import com.drarivik.ShouJiKongService.server.v1.stub.contacts.ContactDispatcher;
import com.drarivik.ShouJiKongService.server.v1.stub.file.FileStub;
import com.drarivik.ShouJiKongService.server.v1.stub.hardware.HardwareHandler;
import com.drarivik.ShouJiKongService.server.v1.stub.d.PhoneInfoDispatcher;
import com.drarivik.ShouJiKongService.server.v1.stub.e.SmsDispatcher;
import com.drarivik.common.utils.LogUtils;

import java.io.IOException;
import java.net.Socket;

import org.json.JSONObject;

public class ClientSession
{
    private static final String TAG = ClientSession.class.getSimpleName();
    private Socket socket;
    /**
     * Starts true and only stop() clears it; ClientHandler closes the socket in its cleanup only
     * while it is still true.
     */
    private boolean running;

    public ClientSession(Socket socket) {
        this.socket = null;

        this.running = true;
        this.socket = socket;
    }

    /**
     * Acts at most once: after the first call the socket field is null, so later calls do nothing.
     * A close failure is swallowed, and the field is nulled in every case.
     */
    public final void close() {
        try {
            if ((this.socket != null) && (!this.socket.isClosed())) {
                this.socket.close();
                this.socket = null;
            }
        } catch (IOException e) {
        }
        finally {
            this.socket = null;
        }
    }

    /**
     * Returns after the first dispatched packet; closing is left to the caller unless the
     * handshake failed.
     */
    public final void handle(Context context) {
        if (!handshake()) {
            close();
            LogUtils.Logger.debug(TAG, "[WaitSvr] WaitShake failed ... close connection");
            return;
        }
        LogUtils.Logger.debug(TAG, "[WaitSvr] WaitShake ok");

        dispatch(this.socket, context);
    }

    /**
     * Sends the reply header, plus a body only when its length word is above zero, then returns
     * whether the shared LoginVerifier accepted the login packet; any IOException yields false.
     */
    private boolean handshake()
    {
        boolean retVal = false;
        SocketPack recvPack = new SocketPack();
        try
        {
            if (!receivePack(this.socket, recvPack))
            {
                this.socket.close();
            }

            // The verifier builds the reply and sets its verified flag as a side effect;
            // isVerified below reads that flag.
            SocketPack sendPack = LoginVerifier.getInstance().verify(recvPack);

            int iCount1 = com.drarivik.common.utils.SocketUtils.writeToSocket(this.socket, sendPack.getHeader(), SocketPack.getHeaderSize());
            boolean bRet = true;
            // A short write of the 32-byte header skips the body and closes the socket.
            if (SocketPack.getHeaderSize() != iCount1)
            {
                bRet = false;
            } else {
                // Word4 holds the body length; the login replies built by LoginVerifier leave it
                // at 0, so only the header goes out for them.
                int iBodySize = sendPack.getWord4();
                if (iBodySize > 0) {
                    int iCount2 = com.drarivik.common.utils.SocketUtils.writeToSocket(this.socket, sendPack.getBody(), iBodySize);
                    if (sendPack.getWord4() != iCount2)
                    {
                        bRet = false;
                    }
                }
            }

            if (!bRet)
            {
                this.socket.close();
            }

            retVal = LoginVerifier.getInstance().isVerified();
        }
        catch (IOException ioException) {
        }
        return retVal;
    }

    /**
     * Reads one frame: exactly 32 header bytes, then, if the little-endian int at offset 16 is
     * positive, a body of that many bytes. Returns false when the header read is short or fails,
     * or when the body read returns -1. A body read that returns a non-negative count below the
     * requested size still counts as success.
     */
    private static boolean receivePack(Socket socket, SocketPack byPack) throws IOException {
        boolean bRet = false;

        SocketPack.getHeaderSize();
        int iCount = com.drarivik.common.utils.SocketUtils.readFromSocket(socket, byPack.getHeader(), 32);

        if (iCount == 32 && -1 != iCount) {
            int iBodySize = byPack.getWord4();
            if (iBodySize > 0) {
                byPack.allocateBody(iBodySize);
                iCount = com.drarivik.common.utils.SocketUtils.readFromSocket(socket, byPack.getBody(), iBodySize);
                if (-1 == iCount) {
                    return bRet;
                }

            }

            bRet = true;

        }

        return bRet;
    }

    /**
     * Reads one packet and picks a handler from the function code in word2. The result is the
     * handler's boolean, or false for module branches that set none, for unknown modules, and when
     * an exception is caught.
     */
    private boolean dispatch(Socket socket, Context context) {
        boolean bRet = false;
        try {
            SocketPack byPack = new SocketPack();
            boolean ret = receivePack(socket, byPack);
            if (!ret) {
                LogUtils.Logger.debug(TAG, "[SocketServer] skip accept for bRet=" + ret);
            } else {
                int nFunCode = byPack.getWord2();
                // the upper bits of the function code select the module
                int module = nFunCode & 0xFFFFF000;
                LogUtils.Logger.debug(TAG, "[SocketServer] nFunCode=" + nFunCode + ", module=" + module);
                // For example, code 20486 masks to 20480 and goes to the FILE branch and then to
                // the FILE_UPLOAD case; code 100 masks to 0 and goes to COMMON.
                switch (module) {
                    case 0:
                        LogUtils.Logger.debug(TAG, "[SocketServer] cmd => COMMON ");
                        bRet = CommonShunt.dispatch(socket, nFunCode, byPack, context);
                        break;
                    case 4096:
                        LogUtils.Logger.debug(TAG, "[SocketServer] cmd => CONTACT");
                        bRet = ContactDispatcher.dispatch(socket, nFunCode, context);
                        break;
                    case 8192:
                        LogUtils.Logger.debug(TAG, "[SocketServer] cmd => SMS");
                        bRet = SmsDispatcher.dispatch(socket, nFunCode, context);
                        break;
                    case 12288:
                        LogUtils.Logger.debug(TAG, "[SocketServer] cmd => APP");
                        // The APP handler is the only one that is given this session object.
                        bRet = AppCommandHandler.handleCommand(this, socket, nFunCode, byPack, context);
                        break;
                    case 16384:
                        LogUtils.Logger.debug(TAG, "[SocketServer] cmd => PHONE ");
                        bRet = PhoneInfoDispatcher.dispatch(socket, nFunCode, context);
                        break;
                    case 20480:
                        LogUtils.Logger.debug(TAG, "[SocketServer] cmd => FILE ");
                        switch (nFunCode) {
                            case 20481:
                                LogUtils.Logger.debug("CFileShunt", "code => FILE_RECEIVE ");
                                bRet = FileTransfer.getInstance().handleConnection(socket);
                                break;
                            case 20484:
                                LogUtils.Logger.debug("CFileShunt", "code => FILE_DELE_DIR ");
                                bRet = FileAdapter.getInstance().handleRequest(context, byPack, socket, 1, nFunCode);
                                break;
                            case 20485:
                                LogUtils.Logger.debug("CFileShunt", "code => FILE_SIZE_NOTIFY ");
                                bRet = FileAdapter.getInstance().handleRequest(context, null, socket, 0, nFunCode);
                                break;
                            case 20486:
                                LogUtils.Logger.debug("CFileShunt", "code => FILE_UPLOAD ");
                                // The FileStub calls return nothing here, so these cases report
                                // false whatever the transfer did.
                                FileStub.prepareReceive(socket, byPack);
                                bRet = false;
                                break;
                            case 20487:
                                LogUtils.Logger.debug("CFileShunt", "code => FILE_DOWNLOAD ");
                                FileStub.prepareSend(socket, byPack);
                                bRet = false;
                                break;
                            case 20488:
                                LogUtils.Logger.debug("CFileShunt", "code => FILE_GET_STAT ");
                                FileStub.queryStat(socket, byPack);
                                bRet = false;
                                break;
                            default:
                                bRet = false;
                                break;
                        }

                        break;
                    case 24576:
                        LogUtils.Logger.debug(TAG, "[SocketServer] cmd => MODULE_MEDIA");
                        bRet = MediaShunt.dispatch(socket, nFunCode, byPack, context);
                        break;
                    case 28672:
                        LogUtils.Logger.debug(TAG, "[SocketServer] cmd => OTHERS");
                        // Only code 28674 is acted on in this module, and bRet stays false.
                        if (28674 == nFunCode) {
                            CFtp.getInstance().handleConnectRequest(byPack);
                        }
                        break;
                    case 32768:
                        LogUtils.Logger.debug(TAG, "[SocketServer] cmd => PHONE_INFO_BACKUP");
                        // The packet body is read as JSON by MediaShunt and passed to the backup
                        // dispatcher. A reply goes out only when the dispatcher returns a non-null
                        // object; it is passed to SocketUtils.sendString with the function code.
                        JSONObject json = BackupDispatcher.getInstance(context).handle(MediaShunt.readJson(byPack));
                        if (json != null) {
                            LogUtils.Logger.debug(TAG, "[SocketServer] Backup json => " + json.toString());
                            SocketUtils.sendString(nFunCode, json.toString());
                        }

                        break;
                    case 36864:
                        // Only 36865 reads the body in this module, and bRet stays false.
                        if (36865 == nFunCode) {
                            LogUtils.Logger.debug(TAG, "[SocketServer] cmd => PHONE_FUNTION_SHAKE_SETTING");
                            MediaShunt.readJson(byPack);
                        }
                        break;
                    case 40960:
                        LogUtils.Logger.debug(TAG, "[SocketServer] cmd => HARDWARE_INFO");
                        // this.socket is the same socket that handle passed in as the parameter.
                        bRet = HardwareHandler.handle(this.socket, nFunCode, context);
                        break;
                    default:
                        break;
                }

            }

        }
        catch (Exception e)
        {
            // Exceptions from any handler are logged here and become a false return instead of
            // reaching ClientHandler.
            LogUtils.Logger.error(TAG, "[SocketServer] error=" + e.getMessage());
        }
        return bRet;
    }

    /**
     * True from construction until stop() is called; closing the socket does not change it.
     */
    public final boolean isRunning()
    {
        return this.running;
    }

    public final void stop() {
        this.running = false;
    }
}
