/*
 * Routes media requests by requestId to a new VideoDataHandler, and turns the results that come
 * back through onResponse into JSON strings written with SocketUtils. For request ids 0 to 4, 6
 * and 12 the handler is given this object as its ResponseListener. For ids 5 and 7 to 11 it gets
 * null. onResponse acts only on ids 2, 3, 4 and 6, and closes any non-null socket it is handed
 * once it finishes, whether or not sending worked. One shared instance, built lazily by
 * getInstance, serves all callers.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;

import com.drarivik.ShouJiKongService.core.ResponseListener;
import com.drarivik.ShouJiKongService.core.bean.VideoInfo;
import com.drarivik.ShouJiKongService.core.data.VideoDataHandler;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.LogUtils;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 媒体请求处理类
 */
public final class MediaRequestHandler2 implements ResponseListener {
	private static MediaRequestHandler2 instance;

	/**
	 * 单例方式获取MediaRequestHandler2对象
	 */
	public synchronized static MediaRequestHandler2 getInstance() {
		// The method is synchronized, so two threads calling at once still get the same object.
		if (instance == null) {
			instance = new MediaRequestHandler2();
		}
		return instance;
	}
	/**
	 * 分发媒体请求
	 * 
	 * @param context
	 *            上下文
	 * @param socket
	 *            连接
	 * @param requestId
	 *            请求类型
	 * @param cmd
	 *            请求的命令
	 */
	public final boolean dispatch(Context context, final Socket socket, int requestId, int cmd) {
		// Every branch builds a new VideoDataHandler, and the branches differ only in whether this
		// object is passed as the listener. An id outside 0 to 12 does nothing, and the method
		// returns false in every case.
		switch (requestId) {

		case 0:
			new VideoDataHandler().execute(context, this, null, socket,
					requestId, cmd);
			break;

		case 1:
			new VideoDataHandler().execute(context, this, null, socket,
					requestId, cmd);
			break;

		case 2:
			new VideoDataHandler().execute(context, this, null, socket,
					requestId, cmd);
			break;

		case 3:
			new VideoDataHandler().execute(context, this, null, socket,
					requestId, cmd);
			break;

		case 4:
			new VideoDataHandler().execute(context, this, null, socket,
					requestId, cmd);
			break;

		case 5:
			// The listener here is null, so no result for this id is handed back to this object.
			new VideoDataHandler().execute(context, null, null, socket,
					requestId, cmd);
			break;

		case 6:
			new VideoDataHandler().execute(context, this, null, socket,
					requestId, cmd);
			break;

		case 7:
			new VideoDataHandler().execute(context, null, null, socket,
					requestId, cmd);
			break;

		case 8:
			new VideoDataHandler().execute(context, null, null, socket,
					requestId, cmd);
			break;

		case 9:
			new VideoDataHandler().execute(context, null, null, socket,
					requestId, cmd);
			break;

		case 10:
			new VideoDataHandler().execute(context, null, null, socket,
					requestId, cmd);
			break;

		case 11:
			new VideoDataHandler().execute(context, null, null, socket,
					requestId, cmd);
			break;

		case 12:
			new VideoDataHandler().execute(context, this, null, socket,
					requestId, cmd);
			break;
		}
		return false;
	}
	
	@Override
	public final void onResponse(int requestId, int cmd, Object json, final Socket socket) {

		// Exceptions from a cast, a missing key or a send are caught below and only logged, so
		// they do not reach the caller.
		try {
			switch (requestId) {

			case 2:
				// A json that is null or not a JSONObject throws here and goes to the catch.
				SocketUtils.sendString(cmd, ((JSONObject) json).toString());
				break;

			case 3: {
				JSONObject obj = (JSONObject) json;
				if(obj != null) {
					// getLong throws JSONException when bucket_type is absent, and that skips both
					// sends.
					long bucket_id = obj.getLong("bucket_type");
					// Two messages go out under the same cmd: first the object as received, then
					// one with an empty image_list_by_date array and the same bucket_type.
					SocketUtils.sendString(cmd, obj.toString());

					JSONObject json2 = new JSONObject();
					json2.put("image_list_by_date", new JSONArray());
					json2.put("bucket_type", bucket_id);
					SocketUtils.sendString(cmd, json2.toString());

				}
				break;
			}

			case 4: {
				//请求媒体信息列表
				ArrayList<VideoInfo> list = (ArrayList<VideoInfo>) json;
				if (list != null) {
                    JSONObject json2 = new JSONObject();

                    JSONArray array = new JSONArray();
                    for (int i = 0; i < list.size(); i++) {
                        array.put(list.get(i).ToJson());
                        // The key is put again on each pass with the same array, so an empty list
                        // sends just {}.
                        json2.put("image_info_list", array);
                    }
                    LogUtils.Logger.debug("ThumbnailFactoryrun", "PC_GET_IMAGEINFO result:"+json2.toString());
					// This is sent under the fixed command 24578, not the incoming cmd.
					SocketUtils.sendString(
							24578, json2.toString());
				}
				break;
			}

			case 6: {
				JSONObject obj = (JSONObject) json;
				LogUtils.Logger.debug("PC_GET_IMAGELIST_FORM_OTHERBUCKET", obj.toString());
				if(obj != null) {
					// This sends the same two-message reply as id 3, but bucket_type is read as an
					// int here.
					int bucket_id = obj.getInt("bucket_type");
					SocketUtils.sendString(cmd, obj.toString());

					JSONObject json2 = new JSONObject();
					json2.put("image_list_by_bucket", new JSONArray());
					json2.put("bucket_type", bucket_id);
					SocketUtils.sendString(cmd, json2.toString());

				}
				break;
			}
			}
		} catch (Exception e) {
			LogUtils.Logger.debug("VideoAdapter", e.toString());
		} finally {
			// This runs after every branch, including ids with no case, so a non-null socket given
			// to onResponse is closed here.
			if(socket!=null){
				try {
					socket.close();
					LogUtils.Logger.debug("VideoAdapter","ImageAdapter test socket connetct state!");
					LogUtils.Logger.debug("VideoAdapter","ImageAdapter mSocket.isClosed:"+socket.isClosed()+" isConnected："+socket.isConnected());
				} catch (IOException e) {
					LogUtils.Logger.debug("VideoAdapter", e.toString());
				}
			}
		}
	}

}
