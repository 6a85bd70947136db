package com.drarivik.transfer.transfer.mainactivities.localmedia.bean;

import java.util.ArrayList;
import java.util.List;

/**
   * 数据模型文件（json文件）
   */
  public class MediaFileRuleBean {
      /**
       * Starts as an empty list, so a rule file with no entries gives an empty list rather than
       * null; the setter can still replace it with null.
       */
      private List<ContentBean> content = new ArrayList<>();

      public List<ContentBean> getContent() {
          return content;
      }

      public void setContent(List<ContentBean> content) {
          this.content = content;
      }

  /**
  * 文件的总容器
   */
  public static class ContentBean {

      /**
       * Each entry ties one package name and version to a single hit rule and any number of scan
       * rules.
       */
      private String package_name;
      private int version;
      /**
       * No default, so this stays null until set, unlike scan_rules, which starts empty.
       */
      private HitRule hit_rules;
      private List<ScanRule> scan_rules = new ArrayList<>();

      public String getPackage_name() {
          return package_name;
      }

      public void setPackage_name(String package_name) {
          this.package_name = package_name;
      }

      public int getVersion() {
          return version;
      }

      public void setVersion(int version) {
          this.version = version;
      }

      public HitRule getHit_rules() {
          return hit_rules;
      }

      public void setHit_rules(HitRule hit_rules) {
          this.hit_rules = hit_rules;
      }

      public List<ScanRule> getScan_rules() {
          return scan_rules;
      }

      public void setScan_rules(List<ScanRule> scan_rules) {
          this.scan_rules = scan_rules;
      }

  }

  /**
   * 筛选的相册路径
    */

  public static class HitRule {

      /**
       * Defaults to false until set.
       */
      private boolean valid;
      /**
       * 相册名称，一般用在音乐这种单页面显示上
       */
      private String names;
      private String cnames;
      /**
       * 排序id，筛选文件夹时，按这个排序
       */
      private long rank;


      /**
       * The group_type and app_type accessors sit above their fields; field order has no effect on
       * them.
       */
      public int getGroup_type() {
          return group_type;
      }

      public void setGroup_type(int group_type) {
          this.group_type = group_type;
      }

      public int getApp_type() {
          return app_type;
      }

      public void setApp_type(int app_type) {
          this.app_type = app_type;
      }

      /**
       * 判断是多页面显示+相册显示还是单页面显示拼接miniAPP
       */
      private int group_type;

      private int app_type;

      public boolean isValid() {
          return valid;
      }

      public void setValid(boolean valid) {
          this.valid = valid;
      }

      /**
       * hit_path and skip_paths start empty; the setters can still replace them with null.
       */
      private List<String> hit_path = new ArrayList<>();
      private List<String> skip_paths = new ArrayList<>();
      /**
       * 相册图标，miniprogram显示需要
       */

      private String icon_url;

      public String getNames() {
          return names;
      }

      public void setNames(String names) {
          this.names = names;
      }

      public String getCnames() {
          return cnames;
      }

      public void setCnames(String cnames) {
          this.cnames = cnames;
      }

      public long getRank() {
          return rank;
      }

      public void setRank(long rank) {
          this.rank = rank;
      }

      public List<String> getHit_path() {
          return hit_path;
      }

      public void setHit_path(List<String> hit_path) {
          this.hit_path = hit_path;
      }

      public List<String> getSkip_paths() {
          return skip_paths;
      }

      public void setSkip_paths(List<String> skip_paths) {
          this.skip_paths = skip_paths;
      }

      public String getIcon_url() {
          return icon_url;
      }

      public void setIcon_url(String icon_url) {
          this.icon_url = icon_url;
      }
  }

  /**
   * 扫描的文件夹路径
   */

  public static class ScanPath {

      /**
       * sub_paths has no default and is null until set, unlike the other lists in this file.
       */
      private int scan_recursive_depth; // 0 全部查找
      private String root_path;
      private List<String> sub_paths;

      public int getScan_recursive_depth() {
          return scan_recursive_depth;
      }

      public void setScan_recursive_depth(int scan_recursive_depth) {
          this.scan_recursive_depth = scan_recursive_depth;
      }

      public List<String> getSub_paths() {
          return sub_paths;
      }

      public void setSub_paths(List<String> sub_paths) {
          this.sub_paths = sub_paths;
      }

      public String getRoot_path() {
          return root_path;
      }

      public void setRoot_path(String root_path) {
          this.root_path = root_path;
      }
  }

  /**
   * 过滤相册规则，也可用于相册的名称显示
   */
  public static class ScanRule {
      /**
       * scan_file_types and scan_paths start empty, so a rule without them gives empty lists
       * rather than null.
       */
      private List<String> scan_file_types = new ArrayList<>();
      private boolean valid;
      /**
       * 相册名称
       */
      private String names;
      /**
       * 相册名称的中文
       */
      private String cnames;
      /**
       * 相册图标，miniprogram显示需要
       */
      private String icon_url;
      /**
       * 排序id，筛选文件夹时，按这个排序
       */
      private long rank;
      /**
       * 判断是多页面显示+相册显示还是单页面显示拼接miniAPP
       */
      private int group_type;

      private int app_type;

      public int getGroup_type() {
          return group_type;
      }

      public void setGroup_type(int group_type) {
          this.group_type = group_type;
      }

      public int getApp_type() {
          return app_type;
      }

      public void setApp_type(int app_type) {
          this.app_type = app_type;
      }

      /**
       * Several scan paths can feed one rule, each with its own root and depth.
       */
      private List<ScanPath> scan_paths = new ArrayList<>();

      public boolean isValid() {
          return valid;
      }

      public void setValid(boolean valid) {
          this.valid = valid;
      }

      public List<String> getScan_file_types() {
          return scan_file_types;
      }

      public void setScan_file_types(List<String> scan_file_types) {
          this.scan_file_types = scan_file_types;
      }

      public List<ScanPath> getScan_paths() {
          return scan_paths;
      }

      public void setScan_paths(List<ScanPath> scan_paths) {
          this.scan_paths = scan_paths;
      }

      public String getIcon_url() {
          return icon_url;
      }

      public void setIcon_url(String icon_url) {
          this.icon_url = icon_url;
      }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public String getCnames() {
        return cnames;
    }

    public void setCnames(String cnames) {
        this.cnames = cnames;
    }
  }
  }
