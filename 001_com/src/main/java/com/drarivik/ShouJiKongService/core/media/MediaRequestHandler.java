/*
 * Routes image requests that arrive on a socket to ImageDataHelper, then turns the results
 * reported back into JSON strings sent through SocketUtils. dispatchRequest starts a new
 * ImageDataHelper for command codes 0 to 11 and hands it the context, the socket, the command and
 * the sequence id. For some codes it also passes this handler as listener. onResponse then
 * receives a status, a payload and the same socket, writes any reply, and closes the socket in
 * every branch. One lazily created instance is shared through getInstance.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;

import com.drarivik.ShouJiKongService.core.ResponseListener;
import com.drarivik.ShouJiKongService.core.bean.ImageInfo;
import com.drarivik.ShouJiKongService.core.data.ImageDataHelper;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.LogUtils;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MediaRequestHandler implements ResponseListener  {

	private static MediaRequestHandler sInstance = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized MediaRequestHandler getInstance() {
		if (sInstance == null)
			sInstance = new MediaRequestHandler();
		return sInstance;
	}
	
	/**
	 * 分发请求
	 * @param cmd 请求方式
	 * @param param 请求参数
	 */
	public final boolean dispatchRequest(Context ctx, Object param, java.net.Socket socket, int cmd, int seqid) {
		
		// Codes 0, 5 and 7 to 11 pass null instead of this handler as listener, and codes 2 and 7
		// to 11 pass no parameter. Any other code starts nothing and leaves the socket as it is.
		switch (cmd) {
		case 0: 
			new ImageDataHelper().execute(ctx, null, param, socket, cmd, seqid); 
			break;
		case 1: 
			new ImageDataHelper().execute(ctx, this, param, socket, cmd, seqid); 
			break;
		case 2: 
			new ImageDataHelper().execute(ctx, this, null, socket, cmd, seqid); 
			break;
		case 3: 
			new ImageDataHelper().execute(ctx, this, param, socket, cmd, seqid); 
			break;
		case 4: 
			new ImageDataHelper().execute(ctx, this, param, socket, cmd, seqid); 
			break;
		case 5: 
			new ImageDataHelper().execute(ctx, null, param, socket, cmd, seqid); 
			break;
		case 6: 
			new ImageDataHelper().execute(ctx, this, param, socket, cmd, seqid); 
			break;
		case 7: 
			new ImageDataHelper().execute(ctx, null, null, socket, cmd, seqid); 
			break;
		case 8: 
			new ImageDataHelper().execute(ctx, null, null, socket, cmd, seqid); 
			break;
		case 9: 
			new ImageDataHelper().execute(ctx, null, null, socket, cmd, seqid); 
			break;
		case 10: 
			new ImageDataHelper().execute(ctx, null, null, socket, cmd, seqid); 
			break;
		case 11: 
			new ImageDataHelper().execute(ctx, null, null, socket, cmd, seqid); 
			break;
		default: break;
		}
		// The result is false for every code, whether or not a helper was started.
		return false;
	}
	
	/**
	 * 处理响应结果
	 */
	@Override
	public final void onResponse(int status, int seqid, Object result, Socket socket) {
		// Statuses 2, 3, 4 and 6 send a reply. Every branch, default included, ends by closing the
		// socket, and a failed close is only logged.
		switch (status) {
		case 2:
			try{
				// Status 2 expects a JSONObject and sends it unchanged under the caller's seqid. A
				// wrong type or a send failure is logged by the catch, and finally still closes
				// the socket.
				JSONObject obj = (JSONObject) result;
				
				SocketUtils.sendString(seqid,obj.toString());
				}catch(Exception e){
					LogUtils.Logger.debug("ImageAdapter", e.toString());
				}finally{
					if(null != socket)
					 {
						try {
							socket.close();
							LogUtils.Logger.debug("ImageAdapter", "ImageAdapter test socket connetct state!");
							LogUtils.Logger.debug("ImageAdapter", "ImageAdapter mSocket.isClosed:"+socket.isClosed()+" isConnected："+socket.isConnected()); 
						} catch (IOException e) {
							LogUtils.Logger.debug("ImageAdapter", e.toString());
						}
					}
				}
			break;
			case 6: 
				try {
					JSONObject request = (JSONObject) result;
					LogUtils.Logger.debug("PC_GET_IMAGELIST_FORM_OTHERBUCKET", request.toString());
					if(null != request)
					{
						// The request is echoed back first, then a second message with an empty
						// image_list_by_bucket array and the same bucket_type, read here as int. A
						// missing bucket_type throws JSONException before either send, so nothing
						// is written.
						int bucketType = request.getInt("bucket_type");
						SocketUtils.sendString(seqid, request.toString());
						JSONObject obj = new JSONObject();
						JSONArray imageListByDateArray = new JSONArray();
						obj.put("image_list_by_bucket", imageListByDateArray);
						obj.put("bucket_type", bucketType);
						SocketUtils.sendString(seqid, obj.toString());
					}
						
				} catch (Exception e) 
				{
					LogUtils.Logger.debug("ImageAdapter", e.toString());
				}
				finally
				{
					if(null != socket){
						
						try {
							socket.close();
							LogUtils.Logger.debug("ImageAdapter", "ImageAdapter test socket connetct state!");
							LogUtils.Logger.debug("ImageAdapter", "ImageAdapter mSocket.isClosed:"+socket.isClosed()+" isConnected："+socket.isConnected()); 
						} catch (IOException e) {
							LogUtils.Logger.debug("ImageAdapter", e.toString());
						}
						
					}
				}
				break;
			
		case 3:
			try {
				JSONObject request = (JSONObject) result;
				if(null != request)
				{
					// Same two-message reply as status 6, but with the key image_list_by_date and
					// bucket_type read as long, so values beyond int range are kept.
					long bucketType = request.getLong("bucket_type");
					SocketUtils.sendString(seqid, request.toString());
					JSONObject obj = new JSONObject();
					JSONArray imageListByDateArray = new JSONArray();
					obj.put("image_list_by_date", imageListByDateArray);
					obj.put("bucket_type", bucketType);
					SocketUtils.sendString(seqid, obj.toString());
				}
						
				} catch (Exception e) 
				{
					LogUtils.Logger.debug("ImageAdapter", e.toString());
				}
				finally
				{
					if(null != socket){
						
						try {
							socket.close();
							LogUtils.Logger.debug("ImageAdapter", "ImageAdapter test socket connetct state!");
							LogUtils.Logger.debug("ImageAdapter", "ImageAdapter mSocket.isClosed:"+socket.isClosed()+" isConnected："+socket.isConnected()); 
						} catch (IOException e) {
							LogUtils.Logger.debug("ImageAdapter", e.toString());
						}
						
					}
				}
				break;
				
		case 4:
			try{
					// Status 4 expects a list of ImageInfo; ToJson turns each item into one array
					// element.
					ArrayList<ImageInfo> imageInfoList = (ArrayList<ImageInfo>) result;
					
					if(null != imageInfoList)
					{
						JSONObject nodeObj = new JSONObject();
						JSONArray jsonArray = new JSONArray();
						for(int i = 0;i<imageInfoList.size();i++)
						{
							jsonArray.put(imageInfoList.get(i).ToJson());
							// The array is attached inside the loop. An empty list therefore sends
							// "{}" with no image_info_list key, while one or more items send the
							// full array.
							nodeObj.put("image_info_list", jsonArray);
						}
						LogUtils.Logger.debug("ThumbnailFactoryrun", "PC_GET_IMAGEINFO" + " result:"
				        		+ nodeObj.toString());
						// Sent under the fixed id 24578, not under the seqid given to this
						// callback.
						SocketUtils.sendString(24578,
								nodeObj.toString());
					
					}
					
				}catch(Exception e){
					LogUtils.Logger.debug("ImageAdapter", e.toString());
				}finally{
					if(null != socket){
						
						try {
							socket.close();
							LogUtils.Logger.debug("ImageAdapter", "ImageAdapter test socket connetct state!");
							LogUtils.Logger.debug("ImageAdapter", "ImageAdapter mSocket.isClosed:"+socket.isClosed()+" isConnected："+socket.isConnected()); 
						} catch (IOException e) {
							LogUtils.Logger.debug("ImageAdapter", e.toString());
						}
						
					}	
				}
			break;
		default:
			// Statuses with no reply only close the socket.
			if(null != socket){
				try {
					socket.close();
					LogUtils.Logger.debug("ImageAdapter", "ImageAdapter test socket connetct state!");
					LogUtils.Logger.debug("ImageAdapter", "ImageAdapter mSocket.isClosed:"+socket.isClosed()+" isConnected："+socket.isConnected()); 
				} catch (IOException e) {
					LogUtils.Logger.debug("ImageAdapter", e.toString());
				}
			}
			break;
		}
	}
	
}
