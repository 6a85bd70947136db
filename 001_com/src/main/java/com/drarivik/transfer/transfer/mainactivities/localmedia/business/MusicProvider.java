/*
 * Reads audio rows from the platform media store into MusicBean lists and groups those beans into
 * AlbumBean albums. queryAllMusic reads every row of the external audio store, and queryAllBell
 * reads only internal-store rows flagged as ringtone, alarm or notification. Both drop rows whose
 * path is empty or has no slash, whose file is absent, or whose size stays non-positive.
 * queryAlbumListByHitRule then sends each music bean to an album named by a classification hit
 * rule, skips it, or groups it by its parent directory value. Tracks grouped by directory are then
 * split into two fixed albums, ringtones and local music, with the device's default ringtone,
 * notification and alarm paths found through RingtoneManager.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.business;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.core.query.ContentQueryUtil;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.MusicBeanComparator;
import com.drarivik.transfer.transfer.mainactivities.localmedia.MediaUtils;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.MusicClassifyHelper;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicClassify;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicHitRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.MountedVolumePathsTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicProvider {
	private static final String TAG = MusicProvider.class.getSimpleName();

	// 默认项目查询
	private static final String[] MUSIC_DEFAULT_PROJECTION = new String[] {
			Media._ID, 
			Media.DATE_MODIFIED,
			Media.DATA,
			Media.DISPLAY_NAME,
			Media.SIZE,
			Media.ALBUM,
			Media.DURATION, 
			Media.ARTIST, 
			Media.YEAR,
			Media.IS_RINGTONE,
			Media.IS_NOTIFICATION,
			Media.IS_ALARM,
			Media.TITLE
	};

	/**
	 * 查询所有音乐和铃声、闹铃、提醒音
	 */
	public static List<MusicBean> queryAllAudio(Context context) {
		// queryAllMusic returns a list on every path, including after an exception, so
		// musicBeanList is never null here; bell beans are appended after all music beans.
		List<MusicBean> musicBeanList = queryAllMusic(context);
		List<MusicBean> bellBeanList = queryAllBell(context);
		if (bellBeanList != null && bellBeanList.size() > 0) {
			musicBeanList.addAll(bellBeanList);
		}
		return musicBeanList;
	}

	/**
	 * 查询所有音乐媒体
	 */
	public static List<MusicBean> queryAllMusic(
			Context context) {

		List<MusicBean> musicBeanList = new ArrayList<MusicBean>();
		Cursor cursor = null;
		try {
			// No selection is given, so every external audio row comes back, including rows
			// flagged as ringtones; the cursor is closed in the finally block on every exit.
			cursor = ContentQueryUtil.query(context, Media.EXTERNAL_CONTENT_URI,
					MUSIC_DEFAULT_PROJECTION, null, null, null);

			// A null cursor yields an empty list; this return still passes through finally, which
			// ignores the null cursor.
			if (cursor == null) {
				return musicBeanList;
			}
			if (cursor != null && cursor.getCount() > 0) {
				// 遍历
				int idIndex = cursor.getColumnIndex(Media._ID);
				// Column indexes are resolved by name once per cursor, so the loop does not depend
				// on the projection order.
				int modifyTimeIndex = cursor.getColumnIndex(Media.DATE_MODIFIED);
				int dataIndex = cursor.getColumnIndex(Media.DATA);
				int nameIndex = cursor.getColumnIndex(Media.DISPLAY_NAME);
				int sizeIndex = cursor.getColumnIndex(Media.SIZE);
				int albumIndex = cursor.getColumnIndex(Media.ALBUM);
				int durationIndex = cursor.getColumnIndex(Media.DURATION);
				int artistIndex = cursor.getColumnIndex(Media.ARTIST);
				int yearIndex = cursor.getColumnIndex(Media.YEAR);
				int ringtoneIndex = cursor.getColumnIndex(Media.IS_RINGTONE);
				int titleIndex = cursor.getColumnIndex(Media.TITLE);

				while (cursor.moveToNext()) {
					MusicBean bean = new MusicBean();
					String path = cursor.getString(dataIndex);
					
					// 跳过空路径和不含目录分隔符的路径
					if (TextUtils.isEmpty(path)
							|| (path != null && path.indexOf("/") < 0)) {
						continue;
					}
					
					// Only existence is checked here, while queryAllBell also requires the file to
					// be readable.
					if (path != null) {
						File file = new File(path);
						if (!file.exists()) {
							continue;
						}
					}

					bean.setId(cursor.getLong(idIndex));
					bean.setPath(path);
					// getModifytime normalises the stored value to seconds, as shown there.
					bean.setDateModified(getModifytime(cursor, modifyTimeIndex));
					bean.setAlbum(cursor.getString(albumIndex));
					bean.setDisplayName(cursor.getString(nameIndex));
					bean.setSize(cursor.getLong(sizeIndex));
					bean.setDuration(cursor.getLong(durationIndex));
					bean.setArtist(cursor.getString(artistIndex));
					// The album art path field receives the YEAR column as a decimal string, for
					// example year 2010 becomes "2010".
					bean.setAlbumArtPath("" + cursor.getInt(yearIndex));
					// Only IS_RINGTONE marks a track as favorite here; the album grouping later
					// uses that flag to put the track into the ringtone album instead of the music
					// album.
					bean.setFavorite(cursor.getInt(ringtoneIndex) == 1 ? true
							: false);
					bean.setTitle(cursor.getString(titleIndex));

					// A store size of zero or less falls back to the file length, for example SIZE
					// 0 with a 4096-byte file gives 4096; if the file length is also zero the row
					// is dropped.
					if (bean.getSize() <= 0) {
						File file = new File(path);
						long size = file.length();
						if (size > 0) {
							bean.setSize(size);
						} else {
							continue;
						}
					}

					musicBeanList.add(bean);
				}
			}
		} catch (Exception exception) {
			// Any exception is logged, and the beans added before it are still returned.
			Logger.e(TAG, exception.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return musicBeanList;
	}

	/**
	 * 查询所有铃声、闹铃、提醒音
	 */
	public static List<MusicBean> queryAllBell(
			Context context) {

		List<MusicBean> musicBeanList = new ArrayList<MusicBean>();
		Cursor cursor = null;
		try {
			// The row matches when any one of the three flags equals the bound value "1".
			String selection = Media.IS_RINGTONE + "=? or "
					+ Media.IS_ALARM + "=? or " + Media.IS_NOTIFICATION
					+ "=?";
			String[] selectionArgs = new String[] { "1", "1", "1" };

			// Only the internal store is queried, so bells on external storage come only from
			// queryAllMusic.
			cursor = ContentQueryUtil.query(context, Media.INTERNAL_CONTENT_URI,
					MUSIC_DEFAULT_PROJECTION, selection, selectionArgs, null);

			if (cursor == null) {
				return musicBeanList;
			}
			if (cursor != null && cursor.getCount() > 0) {
				// 遍历
				int idIndex = cursor.getColumnIndex(Media._ID);
				int modifyTimeIndex = cursor.getColumnIndex(Media.DATE_MODIFIED);
				int dataIndex = cursor.getColumnIndex(Media.DATA);
				int nameIndex = cursor.getColumnIndex(Media.DISPLAY_NAME);
				int sizeIndex = cursor.getColumnIndex(Media.SIZE);
				int albumIndex = cursor.getColumnIndex(Media.ALBUM);
				int durationIndex = cursor.getColumnIndex(Media.DURATION);
				int artistIndex = cursor.getColumnIndex(Media.ARTIST);
				int yearIndex = cursor.getColumnIndex(Media.YEAR);
				int titleIndex = cursor.getColumnIndex(Media.TITLE);

				while (cursor.moveToNext()) {
					MusicBean bean = new MusicBean();
					String path = cursor.getString(dataIndex);
					
					// 跳过空路径和不含目录分隔符的路径
					if (TextUtils.isEmpty(path)
							|| (path != null && path.indexOf("/") < 0)) {
						continue;
					}
					
					if (path != null) {
						File file = new File(path);
						if (!file.exists() || !file.canRead()) {
							continue;
						}
					}

					bean.setId(cursor.getLong(idIndex));
					bean.setPath(path);
					bean.setDateModified(getModifytime(cursor, modifyTimeIndex));
					bean.setAlbum(cursor.getString(albumIndex));
					bean.setDisplayName(cursor.getString(nameIndex));
					bean.setSize(cursor.getLong(sizeIndex));
					bean.setDuration(cursor.getLong(durationIndex));
					bean.setArtist(cursor.getString(artistIndex));
					bean.setAlbumArtPath("" + cursor.getInt(yearIndex));
					// Every row here passed the bell selection, so favorite is set without reading
					// the ringtone flag.
					bean.setFavorite(true);
					bean.setTitle(cursor.getString(titleIndex));

					if (bean.getSize() <= 0) {
						File file = new File(path);
						long size = file.length();
						if (size > 0) {
							bean.setSize(size);
						} else {
							continue;
						}
					}

					musicBeanList.add(bean);
				}
			}
		} catch (Exception exception) {
			Logger.e(TAG, exception.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return musicBeanList;
	}
	
	// 修改时间若像是毫秒值则换算为秒
	private static long getModifytime(Cursor cursor, int index){
		long modifytime = cursor.getLong(index);
    	// A missing or non-positive time is replaced by the current time in seconds, which then
    	// falls below the range test and is returned unchanged.
    	if (modifytime <= 0) {
    		modifytime = System.currentTimeMillis()/1000;
    	}
    	// A value between now/10 and now*10 in milliseconds is taken as milliseconds. With now at
    	// 1.7e12 ms, a stored 1.7e12 becomes 1.7e9, while a seconds value of 1.7e9 lies below
    	// 1.7e11 and is kept.
    	if (System.currentTimeMillis()/10 < modifytime && modifytime < System.currentTimeMillis()*10) {
    		return modifytime / 1000;
    	}else {
    		return modifytime;
    	}
	}
	
	/**
	 * 从musicBeanList中所有提取所有音乐专辑
	 * @param musicBeanList 所有音乐
	 * @param bellBeanList 所有类型的铃声、闹钟、提示音
	 */
	public static List<AlbumBean> queryAlbumListByHitRule(Context context, List<MusicBean> musicBeanList, List<MusicBean> bellBeanList) {
		// 取得所有音乐分类
		List<MusicClassify> classifyList = MusicClassifyHelper.getInstance(context).getClassifyList();
		// 用于关联每一个目录获得它所在的专辑
		Map<String, AlbumBean> albumBeanMapUseByDirectory = new HashMap<String, AlbumBean>();
		// 用于收集根据分类规则命中的专辑
		Map<String, AlbumBean> hitRuleAlbumBeanMap = new HashMap<String, AlbumBean>();
		// 用于收集其他音乐的专辑
		Map<String, AlbumBean> otherAlbumBeanMapUseByDirectory = new HashMap<String, AlbumBean>();
		// Both fallback maps are keyed by parent directory path and get the same album under the
		// same key at once.
		Map<String, AlbumBean> otherAlbumBeanMapUseByName = new HashMap<String, AlbumBean>();
		
		// 默认专辑 - 本地铃声
		AlbumBean localRingtoneAlbum = new AlbumBean("local_ringtone_album", context.getString(ResourceIds.local_ringtone_album));
		// The two default albums share type, group type and media type and differ only in key,
		// label and rank (20001 here, 20002 for music).
		localRingtoneAlbum.setType(1);
		localRingtoneAlbum.setRank(20001L);
		localRingtoneAlbum.setGroupType(2);
		localRingtoneAlbum.setMediaType(3);
		// 用于收集铃声
		AlbumBean sourceAlbumBean1 = localRingtoneAlbum;
		// 默认专辑 - 本地音乐
		AlbumBean localMusicAlbum = new AlbumBean("local_music_album", context.getString(ResourceIds.local_music_album));
		localMusicAlbum.setType(1);
		localMusicAlbum.setRank(20002L);
		localMusicAlbum.setGroupType(2);
		localMusicAlbum.setMediaType(3);
		// 用于收集歌曲
		AlbumBean sourceAlbumBean2 = localMusicAlbum;
		// Each music bean is placed by its parent directory value; a bean with a null value joins
		// no album at all.
		for (MusicBean media : musicBeanList) {
			String path = media.getParentDirPath();
			if (path != null) {
				boolean hasSkipped = false;
				boolean hasHitted = false;
				
				// Classifies and rules are tried in list order, and the first valid rule that
				// skips or hits decides the track.
				for (MusicClassify classify : classifyList) {
					List<MusicHitRule> hitRuleList = classify.getMusicHitRuleList();
					if (hitRuleList == null || hitRuleList.size() <= 0) {
						continue;
					}
					for (MusicHitRule hitRule : hitRuleList) {
						if (!hitRule.getValid()) {
							// 规则无效
							continue;
						}
						
						// Once a directory has been given a hit-rule album, later tracks in that
						// directory join it at once, without being tested against skip paths
						// again.
						AlbumBean albumBeanMapUseBydirectory = albumBeanMapUseByDirectory.get(path);
						if (albumBeanMapUseBydirectory != null) {
							// 当前路径的专辑已经被收集
							albumBeanMapUseBydirectory.addMediaFile(media);
							// Albums in this directory map are hit-rule albums whose type is the
							// rule's app type; the listener is left out only when that app type
							// equals Integer.MAX_VALUE.
							if (albumBeanMapUseBydirectory.getType() != Integer.MAX_VALUE) {
								media.addOnClientCheckedListener(albumBeanMapUseBydirectory);
							}
							hasHitted = true; // true: 表示命中了分类规则并根据分类规则收集成功
							break;
						}
						
						// 将path根绝对路径转化成从sdcard命名的相对根路径来进行规则匹配
						String relativePath = MountedVolumePathsTool.getInstance(context).convert2RelativePathForSdcardRootPath(path);
						
						// 过滤路径（不处理）
						if (!TextUtils.isEmpty(hitRule.getSkipPaths())
								&& new MediaUtils.SkipPaths(hitRule.getSkipPaths()).match(relativePath)) {
							// 路径命中（不处理）
							hasSkipped = true;
							// A skip match is tested before the hit match of the same rule, and a
							// skipped track also stays out of the fallback albums below.
							break;
						}
						
						// 路径命中（收集）
						if (new MediaUtils.HitPaths(hitRule.getHitPaths()).match(relativePath)) {
							// Hit albums are keyed by the rule's names value, so several
							// directories matching rules with the same names share one album whose
							// path is the first such directory.
							AlbumBean albumBeanMapUseByName = hitRuleAlbumBeanMap.get(hitRule.getNames());
							if (albumBeanMapUseByName == null) {
								// 专辑不存在，则构造
								albumBeanMapUseByName = new AlbumBean(hitRule.getNames(), hitRule.getCnames(), false);
								albumBeanMapUseByName.setMediaType(3);
								albumBeanMapUseByName.setPackageName(classify.getPackageName());
								albumBeanMapUseByName.setIconUrl(hitRule.getIconUrl());
								albumBeanMapUseByName.setPath(path);
								albumBeanMapUseByName.setType(hitRule.getAppType());
								albumBeanMapUseByName.setGroupType(hitRule.getGroupType());
								hitRuleAlbumBeanMap.put(hitRule.getNames(), albumBeanMapUseByName);
								albumBeanMapUseByDirectory.put(path, albumBeanMapUseByName);
							} else {
								// Each further directory is mapped to the existing album so that
								// the cache lookup above finds it for later tracks.
								if (!albumBeanMapUseByDirectory.containsKey(path)) {
									albumBeanMapUseByDirectory.put(path, albumBeanMapUseByName);
								}
							}
							
							
							albumBeanMapUseByName.addMediaFile(media);
							media.addOnClientCheckedListener(albumBeanMapUseByName);
							hasHitted = true;
							break;
						}
					}
					// Leaves the classify loop as soon as the inner rule loop has skipped or
					// placed the track.
					if (hasSkipped || hasHitted) {
						break;
					}
				}
				// Tracks that no rule hit or skipped are grouped by directory under an album whose
				// name comes from the first track's album tag.
				if (!hasSkipped && !hasHitted) {
					AlbumBean otherAlbumByDirectory = otherAlbumBeanMapUseByDirectory.get(path);
					if (otherAlbumByDirectory != null) {
						// 当前路径的专辑已经被收集
						otherAlbumByDirectory.addMediaFile(media);
						continue;
					}
					
					// 按目录归组，以音乐的专辑名命名
					AlbumBean albumBeanMapUseByName = otherAlbumBeanMapUseByName.get(path);
					if (albumBeanMapUseByName == null) {
						albumBeanMapUseByName = new AlbumBean(media.getAlbum(), media.getAlbum());
						albumBeanMapUseByName.setMediaType(1);
						albumBeanMapUseByName.setPath(path);
						albumBeanMapUseByName.setType(Integer.MAX_VALUE);
						albumBeanMapUseByName.setGroupType(3);
						
						otherAlbumBeanMapUseByName.put(path, albumBeanMapUseByName);
						otherAlbumBeanMapUseByDirectory.put(path, albumBeanMapUseByName);
					}

					albumBeanMapUseByName.addMediaFile(media);
				}
			}
		}
		
		List<AlbumBean> albumBeans = new ArrayList<AlbumBean>();
		// The ringtone and music albums are built only when at least one track fell through to
		// directory grouping; otherwise bellBeanList is ignored and only hit-rule albums are
		// returned.
		if (otherAlbumBeanMapUseByName.size() > 0) {
			String ringtonePath = getRingtoneFilePath(context);
			String alarmPath = getAlarmFilePath(context);
			String notificationPath = getNotificationFilePath(context);

			// 将其他目录中的音乐分入铃声专辑和音乐专辑
			for (AlbumBean albumBean : otherAlbumBeanMapUseByName.values()) {
				List<MusicBean> audioList = albumBean.getMediaList();
				if (audioList == null || audioList.size() <= 0) {
					continue;
				}
				for (MusicBean audio : audioList) {
					String currentPath = audio.getPath();
					if (currentPath != null) {
						// Play count marks a default sound, 3 for ringtone, 2 for notification and
						// 1 for alarm, checked in that order so the first match wins; a null
						// default path never matches.
						if (currentPath.equals(ringtonePath)) {
							audio.setPlayCount(3);
						} else if (currentPath.equals(notificationPath)) {
							audio.setPlayCount(2);
						} else if (currentPath.equals(alarmPath)) {
							audio.setPlayCount(1);
						}
					}
					
					// Favorite tracks go only to the ringtone album, and other tracks go to the
					// music album and also to the ringtone album when they are a device default.
					if (audio.isFavorite()) {
						// 当前音乐是收藏的铃声
						sourceAlbumBean1.addMediaFile(audio); // 加入铃声专辑
						audio.addOnClientCheckedListener(sourceAlbumBean1);
					} else {
						// 当前音乐不是收藏的铃声
						sourceAlbumBean2.addMediaFile(audio); // 加入音乐专辑
						audio.addOnClientCheckedListener(sourceAlbumBean2);
						
						if (audio.getPlayCount() != 0) { // 铃声、通知音、闹钟
							sourceAlbumBean1.addMediaFile(audio); // 加入铃声专辑
							audio.addOnClientCheckedListener(sourceAlbumBean1);
						}
					}
				}
			}
			
			// 将铃声列表中的默认铃声、通知音、闹钟加入铃声专辑
			if (bellBeanList != null && bellBeanList.size() > 0) {
				// A bell bean joins the ringtone album only if its path is one of the three
				// current defaults; other bells appear in no returned album.
				for (MusicBean audio : bellBeanList) {
					String currentPath = audio.getPath();
					if (currentPath != null) {
						if (currentPath.equals(ringtonePath)) {
							audio.setPlayCount(3);
						} else if (currentPath.equals(notificationPath)) {
							audio.setPlayCount(2);
						} else if (currentPath.equals(alarmPath)) {
							audio.setPlayCount(1);
						}
					}
					
					if (audio.getPlayCount() != 0) { // 铃声、通知音、闹钟
						sourceAlbumBean1.addMediaFile(audio);
						audio.addOnClientCheckedListener(sourceAlbumBean1);
					}
				}
			}
			
			if (null != sourceAlbumBean1) {
				List<MusicBean> soundList = sourceAlbumBean1.getMediaList();
				if (null != soundList) {
					// Only the ringtone album is sorted, using MusicBeanComparator; the music
					// album keeps insertion order.
					Collections.sort(soundList, new MusicBeanComparator());
				}
             	albumBeans.add(sourceAlbumBean1);
			}
			if (null != sourceAlbumBean2) {
				albumBeans.add(sourceAlbumBean2);
			}
		}
		
		// Result order is the ringtone album, then the music album, then hit-rule albums in
		// HashMap iteration order; the per-directory fallback albums are not returned themselves.
		albumBeans.addAll(hitRuleAlbumBeanMap.values());
		return albumBeans;
	}
	
	/**
	 * 构造调用的音乐专辑数据（以分类数据库中的数据为基础）
	 * @param context 当前上下文
	 */
	public static List<AlbumBean> queryAlbumListByScanDirectoryRule(Context context) {
		// Albums come straight from the classification helper's stored scan result, with no media
		// store query here.
		return MusicClassifyHelper.getInstance(context).pollScanResultFormDb();
	}
	
	public static String getRingtoneFilePath(Context context) {
		// Each of the three getters returns null when no default is set, when the default URI is
		// outside the audio content URIs, or when the query fails.
		return queryRingtoneFilePath(context, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
	}
	
	public static String getAlarmFilePath(Context context) {
		return queryRingtoneFilePath(context, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM));		
	}
	
	public static String getNotificationFilePath(Context context) {
		return queryRingtoneFilePath(context, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));	
	}
	
	private static String queryRingtoneFilePath(Context context, Uri ringtoneUri) {
		if (ringtoneUri == null || ringtoneUri.toString() == null) {
			return null;
		}
		String ringtoneUriString = ringtoneUri.toString();
		// Only URIs under the internal or external audio content URI are queried; any other URI
		// returns null without a query.
		if (ringtoneUriString.startsWith(Media.INTERNAL_CONTENT_URI.toString())
				|| ringtoneUriString.startsWith(Media.EXTERNAL_CONTENT_URI.toString())) {
			String[] projection = new String[] {
					Media.DATA
		    };
		    
			Cursor cursor = null;
			String path = null;
			try {
				cursor = ContentQueryUtil.query(context, ringtoneUri, projection, null, null, null);
				// The projection has the single DATA column, so index 0 of the first row is the
				// file path.
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
			} catch (Exception exception) {
				// The stack trace is printed and the method returns null, because path is still
				// null.
				exception.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return path;
		}
		
		return null;
	}
}
