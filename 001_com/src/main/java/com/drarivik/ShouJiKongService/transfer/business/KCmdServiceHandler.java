/*
 * Lazily created singleton that wraps one KmqClient for the cmd_service channel. startService
 * creates the client if needed and records whether StartService returned 0, and getDeviceIdentify
 * stops the service and drops the client. The command methods build a JSON request, send it with
 * SendCmd and parse the reply. They check that any returned seq matches the one sent before
 * reading data.result. Every method except sendFile synchronizes on the instance, so commands go
 * out one at a time.
 */
package com.drarivik.ShouJiKongService.transfer.business;

import android.text.TextUtils;

import com.drarivik.common.utils.log.Logger;
import com.norlelio.IkmqCallback;
import com.norlelio.KmqClient;
import com.norlelio.KmqClient.KMQ_RESULT;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class KCmdServiceHandler extends KBaseServiceHandler implements
		IkmqCallback {
	static private KCmdServiceHandler instance = null;
	/**
	 * Checks again under the class lock, so concurrent first calls still create a single instance.
	 */
	static public KCmdServiceHandler getDeviceName() {
		if ( instance == null ) {
			synchronized ( KCmdServiceHandler.class ) {
				if ( instance == null ) {
					instance =  new KCmdServiceHandler();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Null until ensureClient runs, and null again after getDeviceIdentify stops the service.
	 */
	private KmqClient client = null;
	/**
	 * True only after the latest StartService returned 0; sendFile refuses to run while it is
	 * false.
	 */
	private boolean connected = false;
	private KCmdServiceHandler() {
	}
	
	/**
	 * Creates the client once and registers this object for its callbacks; every caller already
	 * holds the monitor.
	 */
	private void ensureClient() {
		if ( client == null ) {
			client = new KmqClient();
			client.SetCallback( this );
		}
	}
	
	@Override
	public int OnState(int arg0) {
		synchronized( this ) {

		}
		return 0;
	}
	
	@Override
	public int OnFileCallback(String arg0, String arg1, String arg2, int arg3,
			int arg4) {
		return 0;
	}

	/**
	 * Incoming commands are only logged, and null is returned as the reply.
	 */
	@Override
	public String OnCmdCallback(String sData) {
		Logger.debug("KCmdServiceHandler", "OnCmdCallback sData=" + sData );
		return null;
	}
	
	public final boolean startService( String deviceId ) {
		synchronized( this ) {
			ensureClient();
			int result = client.StartService( deviceId, "cmd_service" );
			connected = (result==0);
			return connected;
		}
	}
	
	public final boolean isServerBusy( String deviceId ) {
		synchronized( this ) {
			ensureClient();
			// The reply is either a string starting with __error__ or a number; an error reply
			// counts as busy.
			String result = client.GetServiceState( deviceId, "cmd_service" );
			Logger.debug("KCmdServiceHandler","isServerBusy: result=" + result);
			
			if ( result.startsWith("__error__") )
				return true;
			
			// Defaults to 1, so an unparsable reply is also reported busy; only a parsed value
			// other than 1 means idle.
			int status = 1;
			try {
				status = Integer.parseInt( result );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			return ( status == 1 );
			
		}
	}
	
	/**
	 * Stops cmd_service and discards the client only when connected; otherwise the client is kept
	 * and only the flag is cleared.
	 */
	public final void getDeviceIdentify() {
		synchronized( this ) {
			if ( client != null ) {
				if ( connected ) {
					Logger.debug("KCmdServiceHandler", "before StopService");
					int ret = client.StopService("cmd_service" );
					Logger.debug("KCmdServiceHandler", "after StopService ret=" + ret );
					// Unregisters before dropping the client; the next ensureClient builds a fresh
					// one.
					client.SetCallback( null );
					client = null;
				} 
			}
			connected = false;
		}
	}

	/**
	 * Returns FAILED without sending when no client exists. If resp is given, the raw reply is
	 * appended to it, plus the exception message when parsing fails.
	 */
	public final ACK sendFileAck( String seq, int numOfImage, int numOfVideo, String info, StringBuilder resp ) {
		synchronized ( this ) {
			
			if ( client == null )
				return ACK.FAILED;
			
			Logger.debug( "KCmdServiceHandler", "[sendFileACK] seq=" + seq + ", numOfImage=" + numOfImage + ", numOfVideo=" + numOfVideo );
			
			String send = buildSendFileAck(seq, numOfImage, numOfVideo, info);
			String response = client.SendCmd( send );
			if ( resp != null ) {
				resp.append( response );
			}
			
			Logger.debug( "KCmdServiceHandler", "[sendFileACK] response => " + response );
			
			ObjectMapper mapper = new ObjectMapper();
			try {
				JsonNode root = mapper.readTree( response );
				if ( root != null ) {
					// A missing seq field throws here and ends in the catch as FAILED; a non-text
					// seq gives null and skips the match check.
					String resSeq = root.get("seq").getTextValue();
					if ( resSeq != null && !resSeq.equals( seq ) ) {
						Logger.error( "KCmdServiceHandler", "[sendFileACK] Invalid Seq!!!" );
						return ACK.FAILED;
					}
					// Without a data node the method falls through to FAILED.
					JsonNode data = root.get("data");
					if ( data != null ) {
						String result = data.get("result").getTextValue();
						if ( result == null ) {
							return ACK.FAILED;
						} else {
							return parseAck(result);
						}
					}
				}
			} catch (Exception e ) {
				Logger.debug( "KCmdServiceHandler", "[sendFileACK] Invalid response!", e );
				if ( resp != null ) {
					resp.append( " && " + e.getLocalizedMessage() );
				}
			}
			
			return ACK.FAILED;
		}
	}
	
	/**
	 * Same request and reply handling as sendFileAck, but with the cancel command and no caller
	 * buffer for the reply.
	 */
	public final ACK sendCancelTransfer( String seq  ) {
		synchronized ( this ) {
			if ( client == null )
				return ACK.FAILED;
			
			Logger.debug( "KCmdServiceHandler", "[sendCancelTransfer] seq=" + seq );
			
			String send = buildCancelSendFileAck(seq);
			String response = client.SendCmd( send );
			
			Logger.debug( "KCmdServiceHandler", "[sendCancelTransfer] response => " + response );
			
			ObjectMapper mapper = new ObjectMapper();
			try {
				JsonNode root = mapper.readTree( response );
				if ( root != null ) {
					String resSeq = root.get("seq").getTextValue();
					if ( resSeq != null && !resSeq.equals( seq ) ) {
						Logger.error( "KCmdServiceHandler", "[sendCancelTransfer] Invalid Seq!!!" );
						return ACK.FAILED;
					}
					JsonNode data = root.get("data");
					if ( data != null ) {
						String result = data.get("result").getTextValue();
						if ( result == null ) {
							return ACK.FAILED;
						} else {
							return parseAck(result);
						}
					}
				}
			} catch (Exception e ) {
				Logger.warnWithThrowable( "KCmdServiceHandler", "[sendCancelTransfer] Invalid response!", e );
			}
			
			return ACK.FAILED;
		}
	}
	
	/**
	 * Unlike the other commands, this one creates the client if needed. It returns tmpPath with a
	 * trailing separator only when result is exactly ok, and null otherwise.
	 */
	public final String getTempPath( String seq ) {
		synchronized ( this ) {
			ensureClient();
			
			Logger.debug( "KCmdServiceHandler", "[getTempPath] seq=" + seq );
			
			String send = buildGetTempPath(seq);
			String response = client.SendCmd( send );
			
			Logger.debug( "KCmdServiceHandler", "[getTempPath] response => " + response );
			
			ObjectMapper mapper = new ObjectMapper();
			try {
				JsonNode root = mapper.readTree( response );
				if ( root != null ) {
					String resSeq = root.get("seq").getTextValue();
					if ( resSeq != null && !resSeq.equals( seq ) ) {
						Logger.error( "KCmdServiceHandler", "[getTempPath] Invalid Seq!!!" );
						return null;
					}
					JsonNode data = root.get("data");
					if ( data != null ) {
						String result = data.get("result").getTextValue();
						// Both fields must be present; a missing tmpPath node throws and leads to
						// null.
						String tmpPath = data.get("tmpPath").getTextValue();
						
						if ( result != null && tmpPath != null ) {
							if ( result.equals("ok") ) {
								tmpPath = ensureTrailingSeparator(tmpPath);
								Logger.error("KCmdServiceHandler", "[getTempPath] tmpPath => " + tmpPath );
								return tmpPath;
							}
						}
					}
				}
			} catch (Exception e ) {
				Logger.error( "KCmdServiceHandler", "[getTempPath] Invalid response!" );
			}
			
			return null;
		}
	}
	
	/**
	 * Returns true only when the reply's result equals ok, ignoring case; a missing client, a seq
	 * mismatch or a bad reply gives false.
	 */
	public final boolean cancelTransfer( String seq ) {
		synchronized( this ) {
			if ( client == null )
				return false;
			
			Logger.debug( "KCmdServiceHandler", "[sendCancelTransfer] seq=" + seq );
			
			String send = buildCancelTransfer( seq );
			String response = client.SendCmd( send );
			
			Logger.debug( "KCmdServiceHandler", "[sendCancelTransfer] response => " + response );
			
			ObjectMapper mapper = new ObjectMapper();
			try {
				JsonNode root = mapper.readTree( response );
				if ( root != null ) {
					String resSeq = root.get("seq").getTextValue();
					if ( resSeq != null && !resSeq.equals( seq ) ) {
						Logger.error( "KCmdServiceHandler", "[sendCancelTransfer] Invalid Seq!!!" );
						return false;
					}
					JsonNode data = root.get("data");
					if ( data != null ) {
						String result = data.get("result").getTextValue();
						if ( result != null && result.equalsIgnoreCase("ok") ) {
							return true;
						}
					}
				}
			} catch (Exception e ) {
				Logger.debug( "KCmdServiceHandler", "[sendCancelTransfer] Invalid response!", e );
			}
			
			return false;
		}
	}
	
	/**
	 * Reads connected and client outside the monitor and copies client to a local, so PutFile runs
	 * without blocking the synchronized commands. Empty paths or no connection give ERROR_UNKNOWN.
	 */
	public final KMQ_RESULT sendFile( String localPath,
			String remotePath ) {
		KMQ_RESULT result = null;
		KmqClient c = client;
		if ( !connected || c == null || TextUtils.isEmpty(localPath) || TextUtils.isEmpty(remotePath) ) {
			Logger.warn( "KCmdServiceHandler", "[sendFile] Disconnect or Invalid parameters!" );
			result = KMQ_RESULT.ERROR_UNKNOWN;
		} else {
			Logger.debug( "KCmdServiceHandler", "[sendFile] localPath:"+localPath+", remotePath:"+remotePath );
			result = c.PutFile(localPath, remotePath);
			Logger.debug( "KCmdServiceHandler", "[sendFile] result => " + result );
		}
		return result;
	}
}
