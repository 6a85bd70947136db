/*
 * Serializable bean holding one app entry: its text fields, URLs, ranking and paging numbers, a
 * related-app list, and selection and load flags. All values go through plain getters and setters,
 * which assign or return the fields directly with no checks.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;

import java.io.Serializable;
import java.util.ArrayList;

public class AppDetailInfo
  implements Serializable
{
  /**
   * Fixed serial version, so serialized instances stay readable while the field set keeps
   * compatible; an incompatible field change needs a new value here.
   */
  private static final long serialVersionUID = 8823080943212310528L;
  private AppBean2 appBean;
  private String downloadUrl;
  private String extraText;
  private String extraUrl;
  private int flags;
  private String headline;
  private String iconUrl;
  private int itemType;
  /**
   * Starts false and changes only through setLoaded, so a fresh instance reads as not loaded.
   */
  private boolean loaded = false;
  private String packageName;
  /**
   * Paging defaults are -2 here and -1 for pageSize rather than 0, so a fresh instance can be told
   * apart from one whose paging was explicitly set to 0.
   */
  private int pageIndex = -2;
  private int pageSize = -1;
  private int rank;
  /**
   * Created empty with each instance, so it starts non-null, and as an ArrayList it is serialized
   * along with the bean.
   */
  private ArrayList<AppInfo2> relatedApps = new ArrayList<AppInfo2>();
  private int score;
  private boolean selected;
  /**
   * Defaults to -1, so an order that was never set reads as -1, not 0.
   */
  private int sortOrder = -1;
  private String summary;
  private String title;
  private int total;
  private String version;

  public AppBean2 getAppBean()
  {
    return this.appBean;
  }

  public String getDownloadUrl()
  {
    return this.downloadUrl;
  }

  public String getExtraText()
  {
    return this.extraText;
  }

  public String getExtraUrl()
  {
    return this.extraUrl;
  }

  public int getFlags()
  {
    return this.flags;
  }

  public String getHeadline()
  {
    return this.headline;
  }

  public String getIconUrl()
  {
    return this.iconUrl;
  }

  public int getItemType()
  {
    return this.itemType;
  }

  public String getPackageName()
  {
    return this.packageName;
  }

  public int getPageIndex()
  {
    return this.pageIndex;
  }

  public int getPageSize()
  {
    return this.pageSize;
  }

  public int getRank()
  {
    return this.rank;
  }

  public int getScore()
  {
    return this.score;
  }

  public int getSortOrder()
  {
    return this.sortOrder;
  }

  public String getSummary()
  {
    return this.summary;
  }

  public String getTitle()
  {
    return this.title;
  }

  public int getTotal()
  {
    return this.total;
  }

  public String getVersion()
  {
    return this.version;
  }

  public boolean isLoaded()
  {
    return this.loaded;
  }

  public boolean isSelected()
  {
    return this.selected;
  }

  /**
   * Keeps the given reference itself, so later changes to that bean show through this object, and
   * null is accepted.
   */
  public void setAppBean(AppBean2 paramAppBean2)
  {
    this.appBean = paramAppBean2;
  }

  public void setDownloadUrl(String paramString)
  {
    this.downloadUrl = paramString;
  }

  public void setExtraText(String paramString)
  {
    this.extraText = paramString;
  }

  public void setExtraUrl(String paramString)
  {
    this.extraUrl = paramString;
  }

  public void setFlags(int paramInt)
  {
    this.flags = paramInt;
  }

  public void setHeadline(String paramString)
  {
    this.headline = paramString;
  }

  public void setIconUrl(String paramString)
  {
    this.iconUrl = paramString;
  }

  public void setItemType(int paramInt)
  {
    this.itemType = paramInt;
  }

  public void setLoaded(boolean paramBoolean)
  {
    this.loaded = paramBoolean;
  }

  public void setPackageName(String paramString)
  {
    this.packageName = paramString;
  }

  /**
   * Any int is taken, negatives included, and nothing keeps it consistent with pageSize or total.
   */
  public void setPageIndex(int paramInt)
  {
    this.pageIndex = paramInt;
  }

  public void setPageSize(int paramInt)
  {
    this.pageSize = paramInt;
  }

  public void setRank(int paramInt)
  {
    this.rank = paramInt;
  }

  public void setScore(int paramInt)
  {
    this.score = paramInt;
  }

  public void setSelected(boolean paramBoolean)
  {
    this.selected = paramBoolean;
  }

  public void setSortOrder(int paramInt)
  {
    this.sortOrder = paramInt;
  }

  public void setSummary(String paramString)
  {
    this.summary = paramString;
  }

  public void setTitle(String paramString)
  {
    this.title = paramString;
  }

  public void setTotal(int paramInt)
  {
    this.total = paramInt;
  }

  public void setVersion(String paramString)
  {
    this.version = paramString;
  }
}
