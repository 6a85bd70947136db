/*
 * Reads scan rules from the rule_path.json asset once, when getInstance is first called, and keeps
 * them in a static list that getRules returns. loadRules joins the file's trimmed lines into one
 * string, and parseRules turns each element of the JSON array into a RuleItem whose path is
 * prefixed with the external storage path. Read or parse errors are printed, and whatever rules
 * were added before the error are kept.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.apkscan;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.FileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleLoader {

    private static RuleLoader instance = null;

    private static ArrayList<RuleItem> rules = new ArrayList<RuleItem>();

    public static RuleLoader getInstance(){
        // The first call creates the instance and loads the asset; later calls return the same
        // instance without reloading.
        if(instance == null){
            instance = new RuleLoader();
        }
        return instance;
    }

    private RuleLoader(){
        loadRules();
    }

    /*
    加载扫描规则
     */
    private void loadRules(){
        BufferedReader bfReader = null;
        try {
            InputStream inputStream = DaemonApplication.mContext.getAssets().open("rule_path.json");
            bfReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while((line = bfReader.readLine())!= null) {
                // Lines are trimmed and joined with no separator; JSON accepts this because
                // whitespace between tokens carries no meaning.
                builder.append(line.trim());
            }
            parseRules(builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bfReader != null) {
                try {
                    bfReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Public and appends to the same static list, so each further call adds its rules again.
     */
    public void parseRules(String rawStr){
        String extPath = FileUtils.getExternalStoragePath();
        try {
            JSONArray jsonArray = new JSONArray(rawStr);
            int itemCount = jsonArray.length();

            for (int i = 0; i < itemCount; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                RuleItem rule = new RuleItem();

                if (!item.isNull("path")) {
                    // The JSON path is appended to the external storage path as it is, with no
                    // separator added.
                    rule.setPath(extPath + item.getString("path"));
                }

                if (!item.isNull("level")) {
                    rule.setLevel(item.getInt("level"));
                }

                if (!item.isNull("level")) {
                    rule.setLevel(item.getInt("level"));
                }

                // Null or missing fields keep RuleItem's defaults: a null path and zero levels.
                if (!item.isNull("currentLevel")) {
                    rule.setCurrentLevel(item.getInt("currentLevel"));
                }

                rules.add(rule);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<RuleItem> getRules() {
        return rules;
    }
}
