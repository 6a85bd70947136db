/*
 * Answers audio requests from the connected client by dispatching on getRequestId. Request 0
 * returns every audio entry with its adler32 checksum as {"json":[...]}, and request 5 returns
 * {"audiosize":n}. Request 1 sets the ringtone from a JSON request. Request 2 media-scans file
 * paths unpacked from a SocketPack. Request 3 recycles audio ids and sends per-id results
 * asynchronously with the action code. Requests 1, 2 and 3 end by returning null or false from
 * process, and unknown ids return null.
 */
package com.drarivik.ShouJiKongService.core.data;

import android.content.Context;

import com.drarivik.ShouJiKongService.core.RequestTask;
import com.drarivik.ShouJiKongService.core.ResponseListener;
import com.drarivik.ShouJiKongService.core.bean.AudioInfo;
import com.drarivik.ShouJiKongService.core.media.AddAudioScanListener;
import com.drarivik.ShouJiKongService.core.media.AudioMediaManager;
import com.drarivik.ShouJiKongService.core.media.MediaScanner2;
import com.drarivik.ShouJiKongService.checksum.FileChecksum;
import com.drarivik.ShouJiKongService.server.v1.SocketPack;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.ShouJiKongService.server.v1.stub.backup.MediaShunt;
import com.drarivik.common.utils.LogUtils;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AudioRequestHandler extends RequestTask{
    private static final String TAG = null;
    
    /**
     * Only delegates to RequestTask.execute, which supplies the request id, socket and action code
     * read later by process.
     */
    @Override
    public final void execute(Context context, ResponseListener responseListener, Object object, Socket socket, int socketTimeOut, int i) {
        super.execute(context, responseListener, object, socket, socketTimeOut, i);
    }
    
    @Override
    public final Object process(Object object, Context context) {
        Object responseData = null;
        JSONObject request;
        // Cases that break rather than return fall through to the final return null.
        switch (getRequestId()) {
            // The adler32 checksum of each entry is computed before serialization. An IOException
            // from one checksum is logged and leaves that entry without a checksum.
            case 0:
                try {
                	AudioQuery.getInstance();
					ArrayList<AudioInfo> audioInfoList = AudioQuery.getAudioList(context);
                    // The checksum pass runs only for a non-empty list, and a null path leaves
                    // that entry without a checksum.
                    if (audioInfoList != null && audioInfoList.size() > 0) {
                		LogUtils.Logger.debug(TAG, "getAllAudioListToMsg get adler32 info.....audioInfoList.size:" + audioInfoList.size());
                        Iterator<AudioInfo> iterator = audioInfoList.iterator();
                        while (iterator.hasNext()) {
                        	AudioInfo audioInfo = iterator.next();
                            String audioPath = audioInfo.getPath();
                            if (audioPath != null) {
                            	try {
                            		String chunk = FileChecksum.computeChecksum(audioPath);
                            		audioInfo.setAdler32(chunk);
                            	} catch (IOException e) {
                            		LogUtils.Logger.debug(TAG, e.toString());
                            	}
                            }
                		}
                        LogUtils.Logger.debug(TAG, "getAllAudioListToMsg get adler32 info end.....");
                    }
					
                	JSONArray jsonArray = new JSONArray();
                    // A failed query (null list) still yields {"json": []}, the same shape as an
                    // empty library.
                    if (audioInfoList == null) {
                    	responseData = new JSONObject();
                		((JSONObject) responseData).put("json", jsonArray);
                		return responseData;
                    }
                    Iterator<AudioInfo> iterator = audioInfoList.iterator();
                    while (iterator.hasNext()) {
                    	AudioInfo audioInfo = iterator.next();
						jsonArray.put(audioInfo.toJson());
                    }
                    responseData = new JSONObject();
                    ((JSONObject) responseData).put("json", jsonArray);
                    return responseData;
                } catch (JSONException e) {
                    LogUtils.Logger.debug(TAG, e.toString());
                    return responseData;
                }
            case 1:
                request = (JSONObject) object;
                AudioQuery.getInstance();
                // The JSON result from setRingtone is not passed on; this case breaks and process
                // returns null.
                AudioQuery.setRingtone(request, context);
                break;
            case 2:
            	try {
            		SocketPack add_audios_pack = (SocketPack) object;
            		getSocket();
            		// The pack's JSON must hold an "audio_path_list" array; getJSONArray throws if
            		// the key is missing, and the catch below logs it.
            		JSONObject audios_json = MediaShunt.readJson(add_audios_pack);
            		LogUtils.Logger.debug(TAG, "pc added audio json:" + audios_json);
            		JSONArray audio_audios_json_list = audios_json.getJSONArray("audio_path_list");
					if (audio_audios_json_list == null) {
						return false;
					}  
					// An empty path list returns Boolean false without scanning.
					if (audio_audios_json_list.length() <= 0) {
						return false;
					} else {
		             	ArrayList<String> audio_path_list = SocketUtils.toStringList(audio_audios_json_list);
		            	MediaScanner2 mediaScanner = new MediaScanner2(context);
		            	getActionCode();
		            	// Scanning is handed to MediaScanner2 with an AddAudioScanListener, and
		            	// process returns null once the case breaks.
		            	mediaScanner.scanFiles(audio_path_list, new AddAudioScanListener(context));
					}
				} catch (Exception e) {
					LogUtils.Logger.debug(TAG, e.toString());
					break;
				}
            	break;
            case 3:
            	try {
            		SocketPack deleted_audios_pack = (SocketPack) object;
            		getSocket();
            		JSONObject deletedAudioJson = MediaShunt.readJson(deleted_audios_pack);
					JSONArray audio_id_array = deletedAudioJson.getJSONArray("audio_id_list");
            		// Ids arrive as a JSON array and are converted to a Vector of longs before
            		// recycling.
            		Vector audio_id_vector = SocketUtils.toLongVector(audio_id_array);
					Vector<Integer> deleteResultVector = AudioMediaManager.recycleAudios(audio_id_vector, context);
					JSONObject deleteResponsJson = new JSONObject();
					JSONArray deleteResultArray = new JSONArray();
					// Each result is paired with the id at the same index, so recycleAudios must
					// report in input order. For ids [7, 9] the reply is
					// {"delete_result_list":[{"id":"7","result":r0},{"id":"9","result":r1}]}, with
					// ids sent as strings.
					for (int i = 0; i < deleteResultVector.size();i++) {
						JSONObject object2 = new JSONObject();
						object2.put("id", "" + audio_id_vector.get(i));
						object2.put("result", deleteResultVector.get(i));
						deleteResultArray.put(object2);
					}
					deleteResponsJson.put("delete_result_list", deleteResultArray);
					int action_code = getActionCode();
					// The reply goes out asynchronously under this request's action code. process
					// itself returns null, and any exception is logged with nothing sent.
					SocketUtils.sendJsonAsync(action_code, deleteResponsJson);
            	} catch (Exception e) {
            		LogUtils.Logger.debug(TAG, e.toString());
            	}
            	break;
            case 5:
            	try {
					AudioQuery.getInstance();
	            	// The count includes media rows whose files are missing, so it can exceed the
	            	// length of the list from request 0.
	            	int sizeResult = AudioQuery.getAudioCount(context);
	            	JSONObject audiosizeJson = new JSONObject();
	            	responseData = audiosizeJson;
	            	audiosizeJson.put("audiosize", sizeResult);
	            	LogUtils.Logger.debug(TAG, "GET_AUDIO_LIST_SIZE sizeResult:" + audiosizeJson.toString());
	                return audiosizeJson;
                } catch (JSONException e) {
                	LogUtils.Logger.debug(TAG, e.toString());
                	return responseData;
            	}
            // Unknown request ids return null because responseData is still unset.
            default:
                return responseData;
        }
        return null;
    }
}
