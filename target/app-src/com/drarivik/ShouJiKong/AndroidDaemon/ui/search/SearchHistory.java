package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * History lives in one preference as a comma-joined string, newest entry first. For example, ["b",
 * "a"] is stored as "b,a".
 */
public class SearchHistory {

    public static List<String> getHistory(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<String> history = new ArrayList<String>();
        if (prefs.contains("history_search_key")) {
            String saved = prefs.getString("history_search_key", "");
            if (!TextUtils.isEmpty(saved)) {
                // A value without a comma is a single entry. split drops trailing empty strings.
                if (!saved.contains(",")) {
                    history.add(saved);
                } else {
                    String[] historyItems = saved.split(",");
                    if (historyItems != null) {
                        for (String item : historyItems) {
                            history.add(item);
                        }
                    }
                }
            }
        }
        return history;
    }

    public static void clearHistory(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().remove("history_search_key").commit();
    }

    public static void saveKeyword(String keyword, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                context);
        if (!TextUtils.isEmpty(keyword)) {
            // Commas are stripped because they separate entries in storage; a comma left in would
            // split one keyword into two.
            keyword = keyword.replaceAll(",", "");
            List<String> history = getHistory(context);
            if (history.size() != 0) {
                int position = -1;
                for (int i = 0; i < history.size(); i++) {
                    if (history.get(i).equals(keyword)) {
                        position = i;
                        break;
                    }
                }
                // An existing equal entry is moved to the front instead of duplicated.
                if (position > -1) {
                    history.remove(position);
                }
                history.add(0, keyword);
            } else {
                // With no history the keyword is written directly. The saveHistory call below then
                // gets an empty list and writes nothing.
                prefs.edit().putString("history_search_key", keyword).commit();
            }
            saveHistory(history, context);
        }
    }

    public static void saveHistory(List<String> history, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A null or empty list leaves the stored value untouched; use clearHistory to empty it.
        if (history != null && history.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String item : history) {
                sb.append(item).append(",");
            }
            // Removes the trailing comma.
            sb.deleteCharAt(sb.length() - 1);
            prefs.edit().putString("history_search_key", sb.toString()).commit();
        }
    }
}
