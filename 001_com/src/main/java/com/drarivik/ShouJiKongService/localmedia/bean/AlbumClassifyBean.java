/*
 * Holds one album classification rule (a name, an optional Chinese mark, a type and a list of path
 * keywords) and matches media directories against those keywords. Each directory is first turned
 * into a path relative to the storage root by MountedVolumePathsTool. That path is then compared,
 * ignoring case, with every non-empty keyword other than "/". The static getAlbumName overloads
 * walk a rule list in order, and the first matching rule supplies the display name, the raw
 * comparison name and the hit type written into the caller's array.
 */
package com.drarivik.ShouJiKongService.localmedia.bean;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.ShouJiKongService.localmedia.image.albumclassify.MountedVolumePathsTool;

import java.util.List;
import java.util.Locale;

public class AlbumClassifyBean {
    public static final String DEF_PACKAGE_CAMERA = "camera";
    public static final String DEF_PACKAGE_DCIM = "dcim";
    public static final String DEF_PACKAGE_PICTURES = "pictures";
    public static final String DEF_PACKAGE_SCREENSHOTS = "screenshots";
    public static final String DEF_PACKAGE_SCREENCAPTURE = "screencapture";
    public static final String DEF_PACKAGE_IMAGE = "image";
    public static final String DEF_PACKAGE_MICRO_MSG = "com.tencent.mm";
    private int mId;//相册ID
    private String mName;//相册名
    private String mZhMark;//相册名中文标识
    private String mPackageName;//包名
    /**
     * Each keyword is compared whole against the relative directory, not as a prefix; empty
     * entries and "/" are skipped during matching.
     */
    private String[] mPathKeyWords;//相册文件路径（相对路径\所在文件夹名）列表
    private boolean mHasPictureRule;//是否包含图片文件夹规则
    private int mType;//专辑类型
    private int mPriority;//专辑优先级


    /**
     * mHasPictureRule is not set here and stays false until setHasPictureRule is called.
     */
    public AlbumClassifyBean(int id, String name, String packageName,
                             String[] pathKeyWords, int type, int priority, String zhMark) {
        super();
        mId = id;
        mName = name;
        mPackageName = packageName;
        mPathKeyWords = pathKeyWords;
        mType = type;
        mPriority = priority;
        mZhMark = zhMark;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }


    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String[] getPathKeyWords() {
        return mPathKeyWords;
    }

    public void setPathKeyWords(String[] pathKeyWords) {
        mPathKeyWords = pathKeyWords;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public String getZhMark() {
        return mZhMark;
    }

    public void setZhMark(String zhMark) {
        mZhMark = zhMark;
    }

    public boolean isHasPictureRule() {
        return mHasPictureRule;
    }

    public void setHasPictureRule(boolean mHasPictureRule) {
        this.mHasPictureRule = mHasPictureRule;
    }

    /**
     * Returns true on the first keyword equal to the relative directory ignoring case; with no
     * match, or when every keyword is empty or "/", it returns false.
     */
    public boolean isInCameraClassify(Context context, String directory) {
        boolean isInCamera = false;
        String relativeDirectory = MountedVolumePathsTool.getInstance(context).convert2RelativePathForSdcardRootPath(directory);
        for (String pathKeyWord : mPathKeyWords) {
            if (!TextUtils.isEmpty(pathKeyWord) && !pathKeyWord.equals("/")) {
                if (relativeDirectory.equalsIgnoreCase(pathKeyWord.toLowerCase(Locale.US))) {
                    isInCamera = true;
                    break;
                }
            }
        }
        return isInCamera;
    }

    /**
     * 获取名称信息
     *
     * @param context       用于获取sdcard根目录
     * @param classifyRules 为null时，表示获取文件夹名
     * @param dirPath
     * @param dirName
     * @param hitType       命中类型 需要数组长度至少为1 里面选中的classify的type
     * @return String[0] 是displayName（可用于展示） String[1]raw name（用于比较，不可用于展示）
     */
    public static String[] getAlbumName(Context context, List<AlbumClassifyBean> classifyRules,
                                        String dirPath, String dirName, int[] hitType) {
        String[] name2 = new String[2];
        // A null rule list means no classification: both the display and raw names are the folder
        // name, and hitType is neither checked nor written.
        if (classifyRules == null) {
            name2[0] = name2[1] = dirName;
        } else {
            // The array is an out-parameter whose first slot receives the matched rule's type, so
            // an absent or empty array is rejected with a RuntimeException before any matching.
            if (hitType == null || hitType.length <= 0) {
                throw new RuntimeException("hitType.length must > 1");
            }
            String relativeDirPath = MountedVolumePathsTool.getInstance(context).convert2RelativePathForSdcardRootPath(dirPath);
            // When the relative path is empty, both names are null and hitType is left as passed.
            if (!TextUtils.isEmpty(relativeDirPath)) {
                String displayName = null;
                String rawName = null;
                boolean isFinish = false;
                // Rules are tried in list order and the first keyword hit ends the search, so an
                // earlier rule wins when two rules share a keyword. For example, rules A and B
                // both listing "camera", with a relative path of "Camera", yield A's names and A's
                // type.
                for (AlbumClassifyBean rule : classifyRules) {
                    isFinish = false;
                    if (rule.mPathKeyWords != null && rule.mPathKeyWords.length > 0) {
                        for (String pathKeyWord : rule.mPathKeyWords) {
                            if (!TextUtils.isEmpty(pathKeyWord) && !pathKeyWord.equals("/")) {
                                if (relativeDirPath.equalsIgnoreCase(pathKeyWord.toLowerCase(Locale.US))) {
                                    // The Chinese mark is preferred for display when present; the
                                    // raw name is always the rule's name, so it stays stable for
                                    // comparison.
                                    if (TextUtils.isEmpty(rule.getZhMark())) {
                                        displayName = rule.getName();//英文名称
                                    } else {
                                        displayName = rule.getZhMark();
                                    }
                                    rawName = rule.getName();
                                    hitType[0] = rule.getType();
                                    isFinish = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isFinish) {
                        name2[0] = displayName;
                        name2[1] = rawName;
                        break;
                    }
                }
                // Without a match, both entries stay null and hitType[0] keeps whatever value the
                // caller put there.
                if (!isFinish) {
                    name2[0] = displayName;
                    name2[1] = rawName;
                }
            } else {
                name2[0] = name2[1] = null;
            }
        }
        return name2;
    }

    /**
     * 获取名称信息
     *
     * @param context       用于获取sdcard根目录
     * @param classifyRules 为null时，表示获取文件夹名
     * @param hitType       命中类型 需要数组长度至少为1
     * @return String[0] 是displayName（可用于展示） String[1]raw name（用于比较，不可用于展示）
     */
    public static String[] getAlbumName(Context context, List<AlbumClassifyBean> classifyRules, BucketBean bucketBean, int[] hitType) {
        // Takes the folder name and path from the bucket instead of separate arguments, so the
        // bucket must be non-null on both branches.
        String[] name2 = new String[2];

        if (classifyRules == null) {
            name2[0] = name2[1] = bucketBean.getDirName();
        } else {

            if (hitType == null || hitType.length <= 0) {
                throw new RuntimeException("hitType.length must > 1");
            }

            String dirPath = bucketBean.getDirPath();

            // Unlike the path overload, there is no separate branch for an empty relative path;
            // the result goes straight into keyword matching, where an empty path matches no
            // non-empty keyword.
            String relativeDirPath = MountedVolumePathsTool.getInstance(context).convert2RelativePathForSdcardRootPath(dirPath);

            String displayName = null;
            String rawName = null;

            boolean isFinish = false;
            // Same first-match order as the path overload: the matched rule sets hitType[0] and
            // both names, and no match leaves both names null.
            for (AlbumClassifyBean rule : classifyRules) {
                if (rule.mPathKeyWords != null && rule.mPathKeyWords.length > 0) {
                    for (String pathKeyWord : rule.mPathKeyWords) {
                        if (!TextUtils.isEmpty(pathKeyWord) && !pathKeyWord.equals("/")) {
                            if (relativeDirPath.equalsIgnoreCase(pathKeyWord.toLowerCase(Locale.US))) {

                                if (TextUtils.isEmpty(rule.getZhMark())) {
                                    displayName = rule.getName();//英文名称
                                } else {
                                    displayName = rule.getZhMark();
                                }

                                rawName = rule.getName();

                                hitType[0] = rule.getType();

                                isFinish = true;
                                break;
                            }
                        }
                    }
                }

                if (isFinish) {
                    name2[0] = displayName;
                    name2[1] = rawName;
                    break;
                }
            }

            if (!isFinish) {
                name2[0] = displayName;
                name2[1] = rawName;
            }
        }

        return name2;
    }


}
