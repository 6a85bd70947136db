/*
 * Parses package rules written as JSON into PackageRule objects, from either a file bundled in the
 * app's assets or a stream delivered over the network. Each entry point passes its stream to a
 * parser for its own outer layout: local {version, content} or network {last_check, error, data}.
 * Both parsers then hand the rule array to the same chain: readPackageRuleArray, readPackageRule,
 * readPictureRuleInfo or readExtDirectoryRuleInfo, then readDirectoryRules, readScanPaths and
 * readScanPath. Parsing streams through android.util.JsonReader and skips unknown keys with
 * skipValue, so each branch must consume exactly one value per name. The two list-returning entry
 * points log failures instead of throwing, and return an empty or partly filled list.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify;

import android.content.Context;
import android.util.Log;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureMatchRuleAnalysiser {
    /**
     * Charset name given to InputStreamReader by both parsers, so rule files are decoded as UTF-8
     * whatever the platform default is.
     */
    private static final String CHARACTER_FORMATER = "UTF-8";

    /**
     * Opens the named asset, parses it with the local layout and closes the stream itself. Runtime
     * exceptions that getLocalPackageRuleList does not catch, such as NumberFormatException from
     * nextInt on text, land in the catch here. The method then returns the empty list created
     * above, because the assignment never completed.
     */
    public static List<PackageRule> getAssetPackageRuleList(Context context,
            String fileName) {
        List<PackageRule> packageRuleList = new ArrayList<PackageRule>();
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(fileName);
            packageRuleList = getLocalPackageRuleList(inputStream);
        } catch (Exception e) {
            Log.e("exception", "PictureMatchRuleAnalysiser:getAssetPackageRuleList() error."
                    + (e != null ? e.getMessage() : ""), e);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.e("exception", "PictureMatchRuleAnalysiser:getAssetPackageRuleList() inputStream.close error."
                            + (e != null ? e.getMessage() : ""));
                }
            }
        }
        return packageRuleList;
    }


    /**
     * Parses a network response and closes the caller's stream in every case, so the caller must
     * not read it afterwards. lastCheckResult is an out-parameter: it is overwritten only if
     * parsing reaches a non-null last_check value, otherwise it keeps its previous contents.
     */
    public static List<PackageRule> getUpdatePackageRuleList(InputStream inputStream,
                                                             StringBuilder lastCheckResult) {
        List<PackageRule> packageRuleList = new ArrayList<PackageRule>();
        try {
            packageRuleList = getNetPackageRuleList(inputStream, lastCheckResult);
        } catch (Exception e) {
            Log.e("exception", "PictureMatchRuleAnalysiser:getUpdatePackageRuleList() error."
                    + (e != null ? e.getMessage() : ""));
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.e("exception", "PictureMatchRuleAnalysiser:getUpdatePackageRuleList() inputStream.close error."
                            + (e != null ? e.getMessage() : ""));
                }
            }
        }
        return packageRuleList;
    }


    /**
     * 本地数据结构如下:
     * {
     * "version": ...,
     * "content": [ PackageRule ... ]
     * }
     **/
    private static List<PackageRule> getLocalPackageRuleList(InputStream inputStream) {
        List<PackageRule> ruleList = new ArrayList<PackageRule>();
        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(inputStream, CHARACTER_FORMATER));
            // The top level must be an object; otherwise beginObject throws IllegalStateException,
            // which is not an IOException and therefore reaches the caller's catch.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Null values are skipped before any key is matched, so "content": null yields an
                // empty list instead of failing in beginArray.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if (RuleKeys.VERSION.equals(name)) {
                    // The file version is read only to move the reader past it; its value is not
                    // kept.
                    reader.nextInt();
                } else if (RuleKeys.CONTENT.equals(name)) {
                    readPackageRuleArray(reader, ruleList);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

        } catch (IOException ev) {
            ev.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ruleList;
    }

    /**
     * 网络数据结构如下:
     * {
     * "last_check": ...,
     * "error": 0,
     * "data": [ PackageRule ... ]
     * }
     * 当error!=0时，返回空列表
     **/
    private static List<PackageRule> getNetPackageRuleList(InputStream inputStream,
                                                           StringBuilder lastCheckResult) {
        List<PackageRule> ruleList = new ArrayList<PackageRule>();
        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(inputStream, CHARACTER_FORMATER));
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if (RuleKeys.ERROR.equals(name)) {
                    // Keys are handled in document order. With {"error": 2, "data": [...]} the
                    // loop stops before data is read. With data first, its rules are already in
                    // the list, and the clear below is what discards them.
                    int error = reader.nextInt();
                    if (0 != error) {
                        ruleList.clear();
                        // The loop ends with keys still unread, but ruleList is already empty, so
                        // the method returns an empty list whatever the remaining steps do.
                        break;
                    }
                } else if (RuleKeys.LAST_CHECK.equals(name)) {
                    // The number is read as a double and narrowed toward zero, so 1.9 becomes 1.
                    // Values beyond int range saturate to Integer.MAX_VALUE or MIN_VALUE, as Java
                    // narrowing requires.
                    int lastCheck = (int) reader.nextDouble();
                    // The builder is cleared first so it holds only this number, for example "1",
                    // not text appended to an older value.
                    lastCheckResult.setLength(0);
                    lastCheckResult.append(lastCheck);
                } else if (RuleKeys.DATA.equals(name)) {
                    readPackageRuleArray(reader, ruleList);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception ev) {
            ev.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ruleList;
    }

    /**
     * Expects the reader to sit at an array of objects, because each element is parsed by
     * readPackageRule starting with beginObject. An empty array adds nothing.
     */
    private static void readPackageRuleArray(JsonReader reader, List<PackageRule> ruleList) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            PackageRule packageRule = readPackageRule(reader);
            ruleList.add(packageRule);
        }
        reader.endArray();
    }

    private static PackageRule readPackageRule(JsonReader reader) throws IOException {
        PackageRule packageRule = new PackageRule();
        // The path maps are preset to empty HashMaps, so a package without a "rules" object still
        // exposes non-null maps. The picture skip paths are not preset and are set only when
        // skip_paths is present.
        packageRule.setPictureBackupPaths(new HashMap<String, Integer>());
        packageRule.setMusicBackupPaths(new HashMap<String, Integer>());
        packageRule.setPicturePaths(new HashMap<String, Integer>());
        packageRule.setMusicPaths(new HashMap<String, Integer>());

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (RuleKeys.PACKAGE_NAME.equals(name)) {
                packageRule.setPackageName(reader.nextString());
            } else if (RuleKeys.APP_TYPE.equals(name)) {
                packageRule.setAppType(reader.nextInt());
            } else if (RuleKeys.VERSION.equals(name)) {
                packageRule.setVersion(reader.nextInt());
            } else if (RuleKeys.NAMES.equals(name)) {
                packageRule.setName(reader.nextString());
            } else if ((RuleKeys.CNAMES.equals(name))) {
                packageRule.setZhMark(reader.nextString());
            } else if ((RuleKeys.ICON_URL.equals(name))) {
                packageRule.setIconUrl(reader.nextString());
            } else if ((RuleKeys.STATUS).equals(name)) {
                packageRule.setStatus(reader.nextInt());
            } else if (RuleKeys.RULES.equals(name)) {
                // The "rules" object holds this package's picture settings and marks the picture
                // rule as present.
                readPictureRuleInfo(reader, packageRule);
            } else if (RuleKeys.EXT_DIRECTORY_RULES.equals(name)) {
                // Directory rules copy the package name as it stands when this key is reached, so
                // the order of keys in the JSON matters here.
                readExtDirectoryRuleInfo(reader, packageRule);

            } else if (RuleKeys.GROUPS.equals(name)) {
                // A groups value of 0 is stored as 3 (0 becomes 3, 2 stays 2). Negative values are
                // kept as they are.
                int groupType = reader.nextInt();
                // 未指定分组时使用默认分组 3
                if (0 == groupType) {
                    groupType = 3;
                }
                packageRule.setGroupType(groupType);
            } else if ((RuleKeys.CNAMES_DESC.equals(name))) {
                packageRule.setCnamesDesc(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return packageRule;
    }

    /**
     * Unlike readPackageRule, this loop has no null check. A null value for a known key makes
     * nextString or nextInt throw IllegalStateException, which ends the whole parse.
     */
    private static void readPictureRuleInfo(JsonReader reader, PackageRule packageRule) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (RuleKeys.BACKUP_PATHS.equals(name)) {
                //读取图片备份路径
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                reader.beginArray();
                while (reader.hasNext()) {
                    String path = reader.nextString();
                    map.put(path, 1);
                }
                packageRule.setPictureBackupPaths(map);
                reader.endArray();
            } else if (RuleKeys.SKIP_PATHS.equals(name)) {
                //读取图片检测跳过路径
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                reader.beginArray();
                while (reader.hasNext()) {
                    String path = reader.nextString();
                    map.put(path, 1);
                }
                packageRule.setPictureSkipPaths(map);
                reader.endArray();
            } else if (RuleKeys.RESTORE_PATH.equals(name)) {
                packageRule.setPictureRestorePath(reader.nextString());
            } else if (RuleKeys.AUTO_CHECK.equals(name)) {
                // Only 1 turns on automatic checking; 0, 2 or any other integer gives false.
                packageRule.setPictureAutoCheck(reader.nextInt() == 1);
            } else if (RuleKeys.STATUS.equals(name)) {
                packageRule.setPictureStatus(reader.nextInt());
            } else {
                reader.skipValue();
            }
        }
        //读取图片规则成功，设置图片规则为有效
        packageRule.setHasPictureRule(true);
        reader.endObject();
    }

    /**
     * json数据中，ext_directory_rules包含多个directory_rules_*
     */
    private static void readExtDirectoryRuleInfo(JsonReader reader, PackageRule packageRule) throws IOException {
        List<ExtDirectoryRule> extDirectoryRuleList = new ArrayList<ExtDirectoryRule>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Only keys with this prefix are parsed, for example "directory_rules_1" or
            // "directory_rules_x". The suffix is not examined, and rules are kept in JSON order.
            if (null != name && name.startsWith("directory_rules_")) {
                ExtDirectoryRule extDirectoryRule = readDirectoryRules(reader);
                if (null != extDirectoryRule) {
                    // This holds the package name only if package_name came before
                    // ext_directory_rules in the same object; otherwise it gets the value the
                    // PackageRule held at that point.
                    extDirectoryRule.setPkgName(packageRule.getPackageName());
                    extDirectoryRuleList.add(extDirectoryRule);
                }

            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // When no prefixed entry is found, the list is not set, so the PackageRule keeps whatever
        // value it had before.
        if (extDirectoryRuleList.size() > 0) {
            packageRule.setExtDirectoryRuleList(extDirectoryRuleList);
        }
    }

    /**
     * Builds one directory rule from its object. Fields whose keys are absent keep the
     * ExtDirectoryRule defaults, and there is no null handling for known keys.
     */
    private static ExtDirectoryRule readDirectoryRules(JsonReader reader) throws IOException {
        ExtDirectoryRule extDirectoryRule = new ExtDirectoryRule();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (RuleKeys.NAMES.equals(name)) {
                extDirectoryRule.setName(reader.nextString());
            } else if (RuleKeys.CNAMES.equals(name)) {
                extDirectoryRule.setZhMark(reader.nextString());
            } else if (RuleKeys.APP_TYPE.equals(name)) {
                extDirectoryRule.setAppType(reader.nextInt());
            } else if (RuleKeys.RANK.equals(name)) {
                extDirectoryRule.setRank(reader.nextInt());
            } else if (RuleKeys.SCAN_PATHS.equals(name)) {
                readScanPaths(reader, extDirectoryRule);
            } else if (RuleKeys.SCAN_FILE_TYPES.equals(name)) {
                List<String> scanFileTypeList = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    scanFileTypeList.add(reader.nextString());
                }
                extDirectoryRule.setScanFileTypeList(scanFileTypeList);
                reader.endArray();
            } else if (RuleKeys.GROUPS.equals(name)) {
                // Unlike the package-level groups value, 0 is stored as it is, with no default of
                // 3.
                extDirectoryRule.setGroupType(reader.nextInt());
            } else if (RuleKeys.CNAMES_DESC.equals(name)) {
                extDirectoryRule.setCnamesDesc(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return extDirectoryRule;
    }

    /**
     * json数据中，scan_paths包含多个scan_path_*
     */
    public static void readScanPaths(JsonReader reader, ExtDirectoryRule extDirectoryRule) throws IOException {
        List<ExtDirectoryRule.ScanPath> scanPathList = new ArrayList<ExtDirectoryRule.ScanPath>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (null != name && name.startsWith("scan_path_")) {
                ExtDirectoryRule.ScanPath scanPath = readScanPath(reader);
                if (null != scanPath) {
                    scanPathList.add(scanPath);
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // As with directory rules, the list is attached only when at least one scan path was read.
        if (scanPathList.size() > 0) {
            extDirectoryRule.setScanPathList(scanPathList);
        }
    }

    /**
     * Reads root_path, sub_paths and scan_recursive_depth. Any of these that is missing keeps the
     * ScanPath default.
     */
    private static ExtDirectoryRule.ScanPath readScanPath(JsonReader reader) throws IOException {
        ExtDirectoryRule.ScanPath scanPath = new ExtDirectoryRule.ScanPath();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (RuleKeys.ROOT_PATH.equals(name)) {
                scanPath.setRootPath(reader.nextString());
            } else if (RuleKeys.SUB_PATHS.equals(name)) {
                List<String> subPathList = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    subPathList.add(reader.nextString());
                }
                scanPath.setSubPathList(subPathList);
                reader.endArray();
            } else if (RuleKeys.SCAN_RECURSIVE_DEPTH.equals(name)) {
                scanPath.setMaxRecursiveDepth(reader.nextInt());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return scanPath;
    }

    /**
     * Fills the music fields of a PackageRule from an audio rule object. It uses the same
     * conventions as the picture reader: paths mapped to 1, and autocheck true only for 1.
     */
    private static void readMusicRuleInfo(JsonReader reader, PackageRule packageRule) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (RuleKeys.BACKUP_PATHS.equals(name)) {
                //读取音乐备份路径
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                reader.beginArray();
                while (reader.hasNext()) {
                    String path = reader.nextString();
                    map.put(path, 1);
                }
                packageRule.setMusicBackupPaths(map);
                reader.endArray();
            } else if (RuleKeys.RESTORE_PATH.equals(name)) {
                packageRule.setMusicRestorePath(reader.nextString());
            } else if (RuleKeys.AUTO_CHECK.equals(name)) {
                packageRule.setMusicAutoCheck(reader.nextInt() == 1);
            } else if (RuleKeys.STATUS.equals(name)) {
                packageRule.setMusicStatus(reader.nextInt());
            } else if (RuleKeys.MIN_SIZE.equals(name)) {
                // size_min and duration_min are read as long, so values beyond int range still
                // fit.
                packageRule.setMusicMinSize(reader.nextLong());
            } else if (RuleKeys.MIN_DURATION.equals(name)) {
                packageRule.setMusicMinDuration(reader.nextLong());
            } else if (RuleKeys.SQL_TYPE.equals(name)) {
                packageRule.setMusicSqlType(reader.nextInt());
            } else if (RuleKeys.TYPE.equals(name)) {
                packageRule.setMusicType(reader.nextInt());
            } else {
                reader.skipValue();
            }
        }
        //读取音乐规则成功，设置音乐规则为有效
        packageRule.setHasMusicRule(true);
        reader.endObject();
    }

    /**
     * JSON key names for both outer layouts and every nested level. Several keys, such as version,
     * status, names, cnames, app_type and groups, appear at more than one level. Their meaning
     * depends on which reader is consuming the current object.
     */
    interface RuleKeys {
        String ERROR = "error";
        String LAST_CHECK = "last_check";
        String DATA = "data";
        String VERSION = "version";
        String CONTENT = "content";
        String PACKAGE_NAME = "package_name";
        String ICON_URL = "icon_url";
        String APP_TYPE = "app_type";
        String NAMES = "names";
        String CNAMES = "cnames";
        String STATUS = "status";
        String RULES = "rules";
        String CNAMES_DESC = "cnames_desc";
        String GROUPS = "groups";

        String BACKUP_PATHS = "backup_paths";
        String SKIP_PATHS = "skip_paths";
        String RESTORE_PATH = "restore_path";
        String AUTO_CHECK = "autocheck";

        String MUSIC = "audio";
        String MIN_SIZE = "size_min";
        String MIN_DURATION = "duration_min";
        String SQL_TYPE = "sql_type";
        String TYPE = "type";

        String EXT_DIRECTORY_RULES = "ext_directory_rules";
        String RANK = "rank";
        String SCAN_PATHS = "scan_paths";
        String ROOT_PATH = "root_path";
        String SUB_PATHS = "sub_paths";
        String SCAN_RECURSIVE_DEPTH = "scan_recursive_depth";
        String SCAN_FILE_TYPES = "scan_file_types";
    }
}
