/*
 * Serves image requests from a connected PC: HandleObject dispatches on getAction() to delete,
 * rescan, list albums and images, set the wallpaper, drive the recycle bin and report images added
 * since the last export, and most handlers reply through CommonFun.sendStringMessage. handleData
 * stores the request context in a field before delegating to DataManager; addImages and
 * setWallpaper read that field, so they depend on handleData having run first. Deletion hands
 * matched images to DelMediaQueueManager with this object registered as callback, and
 * returnSuccessDelMedia then replies using the bucket type saved by deleteImages. Album listings
 * page the image database 100 rows at a time and stream each page as its own message.
 */
package com.drarivik.export_jar.datamanager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;

import com.drarivik.export_jar.datamanager.db.ImageDB;
import com.drarivik.export_jar.datamanager.prefs.ExportPrefs;
import com.drarivik.export_jar.datamanager.prefs.PhotoPrefs;
import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.export_jar.framework.file.DelMediaQueueManager;
import com.drarivik.export_jar.framework.file.DelMediaQueueManagerImpl;
import com.drarivik.export_jar.framework.searchcore.DataManager;
import com.drarivik.export_jar.framework.searchcore.DataManager.HandleDataListener;
import com.drarivik.export_jar.media.BitmapDecoder;
import com.drarivik.export_jar.media.MediaScanner;
import com.drarivik.export_jar.media.MediaScanner.scannerType;
import com.drarivik.export_jar.media.MediaUtil;
import com.drarivik.export_jar.media.RecycleBin;
import com.drarivik.export_jar.media.bean.AlbumInfo;
import com.drarivik.export_jar.media.bean.ImageInfo;
import com.drarivik.export_jar.util2.CommonFun;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *<p>圖片管理器</p>
 *<p>继承自{@code DataManager}，用于处理各种图片（如文件夹、回收站）相关的任务</p>
 */
public final class ImageManager extends DataManager implements DelMediaQueueManagerImpl {
	public static volatile boolean enabled = true; 
	
	/**
	 * 一次请求取回的图片最大数
	 */
	private final int pageSize;
	
	/**
	 * Set by handleData on each request; addImages and setWallpaper use it instead of the context
	 * argument.
	 */
	private Context context = null;
	
	@Override
	public final Object HandleObject(Object object, Context context) {
		// Cases that break out of the switch, and any unmatched action, continue to
		// DataManager.HandleObject; cases that return skip it.
		switch (getAction()) {
			// 删除手机图片
			case 0:
				deleteImages((JSONObject)object, context);
				break;
			// 添加PPC没有扫描到的图片
			case 1:
				addImages((JSONObject) object);
				break;
			// 获取全部图片相册，获取所有的文件夹
			case 2: {
				ImageDB.getInstance();
				return buildAlbumListJson(ImageDB.getAllAlbums(context));
			}
			// 获取图片相册中的所有图片
			case 3:
				return getImageListFromAlbum((JSONObject) object, context);
			// 获取图片信息
			case 4:
				return getImageInfoById((JSONObject) object, context);
			// 设置壁纸
			case 5:
				setWallpaper((JSONObject) object, context);
				break;
			// 按相册获取图片列表
			case 6:
				return getImageListFromOtherAlbum((JSONObject) object, context);
			case 7:
                RecycleBin.getInstance().restoreAll(context);
			    break;
			case 8:
			    RecycleBin.getInstance().recoverLastDeleted(context);
			    break;
			case 9:
			    RecycleBin.getInstance().clearRecycleBin();
			    break;
			case 10:
                reportIncreaseImage(context);
                break;
			case 11:
				// Moves the export checkpoint to now and clears the stored exported-id text, so a
				// later getIncreaseImage only counts images modified after this moment and
				// excludes no ids. Nothing changes if the stored time is already ahead of the
				// clock.
				long nowtime = System.currentTimeMillis();
				long time = PhotoPrefs.getLong("update_time");
				if(nowtime > time){
					Logger.info("ImageDBManager","ProtocolChangeExportTime lasttime is :"+Logger.formatTime(time));
					PhotoPrefs.putLong("update_time", nowtime);
					ExportPrefs.put("id", "");
				}
				break;
		}
		return super.HandleObject(object, context);// 调用DataManager.HandleObject()处理
	}
	
	/**
	 * Saved by deleteImages and echoed in returnSuccessDelMedia; stays -1 until a delete request
	 * has been parsed.
	 */
	private int bucketType = -1;// 待删除图片的相册类型，默认为-1
	
	/**
	 * pageSize is fixed at 100; the paging methods below use their own local size of 100.
	 */
	public ImageManager(){
		pageSize = 100;
	}
	
	@Override
	public final void returnSuccessDelMedia(Vector<String> idList, boolean pluged) {
		try {
			JSONObject jsonResult = new JSONObject();
			JSONArray resultlistList = new JSONArray();
			for (int i = 0; i < idList.size(); i++) {
				String mediaid = idList.get(i);
				JSONObject resultJson = new JSONObject();
				resultJson.put("id", mediaid);
				resultJson.put("result", 0);
				resultlistList.put(resultJson);
			}
			idList.clear();
			jsonResult.put("delete_result_list", resultlistList);
			jsonResult.put("bucket_type", bucketType);
			if(pluged){
				jsonResult.put("plugged", 0);
			}else {
				jsonResult.put("plugged", 1);
			}
			Logger.verbose("delfile", "pcdelImage del result:"+jsonResult.toString());
			Thread.sleep(500);
			CommonFun.sendStringMessage(getFunCode(), jsonResult.toString());
		} catch (Exception e) {
			Logger.info("ImageDBManager", e.toString());
		}
	}
	
	/**
	 * 根据相册Id分页获取图片信息
	 */
	public static ArrayList<ImageInfo> queryImagesByBucket(Context mContext, String bucket_id, int start, int end){
		// Returns null when either argument is null; otherwise fetches the page of rows matching
		// the single bucket_id.
		if(mContext != null && bucket_id != null){
			return ImageDB.getInstance().getImageListByPage(new String[]{bucket_id}, "bucket_id=?", start, end, mContext);
		}
		return null;
	}
	
	/**
	 * Builds one OR clause with a placeholder per id; for example [{"id":"7"},{"id":"9"}] gives
	 * "_id=? OR _id=?" with args {"7","9"}. Each entry must be an object with an "id" field; a
	 * malformed entry throws before the query, and null is returned. Null input also returns null.
	 */
	private static ArrayList<BaseQueue> queryImagesByIds(JSONArray jsonIDs, Context context){
		ArrayList<BaseQueue> delimageInfoList = null;
		if (jsonIDs != null) {
			try {
				String jargs[] = new String[jsonIDs.length()];
				StringBuilder stringBuilder = new StringBuilder();
				boolean first = true;

				for (int i = 0; i < jsonIDs.length(); i++) {
					if (first == false) {
						stringBuilder.append(" OR ");
					}
					first = false;
					stringBuilder.append("_id=?");
					jargs[i] = jsonIDs.getJSONObject(i).getString("id");
				}
				String merge = stringBuilder.toString();
				ImageDB.getInstance();
				delimageInfoList = ImageDB.getImageQueues(jargs, merge, context);
			} catch (JSONException e) {
				Logger.info("ImageDBManager", e.toString());
			}
		} 
		return delimageInfoList;
	}
	/**
	 * 删除手机图片
	 */
	private void deleteImages(JSONObject object, Context context){
		try {
			if (object != null) {
				JSONArray jsonIDs = object.getJSONArray("image_id_list");
				// bucket_type is stored before ids are matched, so it is recorded even when no
				// image matches.
				bucketType = object.getInt("bucket_type");
				Logger.verbose("ImageDBManager", "pcdelImage delimageInfoList jsonImageIDs "+jsonIDs);
				
				ArrayList<BaseQueue> delimageInfoList = queryImagesByIds(jsonIDs, context);
				if(delimageInfoList != null && (delimageInfoList == null || delimageInfoList.size() != 0)){
					Logger.verbose("ImageDBManager", "pcdelImage delimageInfoList result! delimageInfoList size:"
							+ delimageInfoList.size());
					
					// Registering first lets the queue call back into returnSuccessDelMedia for
					// this batch; deletion is then started with the matched entries.
					DelMediaQueueManager.getInstance().registerDelMediaImpl(this);
					DelMediaQueueManager.getInstance().startDelMedia(delimageInfoList, context);
					// 按时间戳记录本次删除的文件路径
					long timeStamp = System.currentTimeMillis();
					ArrayList<String> recycleBins = new ArrayList<String>();
					for (int i = 0; i < delimageInfoList.size(); i++) {
						// Each queued entry is cast to ImageInfo, so an entry of another type
						// throws and the outer catch skips the recycle-bin bookkeeping for the
						// rest of the batch.
						ImageInfo info = (ImageInfo)(delimageInfoList.get(i));
						String mediaid = info.getPath();
						if(info != null)
						{
							RecycleBin.getInstance().prepareRecycle(mediaid, recycleBins);
						}
					}
					// The whole batch is filed under the single timestamp taken after deletion was
					// started.
					RecycleBin.getInstance().pendingDeletes.put(timeStamp, recycleBins);
				}
			}
		} catch (Exception e) {
			Logger.info("ImageDBManager", e.toString());
		}
	}
	/**
	 * 添加PPC没有扫描到的图片
	 */
	private void addImages(JSONObject object){
		Logger.verbose("ImageDBManager", "pc add image!");
		try {
			if (object != null) {
				// Expects image_path_list as an array of path strings; if the key is missing,
				// JSONException is logged and nothing is scanned.
				JSONArray jsonIDs = object.getJSONArray("image_path_list");
				if (jsonIDs != null) {
					ArrayList<String> pathArrayList = new ArrayList<String>();
					for (int i = 0; i < jsonIDs.length(); i++) {
						String filePathString = jsonIDs.getString(i);
						if (filePathString != null){
							// Rewrites the 16-character /storage/sdcard0 prefix to /mnt/sdcard;
							// for example /storage/sdcard0/DCIM/a.jpg becomes
							// /mnt/sdcard/DCIM/a.jpg, and other paths pass through unchanged.
							if(filePathString.startsWith("/storage/sdcard0"))
							{
								filePathString = "/mnt/sdcard" + filePathString.substring(16);
							}
							pathArrayList.add(filePathString);
						}
					}
					// The scanner is built with the context field stored by handleData, not a
					// request argument.
					new MediaScanner(context).startScanner(pathArrayList, scannerType.ADDIMAGE);
					Logger.debug("ImageDBManager", "ppc add image end!");
				}
			}
		} catch (Exception e) {
			Logger.info("ImageDBManager", e.toString());
		}
	}
	
	/**
	 * 构建相册列表：将相册的相关信息打包成json数据
	 */
	private static JSONObject buildAlbumListJson(ArrayList<AlbumInfo> imageList){
		// A null or empty album list still yields {"bucket_list":[]}; only an exception while
		// building makes the result null.
		JSONObject jsonresult = null;
		try {
			jsonresult = new JSONObject();
			JSONArray jsonimageListArray = null;

			if (imageList == null) {
				jsonimageListArray = new JSONArray();

			} else {
				jsonimageListArray = new JSONArray();

				if (imageList != null && imageList.size() > 0) {
					for (int j = 0; j < imageList.size(); j++) {

						AlbumInfo result = imageList.get(j);
						String albumid = result.getAlbumId();
						result.setCount(result.getCount());

						Logger.verbose("ImageDBManager", "tempimageList albumid:"
								+ albumid + " j:" + result.getCount());

						jsonimageListArray.put(result.toJson());
					}
				}
			}
			jsonresult.put("bucket_list", jsonimageListArray);
			Logger.verbose("ImageDBManager","getAllImageAlbum jsonresult:"+ jsonresult.toString());
		} catch (Exception e) {
			Logger.info("ImageDBManager", e.toString());
			jsonresult = null;
		}
		return jsonresult;
	}
	//pc设壁纸
	private synchronized void setWallpaper(JSONObject msJsonObject, Context mContext) {
        try{
            Logger.info("ImageDBManager", "setWallpaper start~");
            // Replies with result 0 on success, 1 when the id is unknown, 2 when the file no
            // longer exists and 3 on any exception, including a missing image_id key.
            int id = msJsonObject.getInt("image_id");

            ImageDB.getInstance();
            ImageInfo image = ImageDB.getImageInfoById(id, mContext);
            Logger.info("ImageDBManager", "setWallpaper get info\u951b\u4e8a");
            if(image == null){
                sendResult(getFunCode(), 1);
                return;
            }
            File file = new File(image.path);
            if(!file.exists()){
                sendResult(getFunCode(), 2);
                return;
            }
            // The wallpaper and window managers come from the context field, while the database
            // lookup above uses the mContext argument.
            WallpaperManager manager = WallpaperManager.getInstance(context);

            int wallpaperDesiredMinimumWidth = manager.getDesiredMinimumWidth();

            int wallpaperDesiredMinimumHeight = manager.getDesiredMinimumHeight();

            // If either desired size is 0 or less, it falls back to twice the screen width by the
            // screen height. For example, a 720x1280 screen gives 1440x1280, and 1440 is passed to
            // the decoder as the larger side.
            if (wallpaperDesiredMinimumWidth <= 0 || wallpaperDesiredMinimumHeight <= 0) {

                WindowManager windowManager = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);

                wallpaperDesiredMinimumWidth = windowManager.getDefaultDisplay().getWidth() * 2;
                wallpaperDesiredMinimumHeight = windowManager.getDefaultDisplay().getHeight();
            }
            int max = Math.max(wallpaperDesiredMinimumWidth, wallpaperDesiredMinimumHeight);
            Bitmap bitmap = BitmapDecoder.decodeSampled(image.path, max);

            // The sampled bitmap is scaled to exactly the target width and height before being set
            // as wallpaper.
            bitmap = MediaUtil.zoomBitmap(bitmap , wallpaperDesiredMinimumWidth, wallpaperDesiredMinimumHeight, "ZOOM");

            manager.setBitmap(bitmap);
            sendResult(getFunCode(), 0);

        } catch(Exception e){
            try {
                sendResult(getFunCode(), 3);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
    
    /**
     * Sends {"result":n} under the given code; callers pass getFunCode() so the reply goes out on
     * the current request's function code.
     */
    private static void sendResult(int action, int result) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("result", result);
        CommonFun.sendStringMessage(action, json.toString());
    }
	
	/**
	 * 根据ID获取图片信息
	 */
	private static ArrayList<ImageInfo> getImageInfoById(JSONObject object,Context context){
		// Here image_id_list holds plain id strings, unlike the objects read by queryImagesByIds;
		// for example ["7","9"] gives "_id=? OR _id=?" with args {"7","9"}. Any failure is logged
		// and null is returned. The list goes back to the caller and is not sent from here.
		ArrayList<ImageInfo> result = null;
		Logger.info("getImageinfoByid", "getImageinfoByid");
		if(object != null){
			try {
				JSONArray jsonIDs = object.getJSONArray("image_id_list");
			    String jargs[] = new String[jsonIDs.length()];
				StringBuilder stringBuilder = new StringBuilder();
				boolean first = true;

				for (int i = 0; i < jsonIDs.length(); i++) {
					if (first == false) {
						stringBuilder.append(" OR ");
					}
					first = false;
					stringBuilder.append("_id=?");
					jargs[i] = jsonIDs.getString(i);
					Logger.verbose("getImageinfoByid", "getImageinfoByid jsonIDs.getString(i):"+jsonIDs.getString(i));
				}
				String merge = stringBuilder.toString();
				Logger.verbose("getImageinfoByid", "getImageinfoByid jargs:"+jargs.toString());
				result = ImageDB.getInstance().getImageListFiltered(jargs,merge,true,context);
				Logger.info("getImageinfoByid", "getImageinfoByid stop!");
			} catch (Exception e) {
				Logger.info("ImageDBManager", e.toString());
			}
		}
		return result;
	}
	/**
	 *根据相册ID获取照片列表并按照日期分类
	 */
	private static JSONObject getImageListFromAlbum(JSONObject object,Context context){
		Logger.info("ImageDBManager","getImageListFromAlbum start!");
		// Day key of the previous image. It survives across pages, while the current group object
		// is reset for each page.
		long lasttime = 0;
		JSONObject jsonResult = null;
		if (object == null)
			return null;
		// 解析来自pc的图片文件夹数据
		try {
			// bucket_id_list and bucket_type are both required; if either is missing the exception
			// is logged, nothing is sent and null is returned.
			JSONArray jsonIDs = object.getJSONArray("bucket_id_list");
			long bucketType = object.getLong("bucket_type");
			StringBuilder stringBuilder = new StringBuilder();
			
			if(jsonIDs == null)
				return null;
			
			String jargs[] = new String[jsonIDs.length()];

			boolean first = true;

			// For two buckets ["a","b"] the clause becomes "bucket_id=? OR bucket_id=?" with args
			// {"a","b"}.
			for (int i = 0; i < jsonIDs.length(); i++) {

				if (first == false) {// 第一次不加OR
					stringBuilder.append(" OR ");
				}

				first = false;
				stringBuilder.append("bucket_id=?");

				jargs[i] = jsonIDs.getString(i);
			}

			String merge = stringBuilder.toString();
			
			final int size = 100;
			int startpoint = 0;//从0开始
			ArrayList<ImageInfo> result;
			// Fetches pages of 100 rows and stops only on an empty page; startpoint advances by
			// the full page size each time, so the last query is the one that returns nothing.
			do{
				result = ImageDB.getInstance().getImageListByPage(jargs,merge,startpoint,size,context);
				startpoint = startpoint + size;
				JSONArray jimagelist = null;// 每天图片列表
				JSONObject jsonimage = null;// 时间戳的JSONObject对象
				JSONArray jimagelabellist = null;// 按日期分组的图片列表
				for(int i = 0;i < result.size();i++){
					ImageInfo info = result.get(i);

					long currentid = info.getId();
					long date_modified = info.getDate_modified();

					String datestring = String.valueOf(currentid);

					// Truncates to the start of the day in the device's default time zone, so a
					// photo taken at 14:30 maps to the seconds value of 00:00 that day; the Date
					// setters are what apply the local zone.
					Date datetime = new Date(date_modified * 1000);// 将秒换成毫秒
					datetime.setHours(0);
					datetime.setMinutes(0);
					datetime.setSeconds(0);
					long timestamp = datetime.getTime() / 1000;

					if(jimagelabellist == null){
						jimagelabellist = new JSONArray();
					}
					// 日期变化时开始新的分组
					if (jsonimage == null || lasttime != timestamp) {
						jsonimage = new JSONObject();
						jsonimage.put("date", String.valueOf(timestamp));
						jimagelist = new JSONArray();
						jsonimage.put("image_id_list", jimagelist);
						jimagelabellist.put(jsonimage);
					}
					
					JSONObject json = new JSONObject();

					json.put("id", "" + info.getId());
					json.put("date", String.valueOf(date_modified));
					json.put("file_path", info.getPath());
					json.put("size", "" + info.getSize());
					json.put("bucket_id", info.getBucket_id());
					json.put("display_name", info.getDisplay_name());
					json.put("width", info.getWidth());
					json.put("height", info.getHeight());
					json.put("orientation", info.getOrientation());
					json.put("thumbnail_path", info.getThumb_path());
					
					jimagelist.put(json);

					lasttime = timestamp;
				}
				
				// jsonResult keeps its last non-null value across pages, so after the loop it
				// holds the most recent non-empty page, and that is what is returned.
				if (jimagelabellist != null && jimagelabellist.length() > 0) {
					jsonResult = new JSONObject();
					jsonResult.put("image_list_by_date", jimagelabellist);
					jsonResult.put("bucket_type", bucketType);
				}
				// Once any page has been built, jsonResult stays non-null, so every later page is
				// sent with code 24584, including the final empty one.
				if (jsonResult != null || result.size() == 0) {
					bucketType = jsonResult != null ? jsonResult.getLong("bucket_type") : bucketType;
					// The empty page that ends the loop sends an empty "image_list_by_date" as the
					// end marker. If the first page is empty, the marker carries the requested
					// bucket_type and null is returned.
					if(result.size() == 0){
						JSONObject sendJson = new JSONObject();
						JSONArray jArray = new JSONArray();
						sendJson.put("image_list_by_date", jArray);
						sendJson.put("bucket_type", bucketType);
						CommonFun.sendStringMessage(24584, sendJson.toString());
					}else{
						CommonFun.sendStringMessage(
								24584,
								jsonResult.toString());// 发送请求
					}
				}
			}while(result.size() != 0);
			Logger.verbose("ImageDBManager", "getImageListFromAlbum end!jsonResult:"+jsonResult);
		} catch (Exception e) {
			Logger.info("ImageDBManager", e.toString());
		}
		return jsonResult;
	}
	
	/**
	 *根据相册ID逐个相册获取照片列表
	 */
	private static JSONObject getImageListFromOtherAlbum(JSONObject object,Context context) {
		// Unlike getImageListFromAlbum, each bucket is paged separately and images are not grouped
		// by day. Each non-empty page goes out as one bucket entry with code 24593.
		JSONObject jsonResult = null;
		JSONArray massage_list = null;
		ArrayList<ImageInfo> All_Image_list = null;
		String[] bucketId = null;
		JSONArray bucketIdArray = null;
		long bucketType = 0;
		try {
			bucketIdArray = object.getJSONArray("bucket_id_list");
			// bucket_type is read with getInt here, but with getLong in getImageListFromAlbum. A
			// missing key is logged, nothing is sent and null is returned.
			bucketType = object.getInt("bucket_type");
			if (bucketIdArray == null)
				return null;
			
			for (int i=0;i < bucketIdArray.length(); i++){
				String id = bucketIdArray.getString(i);
				bucketId = new String[1];
				
				bucketId[0] = id;
				
				int startpoint = 0;//从0开始；
				final int size = 100;//一次请求的图片最大数目
				// Each bucket loops until its first empty page, which is not sent. For example, a
				// bucket of 250 images sends pages of 100, 100 and 50, then makes one more empty
				// query.
				do {
					jsonResult = null;
					massage_list = new JSONArray();
					All_Image_list = ImageDB.getInstance().getImageListByPage(bucketId, "bucket_id=?",
							startpoint, size,context);//根据相册Id获取相册图片
					startpoint = startpoint + size;
					
					//处理该相册中的图片，转换成json格式进行传输
					JSONObject bucket_message = new JSONObject();
					JSONArray image_id_List = new JSONArray();
					bucket_message.put("bucket_id", id);
					for (int j = 0; j < All_Image_list.size(); j++) {
						ImageInfo imageinfo = All_Image_list.get(j);
						JSONObject imageMessage = new JSONObject();
						imageMessage.put("date",
								"" + imageinfo.getDate_modified());
						imageMessage.put("id", "" + imageinfo.getId());
						imageMessage.put("file_path",
								imageinfo.getPath());
						imageMessage.put("size",
								"" + imageinfo.getSize());
						imageMessage.put("bucket_id",
								imageinfo.getBucket_id());
						imageMessage.put("display_name",
								imageinfo.getDisplay_name());
						imageMessage.put("orientation",
								imageinfo.getOrientation());
						imageMessage.put("thumbnail_path",
								imageinfo.getThumb_path());

						image_id_List.put(imageMessage);
					}
					
					bucket_message.put("image_id_list", image_id_List);
					massage_list.put(bucket_message);
					
					//发送出去
					jsonResult = new JSONObject();//json格式传送到PC端
					jsonResult.put("bucket_type", bucketType);
					jsonResult.put("image_list_by_bucket",
							massage_list);
					bucketType = jsonResult.getInt("bucket_type");
					if(All_Image_list.size() != 0){
						//send回去
						CommonFun.sendStringMessage(24593, jsonResult.toString());
					}
				
				} while (All_Image_list.size() != 0);
				
			}
			// 最后发送一个空列表
			jsonResult = new JSONObject();
			// After all buckets, one message with an empty image_list_by_bucket and the requested
			// bucket_type is sent; that message is also the returned value.
			JSONArray jArray = new JSONArray();
			jsonResult.put("image_list_by_bucket", jArray);
			jsonResult.put("bucket_type", bucketType);
			CommonFun.sendStringMessage(24593, jsonResult.toString());
			
			Logger.info("ImageDBManager", "getImageListFromOtherAlbum json:" + jsonResult.toString());
		} catch (Exception e) {
			Logger.info("ImageDBManager", e.toString());
		}
		return jsonResult;
	}
	
	@Override
	public final void handleData(Context mContext, HandleDataListener listener,
			Object msImageInfo, Socket msSocket, int msAction, int msFunCode) {
		// Keeps the request context for addImages and setWallpaper before the base class handles
		// the request.
		context = mContext;
		super.handleData(mContext, listener, msImageInfo, msSocket, msAction, msFunCode);
	}
	/**
	 * 获取上次导出时间之后新增的图片
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static JSONObject getIncreaseImage(Context context) throws JSONException {
		// Returns an empty increase_image_list when no export time has been stored (0) or
		// record_times is 1; otherwise it checks every image in the database.
		long time = PhotoPrefs.getLong("update_time");
		int record_times = PhotoPrefs.getInt("isfirst");
		String DCIMDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
		Logger.info("ImageDBManager", "getIncreaseImage lasttime:"+time+" record_times:"+record_times);
		String orginIDToString = ExportPrefs.get("id", "");
		JSONObject jsonResult = new JSONObject();
		ImageInfo info;
		if(time == 0 || record_times == 1){
			jsonResult.put("increase_image_list", new JSONArray());
		}else{
			Logger.verbose("getIncreaseImage", "getIncreaseImage getImageInfoByIDList!");
			final ArrayList<ImageInfo> imageList = ImageDB.getInstance().getImageListFiltered(null,null,false,context);
			long id;
			long date;
			ArrayList<JSONObject> List = new ArrayList<JSONObject>();
			if (imageList != null && imageList.size() > 0) {
				for (int i = 0; i < imageList.size(); i++) {
					info = imageList.get(i);
					id = info.getId();
					date = info.getDate_modified();
					// update_time is in milliseconds and date_modified in seconds, hence the
					// division by 1000. Only images under the public DCIM directory count. The
					// stored text holds each id as "id:", so only a whole entry matches.
					if( (":" + orginIDToString).indexOf(":" + id + ":") == -1 && date > time/1000 && info.getPath().contains(DCIMDir)){
						JSONObject file = new JSONObject();
						file.put("file_path", info.getPath());
						file.put("file_id", String.valueOf(id));
						List.add(file);
					}
				}
				JSONArray incrementlistList = new JSONArray();
				for (JSONObject json : List){
					if (json != null){
						incrementlistList.put(json);
					}
				}
				jsonResult.put("increase_image_list", incrementlistList);
			}else {
				jsonResult.put("increase_image_list", new JSONArray());
			}
		}
		Logger.info("getIncreaseImage", "getIncreaseImage jsonResult.toString():"+jsonResult.toString());
		return jsonResult;
	}
	/**
	 * 发送新增图片列表
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void reportIncreaseImage(Context context){
		// Sends the getIncreaseImage result on the current function code. Errors are only logged,
		// so no reply is sent on failure.
		JSONObject jsonResult = null;
		try {
			jsonResult = getIncreaseImage(context);
			CommonFun.sendStringMessage(getFunCode(), jsonResult.toString());
		} catch (Exception e) {
			Logger.info("ImageDBManager", e.toString());
		}
	}
}
