/*
 * Downloads a small XML settings document over HTTP, reads the notification auto-update interval
 * from it, and stores that value in CommonPrefs. fetchAndApply drives the sequence, making up to
 * three download attempts. Each attempt opens a connection and parses the stream, returning null
 * on any failure. The interval is written only if an attempt succeeds. AlarmScheduler calls this
 * from a worker thread.
 */
package com.drarivik.transfer.transfer.albumupdate;

import android.content.Context;
import android.util.Xml;

import com.drarivik.transfer.transfer.prefs.CommonPrefs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class UpdateSettingFetcher {
	private Context context;
	
	public UpdateSettingFetcher(Context context){
		this.context= context;
	}
	
	private UpdateSetting settings;
	private int retryCount=0;
	private boolean done=false;
	/**
	 * The lock is static, so fetchAndApply calls from separate fetcher instances run one at a
	 * time.
	 */
	private static final Object lock= new Object();
	
	public void fetchAndApply(){
		synchronized(lock){
			// retryCount belongs to the instance and starts at 0, so attempts at counts 0, 1 and 2
			// give at most three downloads, with no pause between them.
			while(!done && retryCount<3){
				settings=download();
				if(settings==null){
					retryCount++;
				}else{
					break;
				}
			}
			if(settings!=null){
				CommonPrefs.getInstance().setCheckNotifyInterval(settings.notificationAutoUpdateInterval);
			}
		}
	}
	
	public UpdateSetting download(){
		UpdateSetting settings;
		HttpURLConnection conn=null;
		InputStream in=null;
		try {
			URL url = new URL("http://downloads.example/service/update_setting.xml"); 
			conn = (HttpURLConnection) url.openConnection();  
			// Any exception, including an HTTP error status thrown by getInputStream, falls to the
			// catch blocks and yields null, which fetchAndApply counts as a failed attempt.
			in=conn.getInputStream();
			settings= parseSettings(in);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			settings=null;
		} catch(Exception e){
			e.printStackTrace();
			settings=null;
		} finally {
			if(in!=null){
				try {
					in.close();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			if(conn!=null){
				conn.disconnect();
			}
		}
		return settings;
	}
	public UpdateSetting parseSettings(InputStream in){
		UpdateSetting setting= new UpdateSetting();
		try{  
			XmlPullParser parser = Xml.newPullParser();  
            parser.setInput(in, "UTF-8");  
  
            int eventType = parser.getEventType();  
            while(eventType != XmlPullParser.END_DOCUMENT){  
                switch(eventType){  
                    case XmlPullParser.START_DOCUMENT:  
                        break;  
                    case XmlPullParser.START_TAG:{  
						// After this start tag, next() moves to the element's text, so a value of
						// 12 in the tag stores 12. Empty or non-numeric text throws and makes the
						// whole result null. If the element is absent, a non-null setting with its
						// field never assigned is returned, and fetchAndApply still applies it.
						if (parser.getName().equals("notification_auto_update_interval")) {
							parser.next();
							setting.notificationAutoUpdateInterval = Integer.parseInt(parser.getText());							
						}
                    } break;  
                    case XmlPullParser.END_TAG:  
                        break;  
                }  
                eventType = parser.next();  
            }  
		} catch(Exception e){
			e.printStackTrace();
			setting=null;
		}
		return setting;
	}


}
