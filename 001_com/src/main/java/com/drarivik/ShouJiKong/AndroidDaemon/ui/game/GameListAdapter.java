/*
 * Adapter for a list that mixes app rows and date header rows in one ArrayList of DailyRecItem.
 * getView dispatches on getItemViewType, which returns the item's app id: 0 builds an app row
 * through GameItemHolder, and any other value builds a date row that casts the item to NamedValue.
 * A date row parses its name as year-month-day and labels it as today, yesterday or a shortened
 * date, each with a count. The adapter also listens to scrolling: a fling turns icon loading off,
 * and the next non-fling state turns it back on and rebinds the rows.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DateUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.NamedValue;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.DailyRecItem;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnListScrollListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollOverListView;
import com.drarivik.stat.PathTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GameListAdapter extends BaseAdapter implements OnListScrollListener {

    private ArrayList<DailyRecItem> items;
    private ArrayList<Object> pendingItems = new ArrayList<Object>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * These two fields track the name and position of the furthest date row bound so far.
     * lastDatePosition starts at 0, so a date row at position 0 never updates them.
     */
    private String lastDate;
    private int lastDatePosition;
    /**
     * Pushed to each holder on every bind, so a change takes effect as rows are redrawn.
     */
    private int imageWidth = 2000;
    private PopupWindowHost listener;
    /**
     * A holder is added once, when its row is inflated. Recycled rows reuse their existing holder.
     */
    private ArrayList<GameItemHolder> holders = new ArrayList<GameItemHolder>();

    /**
     * Switched by onScrollStateChanged and passed to each holder's bind as the loadImage flag.
     */
    protected boolean imageLoadEnabled = true;

    public void setImageLoadEnabled(boolean imageLoadEnabled) {
        this.imageLoadEnabled = imageLoadEnabled;

    }

    public boolean isImageLoadEnabled() {
        return imageLoadEnabled;
    }

    private PathTracker cacheHandle = null;

    public GameListAdapter(Context context, PathTracker path,PopupWindowHost listener) {
        this.context = context;
        this.listener = listener;
        this.cacheHandle = path;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setItems(ArrayList<DailyRecItem> list) {
        this.items = list;
    }

    @Override
    public int getCount() {
        // A list that has not been set counts as empty.
        return (items == null ? 0 : items.size());

    }

    @Override
    public Object getItem(int position) {

        return (items == null ? null : items.get(position));
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Type 0 means an app row. Every other type means a date row.
        return getItemViewType(position) == 0 ? getAppView(position, convertView, parent) : getDateView(position,
                convertView, parent);
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }

    private View getAppView(int position, View convertView, ViewGroup parent) {

        GameItemHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.game_app_item, null);
            holder = new GameItemHolder(convertView, this.context, this.cacheHandle, this.listener);
            convertView.setTag(holder);
            this.holders.add(holder);

        } else {
            holder = (GameItemHolder) convertView.getTag();
        }

        // The width is applied after bind, so the click listener gets the current width every time
        // the row is bound.
        holder.bind(this.items.get(position), position, imageLoadEnabled);
        holder.setImageRequestWidth(this.imageWidth);

        return convertView;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's app id is used as the view type, which is what separates app rows (0) from
        // date rows.
        return items.get(position).getAppId();
    }
    
    /**
     * Shared static parser for date row names in the year-month-day pattern with dashes.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Moves current back one day with Calendar.add and then compares year and day of year. If
     * current falls on the first day of a year, the shifted calendar lands on the last day of the
     * previous year, so a target on that day still counts as yesterday.
     */
    public static boolean isYesterday(long current, long target) {
        Calendar calNow = Calendar.getInstance(Locale.CHINESE);
        calNow.setTimeInMillis(current);
        // step back one day so month and year boundaries are handled
        calNow.add(Calendar.DATE, -1);
        Calendar calOld = Calendar.getInstance(Locale.CHINESE);
        calOld.setTimeInMillis(target);

        return calNow.get(Calendar.YEAR) == calOld.get(Calendar.YEAR)
                && calNow.get(Calendar.DAY_OF_YEAR) == calOld.get(Calendar.DAY_OF_YEAR);

    }

    private View getDateView(final int position, View convertView, ViewGroup parent) {

        DateHeaderHolder holder = null;
        if (convertView == null) {
            holder = new DateHeaderHolder();
            convertView = inflater.inflate(LayoutRes.game_date_item, null);

            holder.headerLine = convertView.findViewById(IdRes.date_header_line);
            holder.divider = convertView.findViewById(IdRes.date_divider);
            holder.dateText = (TextView) convertView.findViewById(IdRes.date_text);

            convertView.setTag(holder);
        } else {
            holder = (DateHeaderHolder) convertView.getTag();
        }

        // A date row's item must be a NamedValue. Its display name holds the date text and
        // getCount supplies the number shown.
        NamedValue dateItem = (NamedValue) this.items.get(position);
        if (lastDatePosition < position) {
            lastDatePosition = position;
            lastDate = dateItem.getDisplayName();
        }


        // INVISIBLE hides the top line of the first row but keeps its space in the layout.
        if (position == 0) {

            holder.headerLine.setVisibility(View.INVISIBLE);
        } else {

            holder.headerLine.setVisibility(View.VISIBLE);
        }

        // millis stays 0 when the name is null or fails to parse, and the stripped raw name is
        // then shown without a count.
        long millis = 0;
        try {

            if (dateItem.getDisplayName() != null) {
                Date date = dateFormat.parse(dateItem.getDisplayName());
                if (date != null) {
                millis = date.getTime();
                }
            }
        } catch (ParseException e) {
            Logger.error("GameDialyAppAdapter", "getDateView", e);
        }

        String displayString;
        boolean today = false;
        if (millis > 0) {
            String dateStr = stripYearPrefix(dateItem.getDisplayName());
            // Today is checked before yesterday. Only a today match switches the row to the today
            // backgrounds below.
            if (DateUtil.isSameDay(System.currentTimeMillis(), millis)) {
                displayString = context.getResources().getString(StringRes.game_date_today, dateItem.getCount());
                today = true;
            } else if (isYesterday(System.currentTimeMillis(), millis)) {
                displayString = context.getResources().getString(StringRes.game_date_yesterday, dateItem.getCount());
                today = false;
            } else {
                displayString = context.getResources().getString(StringRes.game_date_count, dateStr, dateItem.getCount());
                today = false;
            }
            holder.dateText.setText(displayString);
        } else {
            String dateStr = stripYearPrefix(dateItem.getDisplayName());
            today = false;
            holder.dateText.setText(dateStr);
        }

        if (today) {
            holder.divider.setBackgroundResource(DrawableRes.date_divider_today);
            holder.dateText.setBackgroundResource(DrawableRes.date_text_bg_today);
        } else {
            holder.divider.setBackgroundResource(DrawableRes.date_divider_normal);
            holder.dateText.setBackgroundResource(DrawableRes.date_text_bg_normal);
        }

        // Padding and margins are set on every bind because a recycled row may have carried other
        // values.
        int paddingLeft = context.getResources().getDimensionPixelSize(DimenRes.date_text_padding);
        int paddingRight = context.getResources().getDimensionPixelSize(DimenRes.date_text_padding);
        holder.dateText.setPadding(paddingLeft, 0, paddingRight, 0);

        // The first row takes its own top margin. The left and bottom margins are the same for
        // every row.
        if (position == 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            int topMargin = context.getResources().getDimensionPixelSize(DimenRes.date_text_first_top_margin);
            int leftMargin = context.getResources().getDimensionPixelSize(DimenRes.date_text_left_margin);
            lp.setMargins(leftMargin, topMargin, 0, context.getResources().getDimensionPixelSize(DimenRes.date_text_bottom_margin));
            holder.dateText.setLayoutParams(lp);
        } else {

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            int topMargin = context.getResources().getDimensionPixelSize(DimenRes.date_text_top_margin);
            int leftMargin = context.getResources().getDimensionPixelSize(DimenRes.date_text_left_margin);
            lp.setMargins(leftMargin, topMargin, 0, context.getResources().getDimensionPixelSize(DimenRes.date_text_bottom_margin));
            holder.dateText.setLayoutParams(lp);
        }

        return convertView;
    }

    /**
     * Removes the current year and one following separator, so a name of the form YYYY-MM-DD in
     * the current year becomes MM-DD. Dates in other years stay unchanged. If the year digits end
     * the string, substring throws, the exception is printed and the original string is returned.
     */
    public String stripYearPrefix(String dateStr) {
        // Null or blank input gives an empty string.
        if (StringUtil.isBlank(dateStr)) {
            return "";
        }

        Calendar calNow = Calendar.getInstance(Locale.CHINESE);
        calNow.setTimeInMillis(System.currentTimeMillis());
        int index = dateStr.indexOf(String.valueOf(calNow.get(Calendar.YEAR)));
        if (index != -1) {
            try {
                // skip the current year and the following separator
                dateStr = dateStr.substring(index + 5);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return dateStr;

    }

    /**
     * Empties both item lists and releases every holder created so far.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }

        if (pendingItems != null) {
            pendingItems.clear();
        }

        for (GameItemHolder holder : holders){
            holder.release();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling stops icon loading. Rows bound during the fling show default icons.
        if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
            this.setImageLoadEnabled(false);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Loading is re-enabled only if it had been stopped. notifyDataSetChanged then rebinds
            // the visible rows so they request their icons, and FaceImageManager is resumed.
            if (!isImageLoadEnabled()) {
                this.setImageLoadEnabled(true);
                notifyDataSetChanged();

                FaceImageManager.getInstance().resume();
            }
        } else if (!isImageLoadEnabled()) {

            this.setImageLoadEnabled(true);
            notifyDataSetChanged();
            FaceImageManager.getInstance().resume();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The context must be an Activity. The pinned header is updated only while that activity
        // is not finishing and only when the list is a ScrollOverListView.
        if (!((Activity) context).isFinishing() && view instanceof ScrollOverListView) {
            ((ScrollOverListView) view).controlPinnedHeader(firstVisibleItem);
        }
    }

}
