/*
 * Lazily created singleton that drives the file_service channel of a KmqClient and relays transfer
 * progress to the inherited callback. ensureClient creates the client, opens a reader and a writer
 * on its notify socket, and starts a thread running run. That thread turns each line of the form
 * name,total,sent into an UPDATE event. OnFileCallback maps the client's begin, end, cancel and
 * data notices onto TYPE values and answers 1 while paused. startTransfer and endTransfer send
 * JSON commands under the instance lock, while sendFile runs PutFile outside it.
 */
package com.drarivik.ShouJiKongService.transfer.business;

import android.text.TextUtils;

import com.drarivik.ShouJiKongService.localmedia.bean.VideoBean;
import com.drarivik.common.utils.log.Logger;
import com.norlelio.IkmqCallback;
import com.norlelio.KmqClient;
import com.norlelio.KmqClient.KMQ_RESULT;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class KFileServiceHandler extends KBaseServiceHandler implements
		IkmqCallback, Runnable {

	static private KFileServiceHandler instance = null;
	
	static public KFileServiceHandler getDeviceName() {
		if ( instance == null ) {
			synchronized ( KFileServiceHandler.class ) {
				if ( instance == null ) {
					instance =  new KFileServiceHandler();
				}
			}
		}
		return instance;
	}
	
	private KmqClient client = null;
	/**
	 * True only after the latest StartService returned 0; sendFile and getDeviceIdentify check it.
	 */
	private boolean started = false;
	/**
	 * Volatile because wakeNotifier sets it and OnFileCallback reads it without taking the lock.
	 */
	private volatile boolean paused = false;
	
	private KFileServiceHandler() {
	}
	
	/**
	 * The notify socket and the streams over it are set once per client in ensureClient; run reads
	 * from it and wakeNotifier writes to it.
	 */
	private FileDescriptor notifySocket = null;
	private BufferedReader reader = null;
	OutputStreamWriter  writer = null;
	private Thread notifyThread = null;
	
	/**
	 * Besides the client, this sets up the notify streams and starts one reader thread for each
	 * new client.
	 */
	private void ensureClient() {
		if ( client == null ) {
			client = new KmqClient();
			client.SetCallback( this );
			notifySocket = client.GetNotifySocket();
			reader = new BufferedReader( new InputStreamReader( new FileInputStream( notifySocket ) ) );
			writer = new OutputStreamWriter( new FileOutputStream( notifySocket ) );
			notifyThread = new Thread( this );
			notifyThread.start();
		}
	}
	
	@Override
	public int OnState(int arg0) {
		synchronized( this ) {

		}
		return 0;
	}
	
	@Override
	public int OnFileCallback(String path, String type, String info, int transBytes,
			int isSendFile) {
		
		// Type strings other than the four known ones are reported as UNKNOWN, still with the path
		// and byte count.
		TYPE ty = TYPE.UNKNOWN;
		
		if ( "file_data_begin".equals( type ) ) {
			Logger.debug("KFileServiceHandler", "[KFileServiceHandler] OnFileCallback => BEGIN"  );
			ty = TYPE.BEGIN;
		} else if ( "file_data_end".equals( type ) ) {
			Logger.debug("KFileServiceHandler", "[KFileServiceHandler] OnFileCallback => END"  );
			ty = TYPE.END;
		} else if ( "file_data_cancel".equals( type ) ) {
			ty = TYPE.CANCEL;
			Logger.debug("KFileServiceHandler", "[KFileServiceHandler] OnFileCallback => CANCEL"  );
		}
		else if( "file_data".equals( type ) ) {
			ty = TYPE.UPDATE;
		}
		callback.onTransferUpdate( ty, path, transBytes );

		// Returns 1 once wakeNotifier has set paused and 0 otherwise; startService clears the
		// flag.
		return paused ? 1 : 0;
	}

	@Override
	public String OnCmdCallback(String arg0) {
		return null;
	}
	
	public final boolean startService( String deviceId ) {
		synchronized( this ) {
			ensureClient();
			// Clears any earlier pause before the service starts, so OnFileCallback returns 0
			// again.
			paused = false;
			int result = client.StartService( deviceId, "file_service" );
			started = ( result==0 );
			return started;
		}
	}
	
	public final boolean isServerBusy( String deviceId ) {
		synchronized( this ) {
			ensureClient();
			String result = client.GetServiceState( deviceId, "file_service" );
			Logger.debug("KFileServiceHandler","isServerBusy: result=" + result);
			
			// A reply starting with __error__ or an unparsable number counts as busy; only a
			// parsed value other than 1 means idle.
			if ( result.startsWith("__error__") )
				return true;
			
			int status = 1;
			try {
				status = Integer.parseInt( result );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			return ( status == 1);
		}
	}
	
	/**
	 * Stops file_service and drops the client only when started. The next ensureClient then builds
	 * a new client with its own notify streams and thread.
	 */
	public final void getDeviceIdentify() {
		synchronized( this ) {
			if ( client != null ) {
				if ( started ) {
					Logger.debug("KFileServiceHandler", "before StopService");
					int ret = client.StopService("file_service" );
					Logger.debug("KFileServiceHandler", "after StopService ret=" + ret );
					client.SetCallback( null );
					client = null;
				} 
			}
			started = false; 
		}
	}

	/**
	 * Returns the server's temporary path with a trailing separator when result is exactly ok. A
	 * missing client, a seq mismatch, a missing field or a parse error gives null.
	 */
	public final String startTransfer( String seq, int numOfFile, int curFileIndex, long totalSize, String thumbPath, List<VideoBean> videoList, int transferTypeFlag ) {
		synchronized( this ) {
			
			if ( client == null )
				return null;
			
			Logger.debug( "KFileServiceHandler", "[startTransfer] seq="+seq
					+", numOfFile="+numOfFile+", curFileIndex="+curFileIndex
					+", totalSize="+ totalSize + ", thumbFile="+thumbPath );
			
			String send = buildStartTransfer( seq, numOfFile, curFileIndex, totalSize, thumbPath, videoList, transferTypeFlag );
			String response = client.SendCmd( send );
			
			Logger.debug( "KFileServiceHandler", "[startTransfer] response => " + response );
			
			ObjectMapper mapper = new ObjectMapper();
			try {
				JsonNode root = mapper.readTree( response );
				if ( root != null ) {
					String resSeq = root.get("seq").getTextValue();
					if ( resSeq != null && !resSeq.equals( seq ) ) {
						Logger.error( "KFileServiceHandler", "[startTransfer] Invalid Seq!!!" );
						return null;
					}
					JsonNode data = root.get("data");
					if ( data != null ) {
						String result = data.get("result").getTextValue();
						// A missing tmpPath node throws and is caught, so the method returns null.
						String tmpPath = data.get("tmpPath").getTextValue();
						
						if ( result != null && tmpPath != null ) {
							if ( result.equals("ok") ) {
								tmpPath = ensureTrailingSeparator(tmpPath);
								Logger.error("KFileServiceHandler", "[startTransfer] tmpPath => " + tmpPath );
								return tmpPath;
							}
						}
					}
				}
			} catch (Exception e ) {
				Logger.error( "KFileServiceHandler", "[startTransfer] Invalid response!" );
			}
			return null;
		}
	}
	
	/**
	 * Unlike startTransfer, this does not compare the reply's seq; it returns true only when
	 * data.result is exactly ok.
	 */
	public final boolean endTransfer( String seq, int numOfFile, int numOfDone, int numOfImage, int numOfVideo, long totalSize, long transferedSize, long costTime, String thumbPath ) {
		synchronized( this ) {
			
			if ( client == null )
				return false;
			
			Logger.debug( "KFileServiceHandler", "[endTransfer] seq="+seq+", numOfFile="+numOfFile+", numOfDone="+numOfDone
					+", totalSize=" + totalSize + ", transferedSize=" + transferedSize + ", thumbFile=" + thumbPath );
			
			String send = buildEndTransfer( seq, numOfFile, numOfDone, numOfImage, numOfVideo, totalSize, transferedSize, costTime, thumbPath );
			String response = client.SendCmd( send );
			
			Logger.error( "KFileServiceHandler", "[endTransfer] response => " + response );
			
			ObjectMapper mapper = new ObjectMapper();
			try {
				JsonNode root = mapper.readTree( response );
				if ( root != null ) {
					JsonNode data = root.get("data");
					if ( data != null ) {
						String result = data.get("result").getTextValue();
						if ( result != null && result.equals("ok") ) {
								return true;
						}
					}
				}
			} catch (Exception e ) {
				Logger.error( "KFileServiceHandler", "[endTransfer] Invalid response!" );
			}
			
			return false;
		}
	}
	
	/**
	 * Reads the client under the lock; PutFile runs outside it. Returns ERROR_UNKNOWN when not
	 * started or when either path is null or empty.
	 */
	public final KMQ_RESULT sendFile( String localPath,
			String remotePath ) {
		KMQ_RESULT result = null;
		KmqClient kmqClient;
		synchronized( this ) {
			kmqClient = started ? client : null;
		}
		if ( kmqClient == null || TextUtils.isEmpty(localPath) || TextUtils.isEmpty(remotePath) ) {
			Logger.warn( "KFileServiceHandler", "[sendFile] Disconnect or Invalid parameters!" );
			result = KMQ_RESULT.ERROR_UNKNOWN;
		} else {
			Logger.debug( "KFileServiceHandler", "[sendFile] localPath:"+localPath+", remotePath:"+remotePath );
			result = kmqClient.PutFile(localPath, remotePath);
			Logger.debug( "KFileServiceHandler", "[sendFile] result => " + result );
		}
		return result;
	}
	
	/**
	 * Sets paused first, so OnFileCallback answers 1 until the next startService. It then writes
	 * one char of value 1 to the notify socket on a separate thread, so the caller does not wait
	 * on the write.
	 */
	public final void wakeNotifier() {
		paused = true;
		new Thread( new Runnable() {
			@Override
			public void run() {
				char[] wake = { (char)1 };
				try {
					writer.write( wake );
					writer.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void run() {
		try {
			// Loops until readLine returns null at end of stream; lines without exactly three
			// comma-separated fields are ignored.
			while( true ) {
				String notify = reader.readLine();
				if ( notify == null ) {
					break;
				}
				String[] items = notify.split( "," );
				if ( items.length == 3 ) {
					String file = items[0];
					Integer totalBytes = Integer.parseInt( items[1] ); 
					Integer sentBytes = Integer.parseInt( items[2] );
					// Reports the sent byte count for the named file as an UPDATE event; for
					// example, photo.jpg,2048,512 reports 512.
					callback.onTransferUpdate( TYPE.UPDATE, file, sentBytes.intValue() );
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
