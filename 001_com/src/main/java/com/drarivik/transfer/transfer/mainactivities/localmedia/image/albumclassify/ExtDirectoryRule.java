/*
 * Holds one directory-scan rule for album classification: identity and app fields, a list of root
 * paths to scan with optional sub-paths and a recursion depth, and a list of file types. Besides
 * plain accessors, it has two pairs of methods that turn its two lists into single strings and
 * back. The scan paths go to JSON text keyed by position, and that text is parsed again through
 * PictureMatchRuleAnalysiser.readScanPaths. The file types are joined with a "|" separator and
 * split again. Neither from-text method clears its list when the input is empty.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify;

import android.text.TextUtils;

import android.util.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtDirectoryRule {
    private int mId;
    private String mName;
    private String mPkgName;
    private String mZhMark;
    private int mAppType;
    private int mRank;
    private String mIconUrl;
    /**
     * Starts at 3 and keeps that value until setGroupType replaces it.
     */
    private int mGroupType = 3;
    
    /**
     * Stays null until a setter or setScanPathFromJsonText fills it, so every getter caller must
     * handle null.
     */
    private List<ScanPath> mScanPathList;
    private List<String> mScanFileTypeList;
    private String mCnamesDesc;
    
    /**
     * @return the mId
     */
    public int getId() {
        return mId;
    }
    /**
     * @param id the mId to set
     */
    public void setId(int id) {
        this.mId = id;
    }
    /**
     * @return the mName
     */
    public String getName() {
        return mName;
    }
    /**
     * @param name the mName to set
     */
    public void setName(String name) {
        this.mName = name;
    }
    /**
     * @return the mPkgName
     */
    public String getPkgName() {
        return mPkgName;
    }
    /**
     * @param pkgName the mPkgName to set
     */
    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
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
    /**
     * @return the mAppType
     */
    public int getAppType() {
        return mAppType;
    }
    /**
     * @param appType the mAppType to set
     */
    public void setAppType(int appType) {
        this.mAppType = appType;
    }
    /**
     * @return the mRank
     */
    public int getRank() {
        return mRank;
    }
    /**
     * @param rank the mRank to set
     */
    public void setRank(int rank) {
        this.mRank = rank;
    }
    /**
     * @return the mScanPathList
     */
    public List<ScanPath> getScanPathList() {
        return mScanPathList;
    }
    /**
     * @param scanPathList the mScanPathList to set
     */
    public void setScanPathList(List<ScanPath> scanPathList) {
        this.mScanPathList = scanPathList;
    }
    
    /**
     * @return the mGroupType
     */
    public int getGroupType() {
        return mGroupType;
    }
    
    /**
     * @param groupType the mGroupType to set
     */
    public void setGroupType(int groupType) {
        this.mGroupType = groupType;
    }
    
    /**
     * @return the mIconUrl
     */
    public String getIconUrl() {
        return mIconUrl;
    }
    
    /**
     * @param iconUrl the mIconUrl to set
     */
    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }
    
    
    /**
     * @return the mCnamesDesc
     */
    public String getCnamesDesc() {
        return mCnamesDesc;
    }
    
    /**
     * @param cnamesDesc the mCnamesDesc to set
     */
    public void setCnamesDesc(String cnamesDesc) {
        this.mCnamesDesc = cnamesDesc;
    }
    
    /**
     * Builds one JSON object in which each entry holds root_path, sub_paths and
     * scan_recursive_depth, keyed by its list position.
     */
    public String getScanPathJsonText() {
        
        // A null or empty list gives an empty string rather than "{}", so callers can tell that no
        // paths were set.
        if (mScanPathList == null || mScanPathList.isEmpty()) {
            return "";
        }

        String resultText;
        JSONObject jsonObject = new JSONObject();
        try {
            for (int i = 0; i < mScanPathList.size(); i++) {
                ScanPath scanPath = mScanPathList.get(i);

                // Null entries are skipped but still use up an index, so for [a, null, b] the keys
                // are scan_path_1 and scan_path_3.
                if (scanPath != null) {
                    JSONObject subJsonObject = new JSONObject();
                    subJsonObject.put("root_path", scanPath.getRootPath());
                    // getSubPathJsonArray returns null for no sub-paths, and putting null into a
                    // JSONObject removes the key, so sub_paths is left out of that entry.
                    subJsonObject.put("sub_paths", scanPath.getSubPathJsonArray());
                    subJsonObject.put("scan_recursive_depth", scanPath.getMaxRecursiveDepth());
                    // The key numbers start at 1, so the first entry is scan_path_1.
                    jsonObject.put("scan_path_" + (i + 1), subJsonObject);
                }
            }
        } catch (Exception e) {
            // If a put fails, the loop stops and the text built so far is still returned.
            e.printStackTrace();
        }

        resultText = jsonObject.toString();
        return resultText;
    }
    
    
    /**
     * Parses text in the form written by getScanPathJsonText and applies the result to this rule
     * through the analyser.
     */
    public void setScanPathFromJsonText(String scanPathJsonText) {
        
        // Empty or null input returns at once and leaves the current scan paths as they are.
        if (TextUtils.isEmpty(scanPathJsonText)) {
            return;
        }
        
        JsonReader reader = null;
        
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(scanPathJsonText.getBytes());
            reader = new JsonReader(new InputStreamReader(byteArrayInputStream, "UTF-8"));
            // Passes this instance so the analyser can set the parsed paths on it; a parse error
            // is only printed.
            PictureMatchRuleAnalysiser.readScanPaths(reader, this);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @return the mScanFileTypeList
     */
    public List<String> getScanFileTypeList() {
        return mScanFileTypeList;
    }
    
    /**
     * @param scanFileTypeList the mScanFileTypeList to set
     */
    public void setScanFileTypeList(List<String> scanFileTypeList) {
        this.mScanFileTypeList = scanFileTypeList;
    }
    
    /**
     * Joins the file types with a "|" after each one, so ["jpg", "png"] becomes "jpg|png|" with a
     * trailing separator.
     */
    public String getScanFileTypesText() {
        String resultText = "";
        
        if (mScanFileTypeList != null && !mScanFileTypeList.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            
            for (String scanFileType : mScanFileTypeList) {
                sb.append(scanFileType);
                sb.append("|");
            }
            
            resultText = sb.toString();
        }
        
        return resultText;
    }
    
    /**
     * Reverses getScanFileTypesText; for "jpg|png|" the split drops the trailing empty piece and
     * the list becomes ["jpg", "png"].
     */
    public void setScanFileTypesFromText(String scanFileTypesText) {
        // Empty input leaves mScanFileTypeList unchanged instead of clearing it.
        if (TextUtils.isEmpty(scanFileTypesText)) {
            return;
        }
        
        String[] refTemp = scanFileTypesText.split("\\|");
        
        // Input made only of separators, such as "|", splits to a zero-length array, so the
        // existing list is kept.
        if (refTemp.length > 0) {
            mScanFileTypeList = new ArrayList<String>();
            
            for (String ref : refTemp) {
                mScanFileTypeList.add(ref);
            }
        }
    }
    
    /**
     * Describes one scan location: a root path, optional sub-paths beneath it, and a recursion
     * depth.
     */
    public static class ScanPath {
        
        private String mRootPath;
        private List<String> mSubPathList;
        private int mMaxRecursiveDepth;
        
        public ScanPath() {
            
        }
        
        /**
         * This constructor leaves the recursion depth at 0 until setMaxRecursiveDepth is called.
         */
        public ScanPath(String rootPath, List<String> subPathList) {
            this.mRootPath = rootPath;
            this.mSubPathList = subPathList;
        }
        
        /**
         * @return the mRootPath
         */
        public String getRootPath() {
            return mRootPath;
        }
        
        /**
         * @param rootPath the mRootPath to set
         */
        public void setRootPath(String rootPath) {
            this.mRootPath = rootPath;
        }
        
        /**
         * @return the mSubPathList
         */
        public List<String> getSubPathList() {
            return mSubPathList;
        }
        
        /**
         * @param subPathList the mSubPathList to set
         */
        public void setSubPathList(List<String> subPathList) {
            this.mSubPathList = subPathList;
        }
        
        
        /**
         * Returns null, not an empty array, when there are no sub-paths; getScanPathJsonText
         * depends on this to omit the key.
         */
        public JSONArray getSubPathJsonArray() {
            if (mSubPathList == null || mSubPathList.isEmpty()) {
                return null;
            }
            
            JSONArray  subPathJsonArray = new JSONArray();
            for (String subPath : mSubPathList) {
                subPathJsonArray.put(subPath);
            }
            
            return subPathJsonArray;
        }
        
        public void setMaxRecursiveDepth(int maxRecursiveDepth) {
            mMaxRecursiveDepth = maxRecursiveDepth;
        }
        
        public int getMaxRecursiveDepth() {
            return mMaxRecursiveDepth;
        }
    }
}
