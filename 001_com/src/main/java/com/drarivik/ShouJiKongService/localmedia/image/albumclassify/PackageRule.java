/*
 * Holds one app's media rule: package identity and install state, plus separate picture and music
 * settings for source folders, backup and restore paths, auto-check flags, status and music size
 * and duration limits. Instances are flattened through Parcel. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order: common fields first, then picture,
 * then music. version and mZhMark are not parcelled, so they come back at their defaults. Equality
 * and hashing use packageName alone, so two rules for one package collide in sets and maps.
 */
package com.drarivik.ShouJiKongService.localmedia.image.albumclassify;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Set;

public class PackageRule implements Parcelable {
	
	/**强制安装*/
	public static final int RULE_APP_TYPE_FORCE_INSATALL = 1;
	/**非强制安装类型的应用*/
	public static final int RULE_APP_TYPE_NORMAL = 3;
	
	/**软件包*/
	private String packageName;
	
	/**图片默认备份文件夹名称*/
	private String picturePath;
	
	/**备份音乐备份路径**/
	private String musicPath;
	
	/**图片备份文件夹名称 - 中文存储*/
	private String mZhMark;
	
	/**图片还原路径*/
	private String pictureRestorePath;
	
	/**音乐还原路径*/
	private String musicRestorePath;
	
	/**软件icon URL*/
	private String iconUrl;
	
	/**本软件图片备份路径*/
	private HashMap<String, Integer> pictureBackupPaths;
	
	/**本软件音乐备份路径*/
	private HashMap<String, Integer> musicBackupPaths;
	
	/**软件图片路径*/
	private HashMap<String, Integer> picturePaths;
	
	/**软件音乐路径*/
	private HashMap<String, Integer> musicPaths;

	/**版本号*/
	private int version;
	
	/**软件名称*/
	private String name;
	
	/**本地图标地址*/
	private String localIconPath;
	
	/**是否已安装*/
	private boolean isInstalled;
	
	/** 状态 */
	private int status;
	
	/**app的类型（是强制安装还是非强制安装）*/
	private int appType = RULE_APP_TYPE_NORMAL;
	
	/**是否有图片规则*/
	private boolean hasPictureRule;
	
	/**是否有音乐规则*/
	private boolean hasMusicRule;
	
	/**图片规则是否自动勾选**/
	private boolean isPictureAutoCheck;
	/**
	 * Written and read as an int next to the picture flags; this class does not check its values.
	 */
	private int pictureStatus;
	
	/**音乐规则是否自动勾选**/
	private boolean isMusicAutoCheck;
	/**
	 * Written and read as an int next to the music flags; this class does not check its values.
	 */
	private int musicStatus;
	
	/**音频SQL的查询类型（媒体数据、FTS数据、混合数据）**/
	private int musicSqlType;
	
	/**是否是备份AMR音频文件**/
	private int musicType;
	
	/**音乐文件最小大小限制**/
	private long musicMinSize;
	
	/**音乐文件最小时长限制**/
	private long musicMinDuration;
	
	/**
	 * Leaves every field at its default except appType, which starts as RULE_APP_TYPE_NORMAL.
	 */
	public PackageRule() {
		this.appType = RULE_APP_TYPE_NORMAL;
		
	}
	
	/**
	 * Sets only the common and picture fields. The music fields, status and version keep their
	 * defaults, and appType keeps RULE_APP_TYPE_NORMAL from its initializer.
	 */
	public PackageRule(String pn, HashMap<String, Integer> pictureBackupPaths, String picturePath, String rsp,
			String iu, String n, String lip, boolean inst, boolean hasPictureRule) {
		
		this.localIconPath = lip;
		this.packageName = pn;
		this.pictureBackupPaths = pictureBackupPaths;
		this.picturePath = picturePath;
		this.pictureRestorePath = rsp;
		this.iconUrl = iu;
		this.name = n;
		this.isInstalled = inst;
		this.hasPictureRule = hasPictureRule;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes. Adding or moving a field on one side only
	 * shifts every later read and yields a corrupted object.
	 */
	public PackageRule(Parcel in) {
		this.packageName = in.readString();
		this.iconUrl = in.readString();
		this.name = in.readString();
		this.localIconPath = in.readString();
		// Any non-zero byte means true, which matches the 1 or 0 written by writeToParcel.
		this.isInstalled = in.readByte() != 0;
		this.appType = in.readInt();
		this.status = in.readInt();
		
		//pic
		this.pictureBackupPaths = new HashMap<String, Integer>();
		// If a null map was written, readHashMap gives null, so this field may be null after
		// unparcelling.
		this.pictureBackupPaths = in.readHashMap(HashMap.class.getClassLoader());
		this.picturePath = in.readString();
		this.pictureRestorePath = in.readString();
		this.hasPictureRule = in.readByte() != 0;
		this.isPictureAutoCheck = in.readByte() != 0;
		this.pictureStatus = in.readInt();
		this.picturePaths = in.readHashMap(HashMap.class.getClassLoader());
		
		//音乐
		this.musicBackupPaths = new HashMap<String, Integer>();
		this.musicBackupPaths = in.readHashMap(HashMap.class.getClassLoader());
		this.musicPath = in.readString();
		this.musicRestorePath = in.readString();
		this.hasMusicRule = in.readByte() != 0;
		this.isMusicAutoCheck = in.readByte() != 0;
		this.musicStatus = in.readInt();
		this.musicMinSize = in.readLong();
		this.musicMinDuration = in.readLong();
		this.musicSqlType = in.readInt();
		this.musicType = in.readInt();
		// The last read matches the last write, musicPaths, so any new field has to be added at
		// the same position on both sides.
		this.musicPaths = in.readHashMap(HashMap.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// Nothing needs a special contents flag, so this returns 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write sequence is the format that PackageRule(Parcel) reads back. version and
		// mZhMark are left out, so receivers see 0 and null for them.
		dest.writeString(packageName);
		dest.writeString(iconUrl);
		dest.writeString(name);
		dest.writeString(localIconPath);
		dest.writeByte((byte) (isInstalled ? 1 : 0));
		dest.writeInt(appType);
		dest.writeInt(status);
		
		//pic
		dest.writeMap(pictureBackupPaths);
		dest.writeString(picturePath);
		dest.writeString(pictureRestorePath);
		dest.writeByte((byte)(hasPictureRule ? 1 : 0));
		dest.writeByte((byte)(isPictureAutoCheck ? 1 : 0));
		dest.writeInt(pictureStatus);
		dest.writeMap(picturePaths);
		
		//音乐
		dest.writeMap(musicBackupPaths);
		dest.writeString(musicPath);
		dest.writeString(musicRestorePath);
		dest.writeByte((byte)(hasMusicRule ? 1 : 0));
		dest.writeByte((byte)(isMusicAutoCheck ? 1 : 0));
		dest.writeInt(musicStatus);
		// The two limits go as longs and must be read with readLong in the same slots.
		dest.writeLong(musicMinSize);
		dest.writeLong(musicMinDuration);
		dest.writeInt(musicSqlType);
		dest.writeInt(musicType);
		dest.writeMap(musicPaths);
		
	}

	/**
	 * Android finds this field by name to rebuild single instances and arrays when unparcelling.
	 */
	public static final Creator<PackageRule> CREATOR = new Creator<PackageRule>() {
		@Override
		public final PackageRule createFromParcel(Parcel in) {
			return new PackageRule(in);
		}

		@Override
		public final PackageRule[] newArray(int size) {
			return new PackageRule[size];
		}
	};
	
	
	/**
	 * @return the picturePath
	 */
	@Deprecated
	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return packageName;
	}

	
	
	/**
	 * @param packageName the packageName to set
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * @return the pictureBackupPaths
	 */
	public HashMap<String, Integer> getPictureBackupPaths() {
		return pictureBackupPaths;
	}

	
	
	/**
	 * @param BackupPaths the pictureBackupPaths to set
	 */
	public void setPictureBackupPaths(HashMap<String, Integer> BackupPaths) {
		this.pictureBackupPaths = BackupPaths;
	}

	/**
	 * @return the pictureRestorePath
	 */
	public String getPictureRestorePath() {
		return pictureRestorePath;
	}

	
	
	/**
	 * @param restorePath the pictureRestorePath to set
	 */
	public void setPictureRestorePath(String restorePath) {
		this.pictureRestorePath = restorePath;
	}

	
	
	

	/**
	 * @return the iconUrl
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	
	
	/**
	 * @param iconUrl the iconUrl to set
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the mZhMark
	 */
	public String getZhMark() {
		return mZhMark;
	}

	
	
	/**
	 * @param zhMark the mZhMark to set
	 */
	public void setZhMark(String zhMark) {
		this.mZhMark = zhMark;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Prints only the common fields and the keys of pictureBackupPaths, in map iteration
		// order. The music settings are left out. Example: version 2, package p and keys a and b
		// give " version=2 packageName=p backupPaths=[ a b ] restorePath=...".
		buffer.append(" version=").append(version);
		buffer.append(" packageName=").append(packageName);
		buffer.append(" backupPaths=[ ");
		// A null or empty map prints as "[ ] " and does not throw.
		if(pictureBackupPaths != null && pictureBackupPaths.size() > 0){
			for(String str : pictureBackupPaths.keySet()){
				buffer.append(str).append(" ");
			}
		}
		buffer.append("] ");
		buffer.append("restorePath=").append(pictureRestorePath).append(" iconUrl=")
		.append(iconUrl).append(" name=").append(name).append(" path=").append(picturePath)
		.append(" localIconpath=").append(localIconPath).append(" isInstalled=").append(isInstalled)
		.append(" appType=").append(appType);
		return buffer.toString();
	}

	/**
	 * @return the localIconPath
	 */
	public String getLocalIconPath() {
		return localIconPath;
	}

	
	
	/**
	 * @param localIconPath the localIconPath to set
	 */
	public void setLocalIconPath(String localIconPath) {
		this.localIconPath = localIconPath;
	}

	
	
	/**
	 * @return the isInstalled
	 */
	public boolean isInstalled() {
		return isInstalled;
	}

	
	
	/**
	 * @param isInstalled the isInstalled to set
	 */
	public void setInstalled(boolean isInstalled) {
		this.isInstalled = isInstalled;
	}



	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}



	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	/**
	 * 是否是有图片规则的软件
	 * @return
	 */
	public boolean isHasPictureRule() {
		return hasPictureRule;
	}

	public void setHasPictureRule(boolean hasPictureRule) {
		this.hasPictureRule = hasPictureRule;
	}
	
	public void setMusicStatus(int musicStatus) {
		this.musicStatus = musicStatus;
	}

	public HashMap<String, Integer> getMusicBackupPaths() {
		return musicBackupPaths;
	}

	public void setMusicBackupPaths(HashMap<String, Integer> musicBackupPaths) {
		this.musicBackupPaths = musicBackupPaths;
	}

	public String getMusicPath() {
		return musicPath;
	}

	public void setMusicPath(String musicPath) {
		this.musicPath = musicPath;
	}

	public String getMusicRestorePath() {
		return musicRestorePath;
	}

	public void setMusicRestorePath(String musicRestorePath) {
		this.musicRestorePath = musicRestorePath;
	}

	public boolean isHasMusicRule() {
		return hasMusicRule;
	}

	public void setHasMusicRule(boolean hasMusicRule) {
		this.hasMusicRule = hasMusicRule;
	}

	public boolean isMusicAutoCheck() {
		return isMusicAutoCheck;
	}

	public void setMusicAutoCheck(boolean isMusicAutoCheck) {
		this.isMusicAutoCheck = isMusicAutoCheck;
	}

	public int getMusicStatus() {
		return musicStatus;
	}

	public long getMusicMinSize() {
		return musicMinSize;
	}
	
	public void setMusicMinSize(long musicMinSize) {
		this.musicMinSize = musicMinSize;
	}
	
	public long getMusicMinDuration() {
		return musicMinDuration;
	}
	
	public void setMusicMinDuration(long musicMinDuration) {
		this.musicMinDuration = musicMinDuration;
	}

	public int getMusicSqlType() {
		return musicSqlType;
	}

	public void setMusicSqlType(int mSqlType) {
		this.musicSqlType = mSqlType;
	}
	
	public int getMusicType() {
		return musicType;
	}
	
	public void setMusicType(int mType) {
		this.musicType = mType;
	}

	public int getPictureStatus() {
		return pictureStatus;
	}

	public void setPictureStatus(int pictureStatus) {
		this.pictureStatus = pictureStatus;
	}

	public boolean isPictureAutoCheck() {
		return isPictureAutoCheck;
	}

	public void setPictureAutoCheck(boolean isPictureAutoCheck) {
		this.isPictureAutoCheck = isPictureAutoCheck;
	}

	public HashMap<String, Integer> getMusicPaths() {
		return musicPaths;
	}

	public void setMusicPaths(HashMap<String, Integer> musicPaths) {
		this.musicPaths = musicPaths;
	}

	public HashMap<String, Integer> getPicturePaths() {
		return picturePaths;
	}

	public void setPicturePaths(HashMap<String, Integer> picturePaths) {
		this.picturePaths = picturePaths;
	}
	
	public String getPathKeyWords() {
		String results = "";
		// A null or empty backup map gives the empty string.
		if (pictureBackupPaths == null || pictureBackupPaths.isEmpty()) {
			return results;
		}
		StringBuffer sBuffer = new StringBuffer();
		Set<String> path = pictureBackupPaths.keySet();
		// Each key is followed by "|", so keys a and b give "a|b|" in map iteration order, with a
		// trailing bar.
		for (String s : path) {
			sBuffer.append(s).append("|");
		}
		results = sBuffer.toString();
		return results;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else {
			PackageRule pkgRule = (PackageRule)o;
			boolean result = false;
			// Two rules whose package names are both null count as equal.
			if(packageName == null && pkgRule.packageName == null){
				return true;
			}
			// Matching non-null package names make two rules equal, whatever their other fields
			// hold.
			if(packageName != null && packageName.equals(pkgRule.packageName)) {
				return true;
			} else {
				// Otherwise falls back to Object identity, which is false for two distinct
				// objects.
				result = super.equals(o);
			}
			return result;
		}
	}

	@Override
	public int hashCode() {
		// Agrees with equals: equal package names give equal hashes, and a null name hashes to 0.
		return packageName == null ? 0 : packageName.hashCode();
	}
}
