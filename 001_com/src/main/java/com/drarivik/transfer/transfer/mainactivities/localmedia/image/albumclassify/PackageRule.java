/*
 * Holds one app package's media rules: picture and music path maps keyed by folder name, restore
 * paths, rule flags, statuses and music size and duration thresholds, plus display data such as
 * name and icon. It travels between components as a Parcelable, and the Parcel constructor reads
 * fields in exactly the order writeToParcel writes them. Identity rests on packageName alone
 * through equals and hashCode, so sets and maps hold one rule per package. version, mZhMark,
 * mExtDirectoryRuleList, mGroupType and mCnamesDesc are never written to the parcel, so after a
 * round trip they come back as null, 0 or their initializer value.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PackageRule implements Parcelable{
    private String packageName;
    private String iconUrl;
    private String name;
    private String mZhMark;
    private String localIconPath;
    private boolean isInstalled;
    private int version;
    private int status;
    private int appType;

    /**
     * Values for appType and mGroupType. Both constructors leave mGroupType at
     * RULE_APP_TYPE_NORMAL (3), and the no-arg constructor also sets appType to 3.
     */
    public static final int RULE_APP_TYPE_FORCE_INSATALL = 1;
    public static final int RULE_APP_TYPE_NORMAL = 3;
    private List<ExtDirectoryRule> mExtDirectoryRuleList;

    //图片 start
    //备份路径（文件夹名为键）
    private HashMap<String, Integer> pictureBackupPaths;
    //跳过路径（文件夹名为键）
    private HashMap<String, Integer> pictureSkipPaths;
    private String picturePath;
    private String pictureRestorePath;
    private boolean hasPictureRule;
    //是否自动勾选
    private boolean isPictureAutoCheck;
    private int pictureStatus;
    //整个Package的路径
    private HashMap<String, Integer> picturePaths;
    //图片 end

    //音乐 start
    private HashMap<String, Integer> musicBackupPaths;
    private String musicPath;
    private String musicRestorePath;
    private boolean hasMusicRule;
    private boolean isMusicAutoCheck;
    private int musicStatus;
    private long musicMinSize;
    private long musicMinDuration;
    private int musicSqlType;
    private int musicType;
    private HashMap<String, Integer> musicPaths;
    //音乐 end

    private int mGroupType = PackageRule.RULE_APP_TYPE_NORMAL;
    private String mCnamesDesc;

    /**
     * Every map, list and string stays null until a setter fills it, so callers reading the maps
     * must handle null.
     */
    public PackageRule() {
        appType = RULE_APP_TYPE_NORMAL;
    }

    /**
     * Each read must match writeToParcel's write at the same position; a reordered or missing read
     * shifts every later value and misreads the rest of the parcel. A map written as null comes
     * back from readHashMap as null, so the maps here can be null after unparceling.
     */
    public PackageRule(Parcel in) {
        packageName = in.readString();
        iconUrl = in.readString();
        name = in.readString();
        localIconPath = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte is read
        // back as true.
        isInstalled = in.readByte() != 0;
        appType = in.readInt();
        status = in.readInt();

        pictureBackupPaths = new HashMap();
        pictureBackupPaths = in.readHashMap(HashMap.class.getClassLoader());

        pictureSkipPaths = new HashMap();
        pictureSkipPaths = in.readHashMap(HashMap.class.getClassLoader());

        picturePath = in.readString();
        pictureRestorePath = in.readString();
        hasPictureRule = in.readByte() != 0;
        isPictureAutoCheck = in.readByte() != 0;
        pictureStatus = in.readInt();

        picturePaths = in.readHashMap(HashMap.class.getClassLoader());

        musicBackupPaths = new HashMap<>();
        musicBackupPaths = in.readHashMap(HashMap.class.getClassLoader());
        musicPath = in.readString();
        musicRestorePath = in.readString();
        hasMusicRule = in.readByte() != 0;
        isMusicAutoCheck = in.readByte() != 0;
        musicStatus = in.readInt();
        musicMinSize = in.readLong();
        musicMinDuration = in.readLong();
        musicSqlType = in.readInt();
        musicType = in.readInt();
        musicPaths = in.readHashMap(HashMap.class.getClassLoader());
    }

    /**
     * Parcelable looks up this static field by name to rebuild instances; both methods just
     * delegate to the Parcel constructor or array allocation.
     */
    public static final Creator<PackageRule> CREATOR = new Creator<PackageRule>() {

        @Override
        public PackageRule createFromParcel(Parcel source) {
            return new PackageRule(source);
        }

        @Override
        public PackageRule[] newArray(int size) {
            return new PackageRule[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(iconUrl);
        dest.writeString(name);
        dest.writeString(localIconPath);
        dest.writeByte((byte) (isInstalled == true ? 1 : 0));
        dest.writeInt(appType);
        dest.writeInt(status);
        dest.writeMap(pictureBackupPaths);
        dest.writeMap(pictureSkipPaths);
        dest.writeString(picturePath);
        dest.writeString(pictureRestorePath);
        dest.writeByte((byte)(hasPictureRule ? 1 : 0));
        dest.writeByte((byte)(isPictureAutoCheck ? 1 : 0));
        dest.writeInt(pictureStatus);
        dest.writeMap(picturePaths);

        dest.writeMap(musicBackupPaths);
        dest.writeString(musicPath);
        dest.writeString(musicRestorePath);
        dest.writeByte((byte)(hasMusicRule ? 1 : 0));
        dest.writeByte((byte)(isMusicAutoCheck ? 1 : 0));
        dest.writeInt(musicStatus);
        dest.writeLong(musicMinSize);
        dest.writeLong(musicMinDuration);
        dest.writeInt(musicSqlType);
        dest.writeInt(musicType);
        dest.writeMap(musicPaths);
    }

    @Deprecated
    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returns the stored map itself, so changes made by the caller also change this rule and what
     * getPathKeyWords and toString report.
     */
    public HashMap<String, Integer> getPictureBackupPaths() {
        return pictureBackupPaths;
    }

    public void setPictureBackupPaths(HashMap<String, Integer> pictureBackupPaths) {
        this.pictureBackupPaths = pictureBackupPaths;
    }

    public void setPictureSkipPaths(HashMap<String, Integer> pictureSkipPaths) {
        this.pictureSkipPaths = pictureSkipPaths;
    }

    public String getPictureRestorePath() {
        return pictureRestorePath;
    }

    public void setPictureRestorePath(String pictureRestorePath) {
        this.pictureRestorePath = pictureRestorePath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZhMark() {
        return mZhMark;
    }

    public void setZhMark(String zhMark) {
        this.mZhMark = zhMark;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(" version=").append(version);
        sb.append(" packageName=");
        sb.append(packageName);
        sb.append(" backupPaths=[ ");
        if(pictureBackupPaths != null && pictureBackupPaths.size() > 0) {
            for(String path : pictureBackupPaths.keySet()) {
                sb.append(path);
                sb.append(" ");
            }
        }
        sb.append("] restorePath=").append(pictureRestorePath);
        sb.append(" iconUrl=").append(iconUrl).append(" name=").append(name).append(" path=").append(picturePath).append(" localIconpath=").append(localIconPath).append(" isInstalled=").append(isInstalled).append(" appType=").append(appType);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLocalIconPath() {
        return localIconPath;
    }

    public void setLocalIconPath(String localIconPath) {
        this.localIconPath = localIconPath;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public void setInstalled(boolean isInstalled) {
        this.isInstalled = isInstalled;
    }

    public int getVersion() {
        return version;
    }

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

    public boolean isHasPictureRule() {
        return hasPictureRule;
    }

    public void setHasPictureRule(boolean hasPictureRule) {
        this.hasPictureRule = hasPictureRule;
    }

    //音乐的getter和setter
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

    public void setMusicAutoCheck(boolean musicAutoCheck) {
        this.isMusicAutoCheck = musicAutoCheck;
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

    public void setMusicSqlType(int musicSqlType) {
        this.musicSqlType = musicSqlType;
    }

    public int getMusicType() {
        return musicType;
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }

    //图片的getter和setter
    public int getPictureStatus() {
        return pictureStatus;
    }

    public void setPictureStatus(int pictureStatus) {
        this.pictureStatus = pictureStatus;
    }

    public boolean isPictureAutoCheck() {
        return isPictureAutoCheck;
    }

    public void setPictureAutoCheck(boolean pictureAutoCheck) {
        isPictureAutoCheck = pictureAutoCheck;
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

    /**
     * Joins the picture backup folder names, each followed by a pipe. For example keys Camera and
     * Screenshots give "Camera|Screenshots|" or the reverse, depending on HashMap order, and the
     * trailing pipe is always present. A null or empty map gives "".
     */
    public String getPathKeyWords() {
        String keyWords = "";
        if(pictureBackupPaths != null && !pictureBackupPaths.isEmpty()) {
            StringBuffer stringBuffer = new StringBuffer();
            Iterator<String> iterator = pictureBackupPaths.keySet().iterator();
            while (iterator.hasNext()) {
                stringBuffer.append(iterator.next());
                stringBuffer.append("|");
            }
            keyWords = stringBuffer.toString();
        }

        return keyWords;
    }

    /**
     * Same joining as getPathKeyWords, applied to the picture skip folder names. Keys Cache and
     * Temp give "Cache|Temp|" in HashMap order, and a null or empty map gives "".
     */
    public String getSkipPathKeyWords() {
        String keyWords = "";
        if(pictureSkipPaths != null && !pictureSkipPaths.isEmpty()) {
            StringBuffer stringBuffer = new StringBuffer();
            Iterator<String> iterator = pictureSkipPaths.keySet().iterator();
            while (iterator.hasNext()) {
                stringBuffer.append(iterator.next());
                stringBuffer.append("|");
            }
            keyWords = stringBuffer.toString();
        }

        return keyWords;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        PackageRule packageRule = (PackageRule) o;
        if(packageName == null && packageRule.packageName == null) {
            return true;
        } else if (packageName != null && packageName.equals(packageRule.packageName)) {
            return true;
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Matches equals: equal package names give equal hashes, and a null name hashes to 0, the
        // same as any other rule with a null name.
        return packageName == null ? 0 : packageName.hashCode();
    }

    /**
     * Stored by reference and not parceled, so a copy rebuilt from a Parcel has a null list.
     */
    public void setExtDirectoryRuleList(List<ExtDirectoryRule> extDirectoryRuleList) {
        this.mExtDirectoryRuleList = extDirectoryRuleList;
    }

    public List<ExtDirectoryRule> getExtDirectoryRuleList() {
        return mExtDirectoryRuleList;
    }

    public int getGroupType() {
        return mGroupType;
    }

    public void setGroupType(int groupType) {
        this.mGroupType = groupType;
    }


    public String getCnamesDesc() {
        return mCnamesDesc;
    }

    public void setCnamesDesc(String cnamesDesc) {
        this.mCnamesDesc = cnamesDesc;
    }
}
