package com.drarivik.export_jar.framework.server;

import android.content.Context;

import com.drarivik.export_jar.adapter.FileAdapter;
import com.drarivik.export_jar.adapter.SystemAdapter;
import com.drarivik.export_jar.app.AppCommandDispatcher;
import com.drarivik.export_jar.contact.ContactSender;
import com.drarivik.export_jar.file.FileOperation;
import com.drarivik.export_jar.file.FileProtocolHandler;
import com.drarivik.export_jar.framework.ftp.CFtp;
import com.drarivik.export_jar.hardware.HardwareInfoHandler;
import com.drarivik.export_jar.media.MediaRequestHandler;
import com.drarivik.export_jar.message.SmsExporter;
import com.drarivik.export_jar.net_core.stub.CCommonShunt;
import com.drarivik.export_jar.sms.PhoneInfoProvider;
import com.drarivik.export_jar.util2.CommonFun;
import com.drarivik.export_jar.util2.SocketPack;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.IOException;
import java.net.Socket;

import org.json.JSONObject;

public class ConnShunter {
	// do we close socket after handling something
    private boolean mIsCloseSocket = true;
	private static final String TAG = "ConnShunter";
	private Socket m_sock = null;

	public ConnShunter(Socket sock) {
		this.m_sock = sock;
	}

	// recv a socket package
	public static boolean RecvSocketPack(Socket sock, SocketPack clsSocketPack) throws IOException {
		boolean bRet = false;

		int readSize;
		if (32 != (readSize = SocketServer.Recv(sock, clsSocketPack.getHeader(), 32)) ||
		        -1 == readSize ) {
			return bRet;
		}

		int nPayloadLen = clsSocketPack.getLength();
		if (nPayloadLen > 0) {
			clsSocketPack.allocatePayload(nPayloadLen);
			if (-1 == SocketServer.Recv(sock, clsSocketPack.getPayload(), nPayloadLen)) {
				return bRet;
			}
		}

		bRet = true;

		return bRet;
	}

	// send a socket package
	public static boolean SendSocketPack(Socket sock, SocketPack clsSocketPack) throws IOException {
		boolean bRet = false;
		if (32 == SocketServer.Send(sock, clsSocketPack.getHeader(), 32)) {
			if (clsSocketPack.getLength() > 0) {
				int nWrRet = SocketServer.Send(sock, clsSocketPack.getPayload(), clsSocketPack.getLength());
				if (clsSocketPack.getLength() != nWrRet) {
					return bRet;
				}
			}

			bRet = true;
		}
		return bRet;
	}

	public void CloseConn() {
		try {
			if (m_sock != null && !m_sock.isClosed()) {
				m_sock.close();
				m_sock = null;
			}
		} catch (IOException e) {
		} finally {
			m_sock = null;
		}
	}

	public boolean WaitShake() {
		SocketPack clsSocketShakePack = new SocketPack();
		SocketPack clsSocketSendPack = new SocketPack();

		// recv login message
		boolean bRet = false;
		try {
			if (!RecvSocketPack(m_sock, clsSocketShakePack)) {
				m_sock.close();
			}

			// read back under the lock: another connection's handshake sets the shared result too
			synchronized (LoginVerify.getInstance()) {
				LoginVerify.getInstance().SetRecvLoginPack(clsSocketShakePack, clsSocketSendPack);
				bRet = LoginVerify.getInstance().IsVerifyPass();
			}
            if (!SendSocketPack(m_sock, clsSocketSendPack)) {                 
				m_sock.close();
			}

			return bRet;
		} catch (IOException e) {
			return bRet;
		}
	}

	public void WaitSvr(final Context ctx) {
		if (!WaitShake()) {
			CloseConn();
			Logger.debug(TAG, "WaitSvr() fail close socket......");
		} else {
			_WaitSvr(m_sock, ctx);
			Logger.info(TAG, "WaitSvr() over......");
		}
	}

	public boolean _WaitSvr(final Socket IsvrSock, final Context ctx) {
		boolean bRet                    = false;
		SocketPack clsSocketPack        = null;

		try {
			clsSocketPack = new SocketPack();
			boolean bRecv = RecvSocketPack(IsvrSock, clsSocketPack);

			Logger.debug(TAG,"_WaitSvr...... bRet = " + bRecv);
			if (bRecv) {
				int nFunCode = clsSocketPack.getType();
				int nModuleCode = nFunCode & ~0xfff;

				Logger.debug(TAG,"_WaitSvr...... nFunCode = " + nFunCode
				        + " nModuleCode = " + nModuleCode);
                switch (nModuleCode) {
                    case 4096: {
                        Logger.debug(TAG, "_WaitSvr() " + "CONTACT ");

                        if (nFunCode == 4097) {
                            ContactSender.getInstance().sendContacts(IsvrSock, ctx);
                        }

                        break;
                    }
                    case 8192: {
                        Logger.debug(TAG, "_WaitSvr() " + "SMS ");
                        int nSmsCode = nFunCode & 0x00002001;

                        if (nSmsCode == 8193) {
                            SmsExporter.getInstance().exportSms(IsvrSock, ctx);
                        }

                        break;
                    }
                    case 12288: {
                        Logger.debug(TAG,
                                "_WaitSvr() CDefineFunCode.ReqCode.APP nFunCode = "
                                        + nFunCode);
                        bRet = AppCommandDispatcher.dispatch(IsvrSock, nFunCode,
                                clsSocketPack, ctx);
                        break;
                    }
                    case 16384: {
                        Logger.debug(TAG, "_WaitSvr() " + "MOBILE ");
                        if (16385 == nFunCode) {
                            // 分发到手机设备操作接口
                            SystemAdapter.getInstance().dispatch(ctx, IsvrSock, 0, nFunCode);
                        } else if (16392 == nFunCode) {
                            // 分发到手机设备操作接口
                            SystemAdapter.getInstance().dispatch(ctx, IsvrSock, 1, nFunCode);
                        } else if (16393 == nFunCode) {
                            // 分发到手机设备操作接口
                            SystemAdapter.getInstance().dispatch(ctx, IsvrSock, 2, nFunCode);
                        } else if (16400 == nFunCode) {
                            // 分发到手机设备操作接口
                            SystemAdapter.getInstance().dispatch(ctx, IsvrSock, 3, nFunCode);
                        }
                        break;
                    }
                    case 20480: {
                        Logger.debug(TAG, "_WaitSvr() " + "FILE ");
                    Logger.debug("CFileShunt", "nFunCode = " + nFunCode);

                    switch (nFunCode) {
                        case 20481: {
                            Logger.debug("CFileShunt",
                                    "_WaitSvr......CDefineFunCode.ReqCode.FILE_RECEIVE ");
                            bRet = FileOperation.getInstance().receiveFile(IsvrSock);
                            break;
                        }
                        case 20484: {
                            Logger.debug("CFileShunt",
                                    "_WaitSvr......CDefineFunCode.ReqCode.FILE_DELE_DIR ");
                            bRet = FileAdapter.getInstance().dispatchRequest(ctx, clsSocketPack,
                                    IsvrSock, 1, nFunCode);
                            break;
                        }
                        case 20485: {
                            bRet = FileAdapter.getInstance().dispatchRequest(ctx,null,
                                    IsvrSock, 0, nFunCode);
                            break;
                        }
                        case 20486:{
                            FileProtocolHandler.handleFileUpload(IsvrSock, clsSocketPack);
                            break;
                        }
                        case 20487:{
                            FileProtocolHandler.handleFileDownload(IsvrSock, clsSocketPack);
                            break;
                        }
                        case 20488:{
                            FileProtocolHandler.handleFileStat(IsvrSock, clsSocketPack);
                            break;
                        }
                    }
                    break;
                }
                case 24576: {
                    Logger.debug(TAG, "_WaitSvr() "
                            + "CDefineFunCode.ReqCode.MODULE_MEDIA");
                    bRet = MediaRequestHandler.dispatchRequest(IsvrSock, nFunCode, clsSocketPack, ctx);
                    break;
                }
                case 40960: {
                    Logger.debug(TAG, "_WaitSvr() " + "HARDWARE_INFO ");
                    int nUsbCode = nFunCode & 0xa001;

                    if (nUsbCode == 40961) {
                        bRet = HardwareInfoHandler.handleRequest(ctx, IsvrSock);
                    }

                    break;
                }
                case 36864: {
                    if (36865 == nFunCode) {
                        Logger.debug(TAG, "_WaitSvr() " + "PHONE SHAKE! ");

                        MediaRequestHandler.readJson(clsSocketPack);
                    }

                    break;
                }
                case 28672: {
                    Logger.debug(TAG, "_waitSvr() " + "OTHERS");

                    if (28674 == nFunCode) {
                        CFtp.GetInstance().InitializeFtp(clsSocketPack);
                    }

                    break;
                }
                case 0: {
                    // 分发通用命令
                    bRet = CCommonShunt.Shunt(IsvrSock, nFunCode, clsSocketPack, ctx);

                    break;
                }
                case 32768: {
                    // 手机信息备份
                    JSONObject phonecodeReq = PhoneInfoProvider.getInstance(ctx)
                            .handleRequest(MediaRequestHandler.readJson(clsSocketPack));

                    if (phonecodeReq != null) {
                        Logger.debug(TAG, "_waitSvr() " + "phone_info_backup " + phonecodeReq.toString());
                        CommonFun.sendStringMessage(nFunCode, phonecodeReq.toString());
                    }

                    break;
                }
			}
			}
		} catch (Exception e) {
			Logger.error(TAG, "_WaitSvr() ex = " + e.getMessage());
		}
        return bRet;
    }

    public boolean isCloseSocket() {
        return mIsCloseSocket;
    }

    public void setIsCloseSocket(boolean flag) {
        mIsCloseSocket = flag;
    }
}
