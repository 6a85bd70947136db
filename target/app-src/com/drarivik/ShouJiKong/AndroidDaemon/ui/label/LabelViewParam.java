package com.drarivik.ShouJiKong.AndroidDaemon.ui.label;

import java.io.Serializable;

/**
 * Serializable so it can travel in a Bundle, so every field must stay serializable. area defaults
 * to 0.
 */
public class LabelViewParam implements Serializable{
     private int tagId ;
     private String tagName;
     private int tagType ;
    public int area = 0;
     public int getTagId() {
          return tagId;
      }
       public void setTagId(int tagId) {
          this.tagId = tagId;
      }
       public String getTagName() {
          return tagName;
      }
       public void setTagName(String tagName) {
          this.tagName = tagName;
      }
       public int getTagType() {
          return tagType;
      }
       public void setTagType(int tagType) {
          this.tagType = tagType;
      }

}
