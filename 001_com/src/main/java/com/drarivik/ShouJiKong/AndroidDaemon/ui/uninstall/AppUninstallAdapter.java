package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.uninstall.UninstallCallback;

import java.util.ArrayList;

/**
 * The uninstall list's rows over the activity's app list, with the checked positions of the
 * batch uninstall and, when sorted by first letter, the position of each letter.
 */
public class AppUninstallAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    private final ArrayList<AppInfo> apps;
    private final ArrayList<Integer> checked = new ArrayList<Integer>();
    private AppUninstallItem.OnUninstallCheckChangeListener checkListener;
    private AppUninstallItem.OnExpendViewOpen openListener;
    private int viewId = -1;
    private int sortType;

    public AppUninstallAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public void setmSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setOnCheckedChangeListener(AppUninstallItem.OnUninstallCheckChangeListener listener) {
        this.checkListener = listener;
    }

    public void setOnExpendViewOpenListener(AppUninstallItem.OnExpendViewOpen listener) {
        this.openListener = listener;
    }

    public int getCheckedNum() {
        return checked.size();
    }

    public ArrayList<Integer> getCheckedList() {
        return checked;
    }

    public void addChecked(int position) {
        if (!checked.contains(position)) {
            checked.add(position);
        }
        apps.get(position).setChecked(true);
    }

    public void removeChecked(int position) {
        checked.remove(Integer.valueOf(position));
        apps.get(position).setChecked(false);
    }

    public void makeAllUnChecked() {
        checked.clear();
        for (AppInfo app : apps) {
            app.setChecked(false);
        }
    }

    public void clear() {
        checked.clear();
        apps.clear();
        notifyDataSetChanged();
    }

    public void insert(AppInfo app, int index) {
        apps.add(Math.max(0, Math.min(index, apps.size())), app);
        makeAllUnChecked();
        notifyDataSetChanged();
    }

    public void remove(AppInfo app, int position) {
        apps.remove(position);
        makeAllUnChecked();
        notifyDataSetChanged();
    }

    public int getAppBeanIndexFromPkName(String pkgName) {
        for (int i = 0; i < apps.size(); i++) {
            if (pkgName != null && pkgName.equals(apps.get(i).getPkname())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppUninstallItem item = convertView instanceof AppUninstallItem ? (AppUninstallItem) convertView
                : new AppUninstallItem(context);
        UninstallCallback callback = context instanceof UninstallCallback ? (UninstallCallback) context
                : AppUninstallActivity.getInstance();
        item.bind(apps.get(position), position, checked.contains(position), checkListener, openListener, callback);
        return item;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /** The first row whose first letter is the given one (or comes after it), -1 when none. */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < apps.size(); i++) {
            String letter = apps.get(i).getFirstLetter();
            if (letter != null && letter.length() > 0 && Character.toUpperCase(letter.charAt(0)) >= Character.toUpperCase(section)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String letter = apps.get(position).getFirstLetter();
        return letter == null || letter.length() == 0 ? 0 : letter.charAt(0);
    }
}
