/*
 * Answers five audio commands from a connected PC. register hooks this singleton into a
 * CMsgHandler as the JSON callback for each id in cmdIds, and getReply2 then routes each incoming
 * message to a private builder by command. Every builder copies the command, sequence and version
 * headers from the request into its reply. The builders pass the context that register stores to
 * AudioDatabase, MediaFileScanner and AudioMediaManager, so they depend on register having been
 * called and unregister not yet.
 */
package com.drarivik.export_jar.manager;

import android.content.Context;

import com.drarivik.export_jar.datamanager.db.AudioDatabase;
import com.drarivik.export_jar.media.AudioMediaManager;
import com.drarivik.export_jar.media.AudioScanListener;
import com.drarivik.export_jar.media.MediaFileScanner;
import com.drarivik.export_jar.media.bean.AudioInfo;
import com.drarivik.export_jar.net_core.CMsgHandler;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.util.FileChecksum;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.CommonFun;
import com.drarivik.export_jar.util2.ResponseBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户音频
 * */
public final class AudioManager implements ReplyHandler {
	private static final AudioManager instance = new AudioManager();

	public static final AudioManager getInstance() {
		return instance;
	}

	// 设备成功连接以后 需要处理的音频命令
	private final short[] cmdIds = new short[] {
			// 获取所有音频信息
			CMsgPackage.CMD_GET_MUSIC_LIST_INFO,
			// 添加音频文件
			CMsgPackage.CMD_ADD_MUSIC_LIST,
			// 删除歌曲
			CMsgPackage.CMD_DELETE_MUSIC_LIST,
			// 设置铃声接口
			CMsgPackage.CMD_SET_AS_RING_TONE,
			// 获得音频个数
			CMsgPackage.CMD_GET_MUSIC_LIST_SIZE };

	/**
	 * Set by register and cleared by unregister; every handler passes it on to the database,
	 * scanner or media manager.
	 */
	private Context context = null;

	// 重置
	public static void reset() {
		// Only the database singleton is cleared; registrations and the stored context are left as
		// they are.
		AudioDatabase.getInstance().clearInstance();
	}

	/**
	 * 注册cmd对应的handler
	 * 
	 * @param c
	 * @param msgHandler
	 */
	public final void register(Context c, CMsgHandler msgHandler) {
		// If either argument is null, nothing is registered and the previous context is kept.
		if (c == null || msgHandler == null)
			return;
		// 得到context
		context = c;
		for (short cmd : cmdIds) {
			// 注册
			msgHandler.registerJsonCmdCallback(cmd, this);
		}
	}

	/**
	 * 反注册cmd对应的handler
	 * 
	 * @param msgHandler
	 */
	public final void unregister(CMsgHandler msgHandler) {

		// With a null handler the context is left in place and nothing is unregistered.
		if (msgHandler != null) {
			context = null;
			for (short cmd : cmdIds) {
				// 反注册
				msgHandler.unregisterJsonCmdCallback(cmd);
			}
		}
	}

	// IReply
	@Override
	public final CMsgPackage getReply2(short cmd, IoSession jIoSession, CMsgPackage recvMsg) {
		CMsgPackage replyMsg = null;
		if (recvMsg == null) {
			AppLog.Logger.debug("CAudioManager", "getReply() recvMsg == null");
		} else {
			AppLog.Logger.debug("CAudioManager", "getReply() cmd = " + cmd);
			// A command with no case here, or a null request, yields a null reply.
			switch (cmd) {
			case CMsgPackage.CMD_GET_MUSIC_LIST_INFO:// 获取所有听歌统计音频信息
				replyMsg = getAllAudioInfo(recvMsg);
				break;
			case CMsgPackage.CMD_ADD_MUSIC_LIST:// 发送音频path，进行扫描
				replyMsg = addAudioFiles(recvMsg);
				break;
			case CMsgPackage.CMD_DELETE_MUSIC_LIST:// 删除音频文件
				replyMsg = deleteAudios(recvMsg);
				break;
			case CMsgPackage.CMD_SET_AS_RING_TONE:// 设置音频为铃声
				replyMsg = (recvMsg == null) ? null : setRingtone(recvMsg);
				break;
			case CMsgPackage.CMD_GET_MUSIC_LIST_SIZE:// 获取音频数量
				replyMsg = getAudioCount(recvMsg);
				break;
			default:
				break;
			}
		}
		return replyMsg;
	}

	/**
	 * 获取本地数据库中所有音频信息，计算adler32后封装成json数组返回
	 * 
	 * @param recvMsg
	 * @return
	 */
	private CMsgPackage getAllAudioInfo(CMsgPackage recvMsg) {
		if (recvMsg == null) {
			AppLog.Logger.error("CAudioManager", "getAllAudioListToMsg null return");
			return null;
		}

		// The reply reuses the request's cmd, seq and ver so the PC can match it to its request.
		CMsgPackage msg = new CMsgPackage();
		msg.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
		msg.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
		msg.setMsgHeadVer(recvMsg.getMsgHeadVer());

		// On a JSON error the header-only message is still returned, without JSON data. A file whose
		// checksum cannot be read is listed without one.
		try {
			// Checksums are not stored in the database; they are recomputed from each file on
			// every request, so the cost grows with the number and size of the files.
			ArrayList<AudioInfo> arrAudioInfos = AudioDatabase.getInstance().queryAll(context);

			if (arrAudioInfos != null && arrAudioInfos.size() > 0) {
				AppLog.Logger.debug("CAudioManager", "getAllAudioListToMsg get adler32 info.....audioInfoList.size:"
						+ arrAudioInfos.size());
				for (AudioInfo audioInfo : arrAudioInfos) {
					String filePath = audioInfo.getPath();
					if (filePath != null) {
						try {
							// The checksum is stored in the AudioInfo before toJson runs below, so
							// it appears in that entry's JSON.
							audioInfo.setAdler32(FileChecksum.fileChecksum(filePath));
						} catch (IOException e) {
							AppLog.Logger.error("CAudioManager", e.toString());
						}
					}
				}
				AppLog.Logger.debug("CAudioManager", "getAllAudioListToMsg get adler32 info end.....");
			}

			JSONArray jsonArray = new JSONArray();
			// A null query result still produces a success reply whose "json" field is an empty
			// array.
			if (arrAudioInfos == null) {
				JSONObject backObj = new JSONObject();
				backObj.put("json", jsonArray);
				msg.setJsonData(ResponseBuilder.jsonResult(true, backObj));
			} else {
				for (AudioInfo audioInfo : arrAudioInfos) {
					jsonArray.put(audioInfo.toJson());
				}
				JSONObject backObj = new JSONObject();
				backObj.put("json", jsonArray);

				msg.setJsonData(ResponseBuilder.jsonResult(true, backObj));
			}
		} catch (JSONException e) {
			AppLog.Logger.error("CAudioManager", e.toString());
		}

		return msg;
	}

	/**
	 * 通过recvMsg获取需要添加的音频路径，并对这些文件进行扫描
	 * 
	 * @param recvMsg
	 * @return
	 */
	private CMsgPackage addAudioFiles(CMsgPackage recvMsg) {
		CMsgPackage replyMsg = null;
		if (recvMsg == null) {
			AppLog.Logger.error("CAudioManager", "setRingtone null return");
		} else {
			CMsgPackage msg = new CMsgPackage();
			msg.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
			msg.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
			msg.setMsgHeadVer(recvMsg.getMsgHeadVer());
			try {
				JSONObject json = recvMsg.getJsonData();
				AppLog.Logger.debug("CAudioManager", "pc added audio json:" + json);
				// getJSONArray throws when "audio_path_list" is missing; the catch below logs it
				// and the method returns null.
				JSONArray jsonArray = json.getJSONArray("audio_path_list");
				if (jsonArray != null && jsonArray.length() > 0) {
					ArrayList<String> filePathList = CommonFun.parseStringList(jsonArray);
					// 发送更新数据库的命令
					MediaFileScanner mediaFileScanner = new MediaFileScanner(context);
					// The scan is started here with an AudioScanListener built on the same
					// context.
					mediaFileScanner.startScan(filePathList, new AudioScanListener(context));
					msg.setJsonData(ResponseBuilder.stringResult(true, "ok"));
				} else {
					// 没有需要添加的路径时直接回复
					replyMsg = msg;
				}
			} catch (JSONException e) {
				AppLog.Logger.error("CAudioManager", e.toString());
			}
		}
		return replyMsg;
	}

	/**
	 * 删除多个音频听歌记录以及文件数据<br>
	 * 根据PC发送的 "audio_id_list" 进行删除，返回 "delete_result_list"
	 * 
	 * @param recvMsg
	 * @return
	 */
	private CMsgPackage deleteAudios(CMsgPackage recvMsg) {
		CMsgPackage replyMsg = null;
		if (recvMsg == null) {
			AppLog.Logger.error("CAudioManager", "setRingtone null return");
		} else {
			// The reply is built before parsing, so a JSON error still returns it, carrying
			// headers only.
			replyMsg = new CMsgPackage();
			replyMsg.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
			replyMsg.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
			replyMsg.setMsgHeadVer(recvMsg.getMsgHeadVer());

			try {
				JSONObject jsonObj = recvMsg.getJsonData();
				JSONArray jsonAudioIds = jsonObj.getJSONArray("audio_id_list");

				Vector<Long> nAudioIds = CommonFun.parseLongList(jsonAudioIds);
				// One result is expected for each id, in the same order as the ids passed in.
				Vector<Integer> errorIds = AudioMediaManager.updateAudioStatus(nAudioIds, context);

				JSONObject backObj = new JSONObject();
				JSONArray deleteJsons = new JSONArray();
				// Results are paired with ids by position, bounded by the result count. For
				// example, ids [5, 9] with results [0, 1] give
				// [{"id":"5","result":0},{"id":"9","result":1}].
				for (int i = 0; i < errorIds.size(); i++) {
					JSONObject errObj = new JSONObject();
					// The id is sent as a string, built by concatenating it with an empty string.
					errObj.put("id", nAudioIds.get(i) + "");
					errObj.put("result", errorIds.get(i));
					deleteJsons.put(errObj);
				}
				backObj.put("delete_result_list", deleteJsons);

				replyMsg.setJsonData(ResponseBuilder.jsonResult(true, backObj));
			} catch (JSONException e) {
				AppLog.Logger.error("CAudioManager", e.toString());
			}
		}
		return replyMsg;
	}

	/**
	 * 获取数据库中模拟听歌的音频的数量
	 * 
	 * @param recvMsg
	 * @return
	 */
	private CMsgPackage getAudioCount(CMsgPackage recvMsg) {
		if (recvMsg == null) {
			AppLog.Logger.error("CAudioManager", "getAllAudioListSize null return");
			return null;
		}

		CMsgPackage msg = new CMsgPackage();
		msg.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
		msg.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
		msg.setMsgHeadVer(recvMsg.getMsgHeadVer());

		try {
			// The count comes from the database; on a JSON error the reply carries headers only.
			int getAllAudioSize = AudioDatabase.getInstance().count(context);
			JSONObject sizeResult = new JSONObject();
			sizeResult.put("audiosize", getAllAudioSize);
			AppLog.Logger.debug("CAudioManager", "GET_AUDIO_LIST_SIZE sizeResult:" + sizeResult.toString());
			msg.setJsonData(ResponseBuilder.jsonResult(true, sizeResult));
		} catch (JSONException e) {
			AppLog.Logger.error("CAudioManager", e.toString());
		}

		return msg;
	}

	/**
	 * 设置音频为铃声
	 * 
	 * @param recvMsg
	 * @return
	 */
	private CMsgPackage setRingtone(CMsgPackage recvMsg) {
		if (recvMsg == null) {
			AppLog.Logger.error("CAudioManager", "setRingtone null return");
			return null;
		}

		CMsgPackage msg = new CMsgPackage();
		msg.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
		msg.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
		msg.setMsgHeadVer(recvMsg.getMsgHeadVer());

		// The whole request JSON is handed to the database, and whatever object it returns is
		// wrapped as a success result.
		JSONObject sizeResult = recvMsg.getJsonData();
		JSONObject retObj = AudioDatabase.getInstance().setRingtone(sizeResult, context);

		msg.setJsonData(ResponseBuilder.jsonResult(true, retObj));
		return msg;
	}
}
