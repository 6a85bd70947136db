/*
 * Routes media requests arriving on a socket, by numeric function code, to image, audio and video
 * handlers. dispatch() compares the code against a fixed set of values. Matching branches
 * optionally parse the packet body with readJson(), then forward the socket, the code and a
 * handler-specific operation number to MediaRequestHandler, AudioAdapter or MediaRequestHandler2.
 * It returns true once a request is handed off, or the image manager's own result for one code,
 * and false for an unmatched code or any exception. readJson() turns the packet body into a
 * JSONObject and returns null when decoding or parsing fails.
 */
package com.drarivik.ShouJiKongService.server.v1.stub.backup;

import android.content.Context;
import android.os.Environment;

import com.drarivik.ShouJiKongService.core.media.AudioAdapter;
import com.drarivik.ShouJiKongService.core.media.MediaRequestHandler;
import com.drarivik.ShouJiKongService.core.media.MediaRequestHandler2;
import com.drarivik.ShouJiKongService.server.v1.SocketPack;
import com.drarivik.ShouJiKongService.server.v2.stub.image.ImageManager2;
import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.io.FileWriter;
import java.net.Socket;

import org.json.JSONObject;

public final class MediaShunt
{
    /**
     * Static, so each dispatch() call overwrites it with its code before branching.
     */
    private static int funcCode = -1;
    public static boolean dispatch(Socket sock, int code, SocketPack data, Context context)
    {
        funcCode = code;

        JSONObject jsonData;
        try
        {
            // Branches that forward null instead of parsed JSON do not read the packet body at
            // all.
            if (24577 == code)
            {
                Logger.debug("CMediaShunt", "code => MEDIA_GET_BUCKET_LIST");
                // The fourth argument selects the handler's operation: code 24577 becomes
                // operation 2 of MediaRequestHandler, and the code itself is passed along
                // unchanged.
                MediaRequestHandler.getInstance().dispatchRequest(context, null, sock, 2, code);
                return true;
            }
            else if (24578 == code)
            {
                jsonData = readJson(data);
                Logger.debug("CMediaShunt", "code => MEDIA_GET_IMG_INFO_LIST");
                // Unlike the other branches, this one returns the image manager's own boolean
                // instead of a fixed true.
                return ImageManager2.getInstance().queryImageInfos(code, jsonData);
            }
            else if (24580 == code)
            {
                jsonData = readJson(data);
                Logger.debug("CMediaShunt", "code => MEDIA_ADD_IMG_FILE");
                MediaRequestHandler.getInstance().dispatchRequest(context, jsonData, sock, 1, code);
                return true;
            }
            else if (24579 == code)
            {
                jsonData = readJson(data);
                // If readJson returned null, jsonData.toString() throws, and the outer catch makes
                // dispatch() return false.
                Logger.debug("CMediaShunt", "code => MEDIA_GET_IMG_INFO_LIST, json => " + jsonData.toString());
                 MediaRequestHandler.getInstance().dispatchRequest(context, jsonData, sock, 0, code);
                return true;
            }
            else if (24581 == code)
            {
                Logger.debug("CMediaShunt", "code => MEDIA_RECOVER_DEL_IMG");
                MediaRequestHandler.getInstance().dispatchRequest(context, null, sock, 7, code);
                return true;
            }
            else if(24582 == code)
            {
                Logger.debug("CMediaShunt", "code => MEDIA_RECOVER_LASTTIME_DEL_IMG");
                MediaRequestHandler.getInstance().dispatchRequest(context, null, sock, 8, code);
                return true;
            }
            else if(24613 == code)
            {
                Logger.debug("CMediaShunt", "code => MEDIA_CLEAN_RECYCLE_BIN");
                MediaRequestHandler.getInstance().dispatchRequest(context, null, sock, 9, code);
                return true;
            }
            else if(24584 == code)
            {
                Logger.debug("CMediaShunt", "code => MEDIA_RECOVER_LASTTIME_DEL_IMG");
                jsonData = readJson(data);
                
                Logger.debug("CMediaShunt", "code => MEDIA_RECOVER_LASTTIME_DEL_IMG, json => " + jsonData.toString());
                MediaRequestHandler.getInstance().dispatchRequest(context, jsonData, sock, 3, code);
                return true;
            }
            else if (24585 == code)
            {
                Logger.debug("CMediaShunt", "code => MEDIA_GET_IMG_INFO_BY_IDS");
                jsonData = readJson(data);

                MediaRequestHandler.getInstance().dispatchRequest(context, jsonData, sock, 4, code);
                return true;
            }
            else if (24592 == code)
            {
                Logger.debug("CMediaShunt", "code => MEDIA_SET_AS_WALLPAPER");
                jsonData = readJson(data);

                MediaRequestHandler.getInstance().dispatchRequest(context, jsonData, sock, 5, code);
                return true;
            }
            else if (24593 == code)
            {
                Logger.debug("CMediaShunt", "code => MEDIA_IMAGE_IDS_BY_BUCKET");
                jsonData = readJson(data);

                MediaRequestHandler.getInstance().dispatchRequest(context, jsonData, sock, 6, code);
                return true;
            }
            else if( 24599 == code)
            {
                Logger.debug("CMediaShunt", "code => MEDIA_GET_INCREASE_IMAGE_LIST");
                MediaRequestHandler.getInstance().dispatchRequest(context, null, sock, 10, code);
                return true;
            }
            else if ( 24612 == code )
            {
                Logger.debug("CMediaShunt", "code => MEDIA_EXPORT_INCREASE_IMAGE");
                MediaRequestHandler.getInstance().dispatchRequest(context, null, sock, 11, code);
                return true;
            }
            //截屏
            else if (24595 == code)
            {
                Logger.debug("CMediaShunt", "code => MEDIA_START_SCREEN_SHOT");
            }
            else if (24600 == code)
            {
                Logger.debug("CMediaShunt","Audioadapter test MEDIA_AUDIO_INFO_LIST!");
                AudioAdapter.getInstance().dispatch(context, null, sock, 0, code);
                return true;
            }
            else if (24601 == code )
            {
                
                Logger.debug("CMediaShunt", "code => MEDIA_AUDIO_SET_RINGTONE");
                jsonData = readJson( data );
                AudioAdapter.getInstance().dispatch( context, jsonData, sock, 1, code);
                return true;
            }
            else if (24610 == code ){
                
                Logger.debug("CMediaShunt", "code => MEDIA_AUDIO_PC_ADDED_LIST");
                
                // These two audio operations receive the raw SocketPack rather than parsed JSON.
                AudioAdapter.getInstance().dispatch( context, data, sock, 2, code);
                return true;
                
            }
            else if( 24611 == code){
                Logger.debug("CMediaShunt", "code => MEDIA_AUDIO_PC_DELED_LIST");
                
                AudioAdapter.getInstance().dispatch( context, data, sock, 3, code);
                return true;
            }
            else if( 24624 == code){
                Logger.debug("CMediaShunt", "code => MEDIA_AUDIO_INFO_LIST_SIZE");
                
                AudioAdapter.getInstance().dispatch( context, null, sock, 5, code);
                return true;
            }
            else if(24640 == code){
                Logger.debug("CMediaShunt", "code => MEDIA_GET_VIDEOS");
                
                // The video handler takes no JSON argument. It receives only the context, socket,
                // operation number and code.
                MediaRequestHandler2.getInstance().dispatch(context, sock, 3, code);
                return true;
            }
            else if(24643 == code){
                Logger.debug("CMediaShunt", "code => MEDIA_GET_VIDEOS_NUM");
                
                MediaRequestHandler2.getInstance().dispatch(context, sock, 12, code);
                return true;
            }
            else if(24641 == code){
                Logger.debug("CMediaShunt", "code => MEDIA_ADD_VIDEOS");
                jsonData = readJson(data);
                MediaRequestHandler2.getInstance().dispatch(context, sock, 1, code);
                return true;
            }
            else if(24642 == code){
                Logger.debug("CMediaShunt", "code => MEDIA_DEL_VIDEOS");
                jsonData = readJson(data);
                MediaRequestHandler2.getInstance().dispatch(context, sock, 0, code);
                return true;
                
            }
        }
        catch (Exception e){
            Logger.debug("CMediaShunt", e.toString());
            return false;
        }

        // Reached by every code that matches no branch and by any branch that finishes without
        // returning.
        Logger.debug("CMediaShunt", String.format("Unknown func code %d", code));
        return false;
    }
    
    public static JSONObject readJson( SocketPack data ){
        String string = null;
        // The buffer is sized by data.getWord4() and filled by copyBodyTo, so the number of bytes
        // decoded is whatever getWord4() reports.
        byte[] tempBuf = new byte[ data.getWord4() ];
        data.copyBodyTo(tempBuf);
        JSONObject json = null;
        
        try {
            // Bytes are decoded as UTF-8. Text that is not valid JSON makes the JSONObject
            // constructor throw into the handler below.
            string = new String(tempBuf, "utf-8");
            json = new JSONObject( string );
        } catch (Exception e) {
            Logger.debug("CMediaShunt", e.toString());
            
            try {
                // On failure the raw text is written to Log.txt at the external storage root.
                // FileWriter is opened without append, so earlier content is replaced, and any
                // error while writing is ignored.
                File writefile = new File(Environment.getExternalStorageDirectory().getPath() + "/Log.txt");
                FileWriter wr = new FileWriter(writefile);
                wr.write( string );
                wr.close();
            } catch (Exception r) {
            }

            Logger.debug("Backuprestore", "ReadJsonFromPack Fail...");
            // Callers get null on any failure, so each one must cope with a null JSONObject.
            return null;
        }
        
        return json;
    }
    
}
