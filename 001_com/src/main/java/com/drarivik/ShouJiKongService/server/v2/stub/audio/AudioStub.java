/*
 * Answers five audio commands from a connected client through one shared, eagerly created handler
 * that registers itself with a MsgHandler. handle dispatches on the command code to a helper. Each
 * helper builds a reply Packet that echoes the request's cmd, sub-command and timestamp, then
 * fills it with a JsonResults body built from AudioQuery, AudioMediaManager or MediaScanner2. init
 * must run first with non-null arguments, because every helper relies on the stored context. JSON
 * and IO failures are only logged, which leaves a reply with no body or a null reply.
 */
package com.drarivik.ShouJiKongService.server.v2.stub.audio;

import android.content.Context;

import com.drarivik.ShouJiKongService.checksum.FileChecksum;
import com.drarivik.ShouJiKongService.core.bean.AudioInfo;
import com.drarivik.ShouJiKongService.core.data.AudioQuery;
import com.drarivik.ShouJiKongService.core.media.AudioMediaManager;
import com.drarivik.ShouJiKongService.core.media.AudioScanListenerImpl;
import com.drarivik.ShouJiKongService.core.media.MediaScanner2;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.ShouJiKongService.server.v2.CommandHandler;
import com.drarivik.ShouJiKongService.server.v2.MsgHandler;
import com.drarivik.ShouJiKongService.server.v2.Packet;
import com.drarivik.common.utils.JsonResults;
import com.drarivik.common.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AudioStub implements CommandHandler {
	/**
	 * Set only by init, and only when both of its arguments are non-null; until then it stays null
	 * and is passed as null to every query.
	 */
	private Context context;

	// get list, add, delete, set ringtone, get list size
	private final short[] commands = { 257, 258, 259, 260, 261 };

	private static final AudioStub INSTANCE = new AudioStub();

	public static final AudioStub getInstance() {
		return INSTANCE;
	}

	/**
	 * If either argument is null, nothing is stored and no command is registered, without any
	 * error being reported.
	 */
	public final void init(final Context pContext, final MsgHandler pHandler) {
		if (pContext != null && pHandler != null) {
			context = pContext;
			for (short command : commands)
				pHandler.registerHandler(command, this);
		}
	}

	/**
	 * Returns null when the packet is null or the code is not one of the five registered ones, so
	 * the caller must handle a missing reply.
	 */
	@Override
	public final Packet handle(short pCmd, IoSession pSession, Packet pRecvMsg) {
		Packet reply = null;
		if (pRecvMsg == null) {
			LogUtils.Logger.debug("CAudioManager", "getReply() recvMsg == null");
		} else {
			LogUtils.Logger.debug("CAudioManager", "getReply() cmd = " + pCmd);
			switch (pCmd) {
			case 257: {
				reply = getAudioList(pRecvMsg);
				break;
			}
			case 258: {
				reply = addAudioPaths(pRecvMsg);
				break;
			}
			case 259: {
				reply = deleteAudio(pRecvMsg);
				break;
			}
			case 260: {
				// 设置音频为铃声
				if (pRecvMsg == null) {
					LogUtils.Logger.error("CAudioManager", "setRingtone null return");
					break;
				}
				reply = new Packet();
				reply.setCmd(pRecvMsg.getCmd());
				reply.setSubCmd(pRecvMsg.getSubCmd());
				reply.setTimeStamp(pRecvMsg.getTimeStamp());
				JSONObject jsonObject = pRecvMsg.getJson();
				// The body is always marked successful; whatever setRingtone returns is passed
				// through as the data.
				reply.setJson(JsonResults.buildResultWithData(true, AudioQuery.getInstance().setRingtone(jsonObject, context)));
				break;
			}
			case 261: {
				reply = getAudioListSize(pRecvMsg);
				break;
			}
			default:
				break;
			}
		}
		return reply;
	}

	/**
	 * Returns a reply whose JSON body holds "ok" only after the paths are handed to a new
	 * MediaScanner2; a missing "audio_path_list" key raises JSONException, so the method returns
	 * null.
	 */
	private Packet addAudioPaths(Packet pRecvMsg) {
		Packet reply = null;
		if (pRecvMsg == null) {
			LogUtils.Logger.error("CAudioManager", "setRingtone null return");
		} else {
			Packet response = new Packet();
			response.setCmd(pRecvMsg.getCmd());
			response.setSubCmd(pRecvMsg.getSubCmd());
			response.setTimeStamp(pRecvMsg.getTimeStamp());
			try {
				JSONObject jsonObject = pRecvMsg.getJson();
				LogUtils.Logger.debug("CAudioManager", "pc added audio json:" + jsonObject);
				JSONArray audioArray = jsonObject.getJSONArray("audio_path_list");
				if (audioArray == null) {
					return response;
				}
				// An empty list returns the echoed header with no JSON body and starts no scan.
				if (audioArray.length() <= 0) {
					return response;
				}
				ArrayList<String> audioPaths = SocketUtils.toStringList(audioArray);
				MediaScanner2 mediaScanner = new MediaScanner2(context);
				mediaScanner.scanFiles(audioPaths, new AudioScanListenerImpl(context));
				response.setJson(JsonResults.buildStringResult(true, "ok"));
				// reply is assigned only here, so any earlier exception makes the method return
				// null rather than a bare header.
				reply = response;
			} catch (JSONException e) {
				LogUtils.Logger.error("CAudioManager", e.toString());
			}
		}
		return reply;
	}

	private Packet deleteAudio(Packet pRecvMsg) {
		Packet reply = null;
		if (pRecvMsg == null) {
			LogUtils.Logger.error("CAudioManager", "setRingtone null return");
		} else {
			reply = new Packet();
			reply.setCmd(pRecvMsg.getCmd());
			reply.setSubCmd(pRecvMsg.getSubCmd());
			reply.setTimeStamp(pRecvMsg.getTimeStamp());
			try {
				JSONObject jsonObject = pRecvMsg.getJson();
				JSONArray audioArray = jsonObject.getJSONArray("audio_id_list");
				Vector<Long> audioIdList = SocketUtils.toLongVector(audioArray);

				// Results pair with ids by position, so ids [5, 9] with results [a, b] produce
				// [{"id":"5","result":a},{"id":"9","result":b}].
				Vector<Integer> deleteResults = AudioMediaManager.recycleAudios(audioIdList, context);
				JSONObject resultJsonObject = new JSONObject();
				JSONArray idList = new JSONArray();
				// The loop is bounded by the result count, so recycleAudios must not return more
				// entries than ids were sent, or get(i) throws.
				for (int i = 0; i < deleteResults.size(); i++) {
					JSONObject idResultPair = new JSONObject();
					// Concatenating with an empty string sends each id as a JSON string, not a
					// number.
					idResultPair.put("id", "" + audioIdList.get(i));
					idResultPair.put("result", deleteResults.get(i));
					idList.put(idResultPair);
				}
				resultJsonObject.put("delete_result_list", idList);
				reply.setJson(JsonResults.buildResultWithData(true, resultJsonObject));
			} catch (JSONException e) {
				LogUtils.Logger.error("CAudioManager", e.toString());
			}
		}
		return reply;
	}

	private Packet getAudioListSize(Packet pRecvMsg) {
		Packet reply = null;
		if (pRecvMsg == null) {
			LogUtils.Logger.error("CAudioManager", "getAllAudioListSize null return");
		} else {
			reply = new Packet();
			reply.setCmd(pRecvMsg.getCmd());
			reply.setSubCmd(pRecvMsg.getSubCmd());
			reply.setTimeStamp(pRecvMsg.getTimeStamp());
			try {
				int audioCount = AudioQuery.getInstance().getAudioCount(context);
				JSONObject sizeJsonObject = new JSONObject();
				// The count is sent under the key "audiosize" inside the data of a successful
				// result.
				sizeJsonObject.put("audiosize", audioCount);
				LogUtils.Logger.debug("CAudioManager", "GET_AUDIO_LIST_SIZE sizeResult:" + sizeJsonObject.toString());
				reply.setJson(JsonResults.buildResultWithData(true, sizeJsonObject));
			} catch (JSONException e) {
				LogUtils.Logger.error("CAudioManager", e.toString());
			}
		}
		return reply;
	}

	/**
	 * 获得所有的音频信息
	 */
	private Packet getAudioList(Packet pRecvMsg) {
		Packet reply = null;
		if (pRecvMsg == null) {
			LogUtils.Logger.error("CAudioManager", "getAllAudioListToMsg null return");
		} else {
			reply = new Packet();
			reply.setCmd(pRecvMsg.getCmd());
			reply.setSubCmd(pRecvMsg.getSubCmd());
			reply.setTimeStamp(pRecvMsg.getTimeStamp());
			try {
				ArrayList<AudioInfo> infoList = AudioQuery.getInstance().getAudioList(context);

				// The checksums are stored on the same AudioInfo objects before serialization
				// below, so every later toJson call sees them; entries with a null path are
				// skipped.
				if (infoList != null && infoList.size() > 0) {
					LogUtils.Logger.debug("CAudioManager", "getAllAudioListToMsg get adler32 info.....audioInfoList.size:"
							+ infoList.size());
					for (AudioInfo info : infoList) {
						String audioPath = info.getPath();
						if (audioPath != null) {
							String adler32Val = computeChecksumOrNull(audioPath);
							info.setAdler32(adler32Val);
						}
					}
					LogUtils.Logger.debug("CAudioManager", "getAllAudioListToMsg get adler32 info end.....");
				}

				JSONArray audioObject = new JSONArray();
				JSONObject jsonObject;
				// A null list still yields {"json": []}, so the client always receives an array.
				if (infoList == null) {
					jsonObject = new JSONObject();
					jsonObject.put("json", audioObject);
				} else {
					for (AudioInfo info : infoList) {
						audioObject.put(info.toJson());
					}
					jsonObject = new JSONObject();
					jsonObject.put("json", audioObject);
				}
				reply.setJson(JsonResults.buildResultWithData(true, jsonObject));
			} catch (JSONException e) {
				LogUtils.Logger.error("CAudioManager", e.toString());
			} catch (IOException e) {
				LogUtils.Logger.error("CAudioManager", e.toString());
			}
		}
		return reply;
	}

	/**
	 * 计算单个文件的校验值，读取失败时返回 null
	 */
	private static String computeChecksumOrNull(String pPath) throws IOException {
		// A read failure on one file is logged and turned into null, so the loop in getAudioList
		// keeps going with the remaining files and that entry simply has no checksum.
		try {
			return FileChecksum.computeChecksum(pPath);
		} catch (IOException e) {
			LogUtils.Logger.error("CAudioManager", "checksum failed: " + pPath + " " + e.toString());
			return null;
		}
	}
}
