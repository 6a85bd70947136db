/*
 * Serves video requests chosen by request id in process: delete, add by media scan, album list,
 * date-paged listing, lookup by id, recycle-bin recovery and clearing, a report of new DCIM
 * videos, a reset of the export marker, and a count. Several paths send their JSON through
 * SocketUtils themselves instead of returning it. execute must run first, because it stores the
 * instance context that addVideos uses and the static application context that getThumbnailPath
 * uses. For deletes, deleteVideos registers this object as MediaDeleter's callback, and onResult
 * later reports the ids it receives, tagged with the bucketType that the delete request saved.
 */
package com.drarivik.ShouJiKongService.core.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.drarivik.ShouJiKongService.core.RequestTask;
import com.drarivik.ShouJiKongService.core.ResponseListener;
import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.ShouJiKongService.core.bean.BucketInfo;
import com.drarivik.ShouJiKongService.core.bean.VideoInfo;
import com.drarivik.ShouJiKongService.core.media.MediaDeleter;
import com.drarivik.ShouJiKongService.core.media.DeleteCallback;
import com.drarivik.ShouJiKongService.core.media.MediaScanner;
import com.drarivik.ShouJiKongService.core.media.MediaScannerType;
import com.drarivik.ShouJiKongService.core.media.MediaUtil;
import com.drarivik.ShouJiKongService.core.media.RecycleBinManager;
import com.drarivik.ShouJiKongService.prefs.ExportImagePreferences;
import com.drarivik.ShouJiKongService.prefs.PhotoPreferences;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 针对视频数据的请求的Handler。
 */
public final class VideoDataHandler extends RequestTask implements DeleteCallback{
	public static volatile boolean enabled = true;

	/**
	 * Set by execute; addVideos builds its MediaScanner from this field, not from a parameter.
	 */
	private Context context = null;
	/**
	 * Stays -1 until a delete request sets it; onResult copies it into the reply.
	 */
	private int bucketType = -1;

	//video查询
	private static Context appContext = null;
	/**
	 * Thumbnail table that getThumbnailPath queries.
	 */
	private static final Uri thumbnailUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
	/**
	 * getThumbnailPath reads only the DATA column of this projection, which holds the thumbnail
	 * file path.
	 */
	private static final String[] PROJECTION = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };

	/**
	 * Equals the step of 100 by which queryVideosByDate advances its offset.
	 */
	private final int pageSize = 100;

	/**
	 * 保存上下文并执行请求。
	 */
	@Override
	public final void execute(Context context, ResponseListener listener, Object request, Socket socket, int requestId, int actionCode) {
		this.context = context;
		// Static and overwritten by every execute; getThumbnailPath is static and depends on some
		// instance having run execute.
		appContext = context.getApplicationContext();
		super.execute(context, listener, request, socket, requestId, actionCode);
	}

	/**
	 * 针对不同请求进行不同处理。
	 */
	@Override
	public final Object process(Object requestObj, Context context) {
		// Cases that break still end in super.process. Cases 2, 4 and 12 return their own result
		// instead.
		switch (getRequestId()) {
		case 0:
			// No reply is built here; the delete result goes out later through onResult.
			deleteVideos((JSONObject) requestObj, context);
			break;
		case 1:
			addVideos((JSONObject) requestObj);
			break;
		case 2:
			final VideoDB vdb = VideoDB.getInstance();
			// Returns the albums wrapped under "bucket_list", or null if building the JSON fails.
			return buildAlbumList(vdb.getAllVideoAlbumList(context));
		case 3:
			// The returned JSON is ignored, because queryVideosByDate sends every page over the
			// socket itself.
			queryVideosByDate(context);
			break;
		case 4:
			// Returns the matching VideoInfo list, or null when "video_id_list" is missing or the
			// query throws.
			return queryVideosById((JSONObject) requestObj, context);
		case 7:
			RecycleBinManager.getInstance().recoverAllFiles(context);
			break;
		case 8:
			RecycleBinManager.getInstance().recoverLastDeleted(context);
			break;
		case 9:
			RecycleBinManager.getInstance().clearRecycleBin();
			break;
		case 10:
			// Sends its own reply using this request's action code.
			reportIncreaseVideo(context);
			break;
		case 11:
			long updatetimes = System.currentTimeMillis();
			long lastcurrentTime = 0;

			lastcurrentTime = PhotoPreferences.getLong(PhotoPreferences.updateTimeKey);

			// For example, with a stored time of 1000 and a current time of 2000, 2000 is stored
			// and the reported-id list under idKey is reset, so the next increase report filters
			// out no earlier ids.
			if(updatetimes>lastcurrentTime){
				Logger.debug("VideoDBManager","ProtocolChangeExportTime lasttime is :"+Logger.formatTime(lastcurrentTime));
				PhotoPreferences.putLong2(PhotoPreferences.updateTimeKey, updatetimes);
				ExportImagePreferences.putString2(ExportImagePreferences.idKey,"");
			}
			break;
		case 12:
			final VideoDB vdb1 = VideoDB.getInstance();
			final int len = vdb1.getVideoCount(context);
			// The count is returned boxed as an Integer instead of going through super.process.
			return len;
		default:
			return super.process(requestObj, context);
		}
		return super.process(requestObj, context);
	}

	private void reportIncreaseVideo(Context context){
		// Sends "increase_image_list" with videos under DCIM that were modified after the stored
		// update time and are not yet listed under idKey. Any exception is only logged, and then
		// nothing is sent.
		try{
			long lasttime = 0;

			lasttime = PhotoPreferences.getLong(PhotoPreferences.updateTimeKey);
			int record = PhotoPreferences.getInt(PhotoPreferences.isFirstKey);
			String basepath = Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM).getPath();
			Logger.debug("getIncreaseVideo","getIncreaseVideo lasttime:"+lasttime+" record_times:"+record);
			String existData = ExportImagePreferences.getString(ExportImagePreferences.idKey, "");
			JSONObject jsonResult = new JSONObject();
			// 首次启动时间为0，不做上报
			if (lasttime != 0 && record != 1 ) {
				Logger.info("getIncreaseVideo","getIncreaseVideo getVideoInfoByIDList!");

				ArrayList<VideoInfo> videoList = null;
				// No selection and no arguments, so every video row is read and the filtering
				// happens in the loop below.
				videoList = VideoDB.getInstance().getVideoListBySelection(null, null, false, context);

				ArrayList<JSONObject> imageInfoListTemp = new ArrayList<JSONObject>();
				if (videoList != null&&videoList.size()>0) {
					for (VideoInfo info : videoList) {
						// 数据库中的ＩＤ
						final long id = info.getId();
						// 文件的date
						final long date = info.getDate_modified();
						// The stored string holds each id as "id:", so only a whole entry
						// matches.
						if ((":" + existData).indexOf(":" + id + ":") != -1) {
							continue;//过滤已上传完成多视频
						}

						// lasttime is in milliseconds and date_modified is compared in seconds,
						// hence the /1000: a lasttime of 5,000,000 ms is compared as 5,000 s.
						if (date > lasttime/1000&&info.getPath().contains(basepath)) {
							JSONObject imageobj = new JSONObject();
							imageobj.put("file_path", info.getPath());
							imageobj.put("file_id", String.valueOf(id));
							imageInfoListTemp.add(imageobj);
						}
					}// end for
					JSONArray jsonarrayvideo = new JSONArray();
					for (JSONObject info : imageInfoListTemp) {
						if (info != null)
							jsonarrayvideo.put(info);
					}
					jsonResult.put("increase_image_list",jsonarrayvideo);
				} else {
					JSONArray jsonarrayimage = new JSONArray();
					jsonResult.put("increase_image_list",jsonarrayimage);
				}
			} else {// 首次执行
				JSONArray jsonarrayimage = new JSONArray();
				jsonResult.put("increase_image_list",jsonarrayimage);
			}
			Logger.debug("getIncreaseVideo","getIncreaseVideo jsonResult.toString():"
					+ jsonResult.toString());
			SocketUtils.sendString(getActionCode(), jsonResult.toString());
		}catch(Exception e){
			Logger.debug("VideoDBManager",e.toString());
		}
	}

	/**
	 * Resolves the JSON ids to queue entries, starts their deletion, and records their paths for
	 * the recycle bin under a single timestamp key.
	 */
	private void deleteVideos(JSONObject delvideo,Context context){
		// 存放删除文件的路径
		ArrayList<String> deletePathList = null;

		// 文件删除
		if (delvideo != null) {
			try {
				// 获取image_id_list
				final JSONArray jsonIDs = delvideo.getJSONArray("image_id_list");
				// 获取bucket_type
				bucketType=delvideo.getInt("bucket_type");
				Logger.info("VideoDBManager", "pcdelVideo delimageInfoList jsonVideoIDs\uff1a"+jsonIDs);
				// Returns null if any id is malformed, and then nothing is deleted.
				ArrayList<BaseQueue> delVideoList = queryQueuesByIds(jsonIDs,context);
				// 执行删除查询到的图片ID
				if (delVideoList != null && (delVideoList == null || delVideoList.size() != 0)) {
					Logger.info("VideoDBManager", "pcdelVideo delimageInfoList result! delimageInfoList size:"+delVideoList.size());
					// Registers this object so MediaDeleter reports completed ids through
					// onResult.
					MediaDeleter.getInstance().setCallback(this);
					MediaDeleter.getInstance().startDelete(delVideoList,context);

					// One timestamp keys the whole batch of paths in deletedFilesMap.
					final long tempTime = System.currentTimeMillis();
					// 添加到回收站
					deletePathList = new ArrayList<String>();
					for (int i = 0; i < delVideoList.size(); i++) {
						final VideoInfo info = (VideoInfo) delVideoList.get(i);
						final String path = info.getPath();
						if (info == null)
							continue;
						RecycleBinManager.getInstance();
						// prepareMove is static; it is given each path together with the list that
						// collects the batch.
						RecycleBinManager.prepareMove(path, deletePathList);
					}
					// 记录删除文件
					RecycleBinManager.getInstance().deletedFilesMap.put(tempTime,deletePathList);
				}
			} catch (Exception e) {
				Logger.debug("VideoDBManager",e.toString());
			}
		}
	}

	/**
	 * PC发来添加视频路径数据。
	 */
	private void addVideos(JSONObject candroidImage) {
		Logger.info("VideoDBManager", "pc add video!");
		if (candroidImage != null) {
			try {
				// Each element must be an object with a "path" string; a malformed element throws,
				// and the whole add is then dropped after logging.
				final JSONArray jsonImagePathList = candroidImage.getJSONArray("video_path_list");
				if (jsonImagePathList != null) {
					ArrayList<String> addImagePathList = new ArrayList<String>();
					for (int i = 0; i < jsonImagePathList.length(); i++) {
						final JSONObject m = (JSONObject) jsonImagePathList.get(i);
						final String path = m.getString("path");
						if (path != null) {
							addImagePathList.add(path);
						}
					}
					// Uses the context stored by execute.
					MediaScanner scanner = new MediaScanner(context);
					scanner.startScan(addImagePathList,MediaScannerType.ADDVIDEO);
					Logger.verbose("VideoDBManager", "ppc add image end!");
				}
			} catch (Exception e) {
				Logger.debug("VideoDBManager",e.toString());
			}

		}
	}

	/**
	 * 根据ID查询Video
	 */
	private static ArrayList<VideoInfo> queryVideosById(JSONObject videoIds,Context context) {
		// For example, ids ["5","9"] produce the selection "_id=? OR _id=?" with args {"5","9"},
		// so the values travel as bound arguments and are not pasted into the SQL.
		ArrayList<VideoInfo> listinfo = null;
		Logger.debug("getVideoinfoByid","getVideoinfoByid");
		if (videoIds != null) {
			try {
				// 获取video_id_list
				final JSONArray jsonIDs = videoIds.getJSONArray("video_id_list");
				final String[] args = new String[jsonIDs.length()];

				final StringBuilder temp = new StringBuilder();

				boolean first = true;
				for (int i = 0; i < jsonIDs.length(); i++) {
					if (!first) {
						temp.append(" OR ");
					}
					temp.append("_id=?");
					args[i] = jsonIDs.getString(i);
					first = false;
					Logger.info("getVideoinfoByid","getVideoinfoByid jsonIDs.getString(i):"+jsonIDs.getString(i));
				}// end for

				final String selection = temp.toString();
				Logger.info("getVideoinfoByid","getVideoinfoByid jargs:"+args.toString());
				listinfo = VideoDB.getInstance().getVideoListBySelection(args, selection, true, context);

				Logger.debug("getVideoinfoByid","getVideoinfoByid stop!");
			} catch (Exception e) {
				Logger.debug("VideoDBManager",e.toString());
			}

		}
		return listinfo;
	}

	/**
	 * 根据日期查询视频Id列表，每页100条分批发送
	 */
	private static JSONObject queryVideosByDate(Context context) {
		// index goes 0, 100, 200 and so on, and the loop stops only when a call returns an empty
		// list. If the calls return 100, 100, 30 and then 0 entries, three pages go out with code
		// 24584 and one empty terminator goes out with code 24640. A null list throws, which is
		// logged and ends the loop.
		JSONObject jsonResult = null;
		int index = 0;
		Logger.debug("VideoDBManager","getVideoListFromAlbum start!");
		try {
			ArrayList<VideoInfo> videoList = null;
			do{
				videoList = VideoDB.getInstance().getVideoListByOffset("", index, context);
				index = index + 100;
				JSONArray jsonArray = null;
				for (int i = 0; i < videoList.size(); i++) {//修改日期视频
					VideoInfo videoinfo = videoList.get(i);
					long date_modified = videoinfo.getDate_modified();
					long id = videoinfo.getId();
					String string_id = String.valueOf(id);

					// date_modified is in seconds; it is turned into milliseconds, the hour,
					// minute and second are set to zero in the default time zone, and the result
					// is divided back to seconds, giving the start of that local day.
					Date tempdate = new Date(date_modified * 1000);
					tempdate.setHours(0);
					tempdate.setMinutes(0);
					tempdate.setSeconds(0);
					long TruncTime = tempdate.getTime() / 1000;
					if (jsonArray == null) {
						jsonArray = new JSONArray();
					}
					JSONObject video = new JSONObject();
					video.put("id", string_id + "");
					video.put("date", date_modified + "");
					video.put("file_path", videoinfo.getPath());
					video.put("size", videoinfo.getSize() + "");
					video.put("display_name", videoinfo.getDisplay_name());
					video.put("duration", videoinfo.getDuration());
					video.put("thumbnail_path", videoinfo.getThumb_path());

					JSONObject date_video = new JSONObject();
					date_video.put("date", TruncTime + "");
					// Despite the key name, each entry holds a single video object, not a list.
					date_video.put("video_id_list", video);
					jsonArray.put(date_video);
				}// end for
				if (jsonArray != null&&jsonArray.length()>0) {
					jsonResult = new JSONObject();
					jsonResult.put("video_list_by_date", jsonArray);
					jsonResult.put("bucket_type", (long) 0);
				}
				// jsonResult keeps the last non-empty page, so on the empty final round bucketId
				// comes from that page, and that page always holds 0; with no earlier page it is
				// also 0.
				if (jsonResult != null || videoList.size() == 0) {// 当返回长度为0，传输默认的
					final long bucketId = jsonResult != null ? jsonResult.getLong("bucket_type") : 0;
					if (videoList.size() == 0) {
						JSONObject temp = new JSONObject();
						temp.put("video_list_by_date", new JSONArray());
						// 最后一次 要设置camerabucket为所需传输图片的BucketType号
						temp.put("bucket_type", bucketId);
						SocketUtils.sendString(24640, temp.toString());
					} else {
						SocketUtils.sendString(24584, jsonResult.toString());
					}
				}

			}while(videoList.size()!=0);
			Logger.info("VideoDBManager", "getVideoListFromAlbum end!"	+ "jsonResult:" + jsonResult);
		} catch (Exception e) {
			Logger.debug("VideoDBManager",e.toString());
		}
		// Returns the last non-empty page, or null; process ignores this value.
		return jsonResult;

	}


	/**
	 * 创建视频集合专辑
	 */
	private static JSONObject buildAlbumList(ArrayList<BucketInfo> bucketInfoList) {
		// A null or empty bucket list still yields an empty "bucket_list"; an exception makes the
		// result null.
		JSONObject jsonResult = null;
		try {
			jsonResult = new JSONObject();
			JSONArray jsoaNArray = null;
			if (bucketInfoList == null) {
				jsoaNArray = new JSONArray();
			} else {
				jsoaNArray = new JSONArray();
				if (bucketInfoList != null&&bucketInfoList.size()>0) {
					for (BucketInfo bucketInfo : bucketInfoList) {
						final String bucketId = bucketInfo.getBucketId();
						final int count = bucketInfo.getCount();

						bucketInfo.setCount(count);
						Logger.info("VideoDBManager", "tempimageList albumid:" + bucketId + " j:" + count);
						jsoaNArray.put(bucketInfo.toJson());
					}
				}
			}
			jsonResult.put("bucket_list", jsoaNArray);

			Logger.info("VideoDBManager", "getAllVideoAlbum jsonresult:" + jsonResult.toString());

		} catch (Exception e) {
			Logger.debug("VideoDBManager",e.toString());
			jsonResult = null;
		}
		return jsonResult;
	}

	/**
	 * 根据Id集合查询队列视频
	 */
	private static ArrayList<BaseQueue> queryQueuesByIds(JSONArray jsonIDs, Context context) {
		// Like queryVideosById, except that each array element is an object whose "id" string is
		// bound. Only a JSONException is caught, and it leaves the result null.
		ArrayList<BaseQueue> list = null;
		if (jsonIDs != null) {
			try {
				final String[] args = new String[jsonIDs.length()];

				final StringBuilder temp = new StringBuilder();

				boolean first = true;
				for (int i = 0; i < jsonIDs.length(); i++) {
					if (!first) {
						temp.append(" OR ");
					}
					temp.append("_id=?");
					args[i] = jsonIDs.getJSONObject(i).getString("id");
					first = false;
				}// end for
				final String selection = temp.toString();
				list = VideoDB.getVideoBaseQueueList(args, selection, context);
			} catch (JSONException e) {
				Logger.debug("VideoDBManager",e.toString());
			}
		}
		return list;
	}

	@Override
	public final void onResult(Vector<String> delList, boolean isFull) {
		// Each id is reported with result 0; delList is cleared after copying, which empties the
		// caller's vector. The reply waits half a second before going out under this request's
		// action code.
		try {

				JSONObject jsonResult = new JSONObject();
				JSONArray jsodeleteList = new JSONArray();
				for (int i = 0; i < delList.size(); i++) {
					final String delfileid = delList.get(i);
					JSONObject delResultfile = new JSONObject();
					delResultfile.put("id", delfileid);
					delResultfile.put("result", 0);
					jsodeleteList.put(delResultfile);
				}
				delList.clear();
				jsonResult.put("delete_result_list",jsodeleteList);
				jsonResult.put("bucket_type",bucketType);
				jsonResult.put("plugged",0);
				Logger.info("delfile", "pcdelVideo del result:"+ jsonResult.toString());
				Thread.sleep(500);
				SocketUtils.sendString(getActionCode(), jsonResult.toString());
		} catch (Exception e) {
			Logger.debug("VideoDBManager",e.toString());
		}
	}

	/**
	 * 指定图片或视频的 id，返回图片或视频的缩略图路径，如果未生成缩略图，则返回 null。
	 *
	 * @param id
	 *            图片或视频的 id
	 * @return 返回图片或视频的缩略图路径，如果未生成缩略图，则返回 null
	 */
	public static String getThumbnailPath(long id) {
		// Looks up the MINI_KIND thumbnail for the video id and keeps the first row's DATA path
		// only if that file exists. Errors are swallowed, and the cursor is closed on both paths,
		// with the catch nulling it so the finally block does not close it again.
		String result = null;
		Cursor c = null;
		try {
			final String[] args = new String[] {"" + id,String.valueOf(MediaStore.Video.Thumbnails.MINI_KIND)};
			c = MediaUtil.query2(appContext, thumbnailUri, PROJECTION,"video_id=? and kind=?", args, null);
			if (c != null) {
				if (c.moveToFirst()) {
					result = MediaUtil.getStringColumn(c,MediaStore.Video.Media.DATA);
				}

				if (result != null) {
					if (!new File(result).exists()) {
						result = null;
					}
				}
			}
		} catch (Exception e) {
			if (c != null) {
				c.close();
				c = null;
			}
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return result;
	}
}
