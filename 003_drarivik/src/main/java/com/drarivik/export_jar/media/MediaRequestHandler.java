/*
 * Routes one incoming socket request to the image, audio or video adapter by its numeric function
 * code. readJson decodes the request payload as UTF-8 JSON for the codes that carry one.
 * dispatchRequest picks the handler and passes on the socket so the adapter can reply itself. It
 * returns true when a handler was called and false for an unknown code or an exception.
 */
package com.drarivik.export_jar.media;

import android.content.Context;
import android.os.Environment;

import com.drarivik.export_jar.adapter.AudioAdapter;
import com.drarivik.export_jar.adapter.ImageAdapter;
import com.drarivik.export_jar.adapter.VideoAdapter;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.SocketPack;

import java.io.File;
import java.io.FileWriter;
import java.net.Socket;

import org.json.JSONObject;

public final class MediaRequestHandler {
	
	/**
	 * Written on every dispatch, from any thread that calls dispatchRequest.
	 */
	private static int lastFuncCode = -1;

	/**
	 * Copies getLength() bytes of payload and parses them. On any failure it logs, tries to write
	 * the raw text to Log.txt on external storage, and returns null. Callers must therefore cope
	 * with a null result.
	 */
	public static JSONObject readJson(SocketPack pack) {
		int jsonLen = pack.getLength();
		byte[] jsonbyte = new byte[jsonLen];
		pack.copyPayload(jsonbyte);
		JSONObject jol = null;
		String jsonstring = null;
		try {
			jsonstring = new String(jsonbyte, "utf-8");
			jol = new JSONObject(jsonstring);
		} catch (Exception e) {
			AppLog.Logger.error("CMediaShunt", e.toString());
			// dump the unparsable payload to external storage
			try {
			// If decoding itself failed, jsonstring is still null here. Writing it then throws,
			// and the empty catch below hides that.
			String sdpath = Environment.getExternalStorageDirectory()
					.getPath();
			File file = new File(sdpath + "/Log.txt");
			FileWriter fw = new FileWriter(file);
			fw.write(jsonstring);
			fw.close();
			} catch (Exception e2) {
			}
			AppLog.Logger.error("Backuprestore", "ReadJsonFromPack Fail...");
		}
		return jol;
	}

	/**
	 * Each branch matches one code and passes the adapter a mode number along with the original
	 * code. The logged name is the only label given for a code. Codes whose branch does not return
	 * fall through to the unknown-code error below.
	 */
	public static boolean dispatchRequest(Socket sock, int func,
			SocketPack pack, Context context) {
		try {
			lastFuncCode = func;
			if (24577 == func) {
				AppLog.Logger.info("CMediaShunt", "MEDIA_GET_BUCKET_LIST.....");
				ImageAdapter.getInstance().dispatch(context, null, sock,
						2, func);
				return true;
			} else if (24578 == func) {
				// This code goes to BitmapDecoder rather than ImageAdapter, and its boolean result
				// becomes this method's result.
				JSONObject json = readJson(pack);
				AppLog.Logger.info("CMediaShunt", "MEDIA_GET_IMG_INFO_LIST.....");
				return BitmapDecoder.getInstance().handleRequest(func, json);
			} else if (24580 == func) {
				JSONObject json  = readJson(pack);
				AppLog.Logger.info("CMediaShunt", "MEDIA_ADD_IMG_FILE.....");
				ImageAdapter.getInstance().dispatch(context, json, sock,
						1, func);
				return true;
			} else if (24579 == func) {
				JSONObject json = readJson(pack);
				// When the payload did not parse, json is null and toString throws. The outer
				// catch then logs the error and returns false.
				AppLog.Logger.info("CMediaShunt", "MEDIA_DEL_IMG_FILE....." + json.toString());
				ImageAdapter.getInstance().dispatch(context, json, sock,
						0, func);
				return true;
			} else if (24581 == func) {
				AppLog.Logger.info("CMediaShunt", "MEDIA_RECOVER_DEL_IMG.....");
				ImageAdapter.getInstance().dispatch(context, null, sock,
						7, func);
				return true;
			} else if (24582 == func) {
				AppLog.Logger.info("CMediaShunt", "MEDIA_RECOVER_LASTTIME_DEL_IMG.....");
				ImageAdapter.getInstance().dispatch(context, null, sock,
						8, func);
				return true;
			} else if (24613 == func) {
				AppLog.Logger.info("CMediaShunt", "MEDIA_CLEAN_RECYCLE_BIN.....");
				ImageAdapter.getInstance().dispatch(context, null, sock,
						9, func);
				return true;
			} else if (24584 == func) {
				AppLog.Logger.info("CMediaShunt", "MEDIA_IMAGE_IDS_BY_DATE.....");
				JSONObject json = readJson(pack);
				ImageAdapter.getInstance().dispatch(context, json, sock,
						3, func);
				AppLog.Logger.info("CMediaShunt", "MEDIA_IMAGE_IDS_BY_DATE....." + String.valueOf(json));
				return true;
			} else if (24585 == func) {
				AppLog.Logger.info("CMediaShunt", "MEDIA_GET_IMG_INFO_BY_IDS.....");
				JSONObject json = readJson(pack);
				ImageAdapter.getInstance().dispatch(context, json, sock,
						4, func);
				return true;
			} else if (24592 == func) {
				AppLog.Logger.info("CMediaShunt", "MEDIA_SET_AS_WALLPAPER.....");
				JSONObject json = readJson(pack);
				ImageAdapter.getInstance().dispatch(context, json, sock,
						5, func);
				return true;
			} else if (24593 == func) {
				AppLog.Logger.info("CMediaShunt", "MEDIA_IMAGE_IDS_BY_BUCKET.....");
				JSONObject json = readJson(pack);
				ImageAdapter.getInstance().dispatch(context, json, sock,
						6, func);
				return true;
			} else if (24599 == func) {
				AppLog.Logger.info("CMediaShunt", "MEDIA_GET_INCREASE_IMAGE_LIST.....");
				ImageAdapter.getInstance().dispatch(context, null, sock,
						10, func);
				return true;
			} else if (24612 == func) {
				AppLog.Logger.info("CMediaShunt", "MEDIA_EXPORT_INCREASE_IMAGE.....");
				ImageAdapter.getInstance().dispatch(context, null, sock,
						11, func);
				return true;
			} else if (24595 == func) {
				// This branch only logs. It has no return, so it ends in the unknown-code error
				// and returns false.
				AppLog.Logger.info("CMediaShunt", "MEDIA_START_SCREEN_SHOT.....");
			} else if (24600 == func) {
				AppLog.Logger.info("CMediaShunt", "Audioadapter test MEDIA_AUDIO_INFO_LIST!");
				AudioAdapter.getInstance().dispatchRequest(context, null, sock,
						0, func);
				return true;
			} else if (24601 == func) {
				AppLog.Logger.info("CMediaShunt", "MEDIA_AUDIO_SET_RINGTONE.....");
				JSONObject json = readJson(pack);
				AudioAdapter.getInstance().dispatchRequest(context, json, sock,
						1, func);
				return true;
			}else if (24610 == func) {
				AppLog.Logger.info("CMediaShunt", "MEDIA_AUDIO_PC_ADDED_LIST.....");
				// The raw pack is passed instead of parsed JSON, so AudioAdapter reads the payload
				// itself.
				AudioAdapter.getInstance().dispatchRequest(context, pack, sock,
						2, func);
				return true;
			}
			else if (24611 == func) {
				AppLog.Logger.info("CMediaShunt", "MEDIA_AUDIO_PC_DELED_LIST.....");
				AudioAdapter.getInstance().dispatchRequest(context, pack, sock,
						3, func);
				return true;
			}else if (24624 == func) {
				AppLog.Logger.info("CMediaShunt", "Audioadapter test MEDIA_AUDIO_INFO_LIST_SIZE!");
				AudioAdapter.getInstance().dispatchRequest(context, null, sock,
						5, func);
				return true;
			}else if (24640 == func) {
				AppLog.Logger.info("CMediaShunt", "Videoadapter test MEDIA_VIDEO_INFO_LIST_SIZE!");
				VideoAdapter.getInstance().dispatch(context, null, sock,
						3, func);
				return true;
			}else if (24643 == func) {
				AppLog.Logger.info("CMediaShunt", "Videoadapter test MEDIA_GET_VIDEOS_NUM!");
				VideoAdapter.getInstance().dispatch(context, null, sock,
						12, func);
				return true;
			}else if (24641 == func) {
				AppLog.Logger.info("CMediaShunt", "Videoadapter test MEDIA_GET_VIDEOS_NUM!");
				JSONObject json = readJson(pack);
				VideoAdapter.getInstance().dispatch(context, json, sock,
						1, func);
				return true;
			}else if (24642 == func) {
				AppLog.Logger.info("CMediaShunt", "Videoadapter test MEDIA_GET_VIDEOS_NUM!");
				JSONObject json = readJson(pack);
				VideoAdapter.getInstance().dispatch(context, json, sock,
						0, func);
				return true;
			}
		} catch (Exception e) {
			AppLog.Logger.error("CMediaShunt", e.toString());
			return false;
		}
		AppLog.Logger.error("CMediaShunt",
				String.format("Unknown func code %d", func));
		return false;
	}

}
