/*
 * Describes one album category by path patterns and decides which category, if any, a media
 * directory falls into. Each directory path is first turned into a path relative to the storage
 * root by MountedVolumePathsTool, then tested against a bean's skip patterns before its keyword
 * patterns through isMatch. The static getAlbumName overloads walk a caller-ordered list of beans
 * and stop at the first bean that matches, so list order acts as priority. They report the hit
 * type and group through one-element int arrays that the caller supplies.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.bean;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.MountedVolumePathsTool;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumClassifyBean {
	
	private int mId;
	private String mName;
	/**
	 * Display name used in place of mName by getAlbumName when it is not empty.
	 */
	private String mZhMark;
	private String mCnames;
	private String mPackageName;
	/**
	 * Patterns that place a directory in this category; plain entries must equal the whole
	 * relative path ignoring case, entries starting with <regex> are matched as regular
	 * expressions, and empty or "/" entries are ignored.
	 */
	private String[] mPathKeyWords;
	/**
	 * Patterns in the same format that exclude a directory; they are checked before the keywords
	 * and win over them.
	 */
	private String[] mSkipPaths;
	private int mType;
	private int mPriority;
	/**
	 * Not set by the constructor, so it stays 0 until setGroup is called; likewise mIconUrl stays
	 * null until setIconUrl.
	 */
	private int mGroup;
	private String mIconUrl;

	public AlbumClassifyBean(int id, String name, String cnames, String packageName, String[] keywors,
							 int type, int priority, String zhMark, String[] skipPaths) {
		this.mId = id;
		this.mName = name;
		this.mCnames = cnames;
		this.mPackageName = packageName;
		this.mPathKeyWords = keywors;
		this.mType = type;
		this.mPriority = priority;
		this.mZhMark = zhMark;
		this.mSkipPaths = skipPaths;
		
	}
	
	/**
	 * 获取id号
	 *@return int
	 */
	public int getId() {
		return mId;
	}
	/**
	 * 设置id号
	 * @param id
	 */
	public void setId(int id) {
		this.mId = id;
	}
	/**
	 * 获取相册名
	 *@return String
	 */
	public String getName() {
		return mName;
	}
	/**
	 * 设置相册名
	 * @param name
	 */
	public void setName(String name) {
		this.mName = name;
	}
	/**
	 * 中文名
	 */
	public void setCnames(String cnames) {
		mCnames = cnames;
	}
	/**
	 * 获取中文名
	 * @return string
	 */
	public String getCnames() {
		return mCnames;
	}
	/**
	 * 获取包名
	 *@return String
	 */
	public String getPackageName() {
		return mPackageName;
	}
	/**
	 * 设置包名
	 * @param packageName	包名
	 */
	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}
	/**
	 * 获取相册分类类型
	 *@return int
	 */
	public int getType() {
		return mType;
	}
	/**
	 * 设置相册分类类型
	 * @param type
	 */
	public void setType(int type) {
		this.mType = type;
	}
	/**
	 * 获取相册分类优先级
	 *@return int
	 */
	public int getPriority() {
		return mPriority;
	}
	/**
	 * 设置相册分类优先级
	 * @param priority	优先级
	 */
	public void setPriority(int priority) {
		this.mPriority = priority;
	}

	public void setGroup(int group) {
		mGroup = group;
	}

	public int getGroup() {
		return mGroup;
	}
	
	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String url) {
		mIconUrl = url;
	}

	/**
	 * Returns false as soon as any skip pattern matches the relative form of dirPath, otherwise
	 * true if any non-empty keyword other than "/" matches, and false when nothing matches or both
	 * lists are null or empty.
	 */
	public boolean isInCameraClassify(Context context, String dirPath) {
		String relativePath = MountedVolumePathsTool.getInstance(context).convert2RelativePathForSdcardRootPath(dirPath);
		if (mSkipPaths != null && mSkipPaths.length > 0) {
			for (String skipPath : mSkipPaths) {
				if (!TextUtils.isEmpty(skipPath)) {
					boolean isMatch = isMatch(relativePath, skipPath);
					if (isMatch) {
						//跳过该目录，不放入分类中
						return false;
					}
				}
			}
		}
		
		if (mPathKeyWords != null && mPathKeyWords.length > 0) {
			for (String pathKeyWord : mPathKeyWords) {
				if (!TextUtils.isEmpty(pathKeyWord)) {
					if (!pathKeyWord.equals("/")) {
						boolean isMatch = isMatch(relativePath, pathKeyWord);
						if (isMatch) {
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * get the album name
	 * @param hitType int[]  //-1:跳过, 否则为命中分类的类型
	 * @return String[] 显示名、相簿名、包名
	 */
	public static String[] getAlbumName(final Context context, final List<AlbumClassifyBean> classifyBeans, final String dirPath,
									  final String defaultAlbumName, int[] hitType) {
		// Slots are display name, album name and package name; with a null list only the first two
		// are filled, both with defaultAlbumName, and hitType is left untouched.
		String[] albumNames = new String[3];
		if (classifyBeans == null) {
			albumNames[1] = defaultAlbumName;
			albumNames[0] = defaultAlbumName;
		} else {
			if (hitType == null || hitType.length < 1) {
				throw new RuntimeException("hitType.length must > 1");
			}
			String albumShowName = null;
			String albumName = null;
			String packageName = null;
			String relativePath = MountedVolumePathsTool.getInstance(context).convert2RelativePathForSdcardRootPath(dirPath);
			// A path with no relative form yields null names and leaves hitType unchanged.
			if (TextUtils.isEmpty(relativePath)) {
				albumNames[0] = null;
				albumNames[1] = null;
				return albumNames;
			}
			// Beans are tried in list order; if none matches, all three names stay null and
			// hitType keeps the caller's value.
			for (AlbumClassifyBean bean : classifyBeans) {
				boolean isContinue = false;
				boolean isBreak = false;
				if (bean.mSkipPaths != null && bean.mSkipPaths.length > 0) {
					for (String skipPath : bean.mSkipPaths) {
						if (!TextUtils.isEmpty(skipPath)) {
							boolean isMatch = isMatch(relativePath, skipPath);
							// A skip match marks the result as skipped: for a bean named
							// Screenshots the result is [Screenshots, Screenshots<skip>, its
							// package] with hitType[0] = -1; later skip patterns of the same bean
							// are still tested but only write the same values.
							if (isMatch) {
								albumShowName = bean.mName;
								albumName = bean.mName + "<skip>";
								packageName = bean.mPackageName;
								hitType[0] = -1;
								isContinue = true;
							}
						}
					}
					// A skip match ends the whole search, even if a later bean's keywords would
					// have matched.
					if (isContinue) {
						break;
					}
				}

				if (bean.mPathKeyWords != null && bean.mPathKeyWords.length > 0) {
					for (String pathKeyWord : bean.mPathKeyWords) {
						if (!TextUtils.isEmpty(pathKeyWord)) {
							if (!pathKeyWord.equals("/")) {
								boolean isMatch1 = isMatch(relativePath, pathKeyWord);
								if (isMatch1) {
									// The first keyword match takes the bean's name and type, and
									// mZhMark becomes the display name when it is not empty.
									albumShowName = TextUtils.isEmpty(bean.mZhMark) ? bean.mName : bean.mZhMark;
									albumName = bean.mName;
									packageName = bean.mPackageName;
									hitType[0] = bean.mType;
									isBreak = true;
									break;
								}
							}
						}
					}
					if (isBreak) {
						break;
					}
				}
			}
			albumNames[0] = albumShowName;
			albumNames[1] = albumName;
			albumNames[2] = packageName;
		}
		return albumNames;
	}
	
	/**
	 * get the album name
	 * @param context Context
	 * @param classifyBeans List<AlbumClassifyBean>
	 * @param dirPath String
	 * @param defaultAlbumName String
	 * @param hitType int[]  //-1:跳过, 否则为命中分类的类型
	 * @param group int[]  命中分类的分组
	 * @return String[] 显示名、相簿名、包名、图标地址、中文名
	 */
	public static String[] getAlbumName(final Context context, final List<AlbumClassifyBean> classifyBeans, final String dirPath,
										final String defaultAlbumName, int[] hitType, int[] group) {
		// Slots are display name, album name, package name, icon URL and cnames; group[0] receives
		// the matched bean's group alongside hitType[0].
		String[] albumNames = new String[5];
		if (classifyBeans == null) {
			albumNames[1] = defaultAlbumName;
			albumNames[0] = defaultAlbumName;
		} else {
			if (hitType == null || hitType.length < 1) {
				throw new RuntimeException("hitType.length must > 1");
			}

			if (group == null || group.length < 1) {
				throw new RuntimeException("group.length must > 1");
			}
			String albumShowName = null;
			String albumName = null;
			String packageName = null;
			String iconUrl = null;
			String cnames = null;
			String relativePath = MountedVolumePathsTool.getInstance(context).convert2RelativePathForSdcardRootPath(dirPath);
			// Unlike the three-slot overload this does not return early, but all five slots still
			// end up null.
			if (TextUtils.isEmpty(relativePath)) {
				albumNames[0] = null;
				albumNames[1] = null;
			} else {
				for (AlbumClassifyBean bean : classifyBeans) {
					boolean isContinue = false;
					boolean isBreak = false;
					if (bean.mSkipPaths != null && bean.mSkipPaths.length > 0) {
						for (String skipPath : bean.mSkipPaths) {
							if (!TextUtils.isEmpty(skipPath)) {
								boolean isMatch = isMatch(relativePath, skipPath);
								// A skip match fills the names, package and group but leaves the
								// icon URL and cnames null.
								if (isMatch) {
									albumShowName = bean.mName;
									albumName = bean.mName + "<skip>";
									packageName = bean.mPackageName;
									hitType[0] = -1;
									group[0] = bean.getGroup();
									isContinue = true;
								}
							}
						}
						if (isContinue) {
							break;
						}
					}

					if (bean.mPathKeyWords != null && bean.mPathKeyWords.length > 0) {
						for (String pathKeyWord : bean.mPathKeyWords) {
							if (!TextUtils.isEmpty(pathKeyWord)) {
								if (!pathKeyWord.equals("/")) {
									boolean isMatch1 = isMatch(relativePath, pathKeyWord);
									if (isMatch1) {
										albumShowName = TextUtils.isEmpty(bean.mZhMark) ? bean.mName : bean.mZhMark;
										albumName = bean.mName;
										packageName = bean.mPackageName;
										iconUrl = bean.getIconUrl();
										hitType[0] = bean.mType;
										group[0] = bean.getGroup();
										
										cnames = bean.getCnames();
										isBreak = true;
										break;
									}
								}
							}
						}
						if (isBreak) {
							break;
						}
					}
				}
			}
			albumNames[0] = albumShowName;
			albumNames[1] = albumName;
			albumNames[2] = packageName;
			albumNames[3] = iconUrl;
			albumNames[4] = cnames;

		}
		return albumNames;
	}


	public static boolean isMatch(final String combineName, final String expression) {
		boolean isMatch = false;
		// The prefix switches to regex mode; replace then strips every occurrence of the marker,
		// not only the leading one.
		final boolean isRegix = expression.startsWith("<regex>");
		final String checkExpression = expression.replace("<regex>", "");
		if (isRegix) {
			try {
				// The pattern must match the whole relative path, ignoring case: <regex>a.*c
				// matches ABC but not ABCD. A pattern that fails to compile is printed and counts
				// as no match.
				Pattern p = Pattern.compile(checkExpression, Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(combineName);
				isMatch = m.matches();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Plain patterns need the whole path to be equal ignoring case: abc matches ABC but
			// not ABCD.
			isMatch = combineName.equalsIgnoreCase(expression.toLowerCase(Locale.US));
		}
		return isMatch;
	}
	

}
