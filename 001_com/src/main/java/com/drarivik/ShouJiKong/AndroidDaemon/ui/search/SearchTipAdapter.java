/*
 * Supplies rows for a search-tip list in two modes. Mode 5 shows stored history keywords with a
 * delete icon. Any other mode shows suggestion strings, which SearchSuggestTask splits around a
 * marker, with the current keyword coloured in the text. updateData replaces the rows and
 * refreshes the list, and a row tap goes to the ItemClickListener. Tapping a history row's delete
 * icon removes that keyword through SearchHistory and reloads the list from the stored history.
 * Row views are recycled through a ViewHolder kept as each view's tag.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.SearchSuggestTask;

import java.util.ArrayList;
import java.util.List;

public class SearchTipAdapter extends BaseAdapter {

    private static final String LOG_TAG = SearchTipAdapter.class.getSimpleName();

    ItemClickListener itemClickListener = null;
    Context context = null;
    ArrayList<String> items = null;
    /**
     * Mode from the last updateData call that had non-null words. 5 means history; any other value
     * means suggestions.
     */
    private int mode;
    /**
     * Holds the last non-empty keyword passed to updateData. A null or empty keyword keeps the
     * previous one, so the history reload after a delete does not reset it.
     */
    private String keyword;

    public SearchTipAdapter(Context context) {
        items = new ArrayList<String>();
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void updateData(List<String> words, int mode, String keyword) {
        items.clear();
        if(!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
        }
        // Null words leave the list empty and keep the previous mode.
        if (words != null) {
            this.mode = mode;
            items.addAll(words);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        String text = null;
        if (items != null && position >= 0 && position < items.size()) {
            text = items.get(position);
            // mode 5 lists the search history
            if (mode != 5) {
                // Suggestion rows return only SearchSuggestTask.beforeMarker of the stored text.
                // History rows return the stored keyword unchanged.
                text = SearchSuggestTask.beforeMarker(text);
            }
        }
        return text;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only when a row is first inflated. A recycled view gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context,
                    LayoutRes.search_tip_item, null);
            holder = new ViewHolder(this);
            holder.topDivider = convertView
                    .findViewById(IdRes.top_divider);
            holder.bottomDivider = convertView
                    .findViewById(IdRes.bottom_divider);
            holder.titleView = (TextView) convertView
                    .findViewById(IdRes.tip_title);
            holder.textView = (TextView) convertView
                    .findViewById(IdRes.tip_text);
            holder.deleteIcon = (ImageView) convertView
                    .findViewById(IdRes.delete_icon);
            holder.iconView = (ImageView) convertView.findViewById(IdRes.tip_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is reattached on every bind because it captures position. A recycled view
        // therefore reports the row it now shows, not the one it was created for.
        if (itemClickListener != null) {
            final View itemView = convertView;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(SearchTipAdapter.this, itemView, position, position);
                }
            });
        }

        // The first row hides both dividers; every other row shows them.
        if (position == 0) {
            holder.topDivider.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.GONE);
        } else {
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }

        String content = "";
        if (mode == 5) {
            content = items.get(position);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.iconView.setBackgroundResource(DrawableRes.history_icon);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a stale position if the list shrank after this row was bound.
                    if (position < items.size()) {
                        List<String> histories = SearchHistory.getHistory(context);
                        int pos = -1;
                        // Finds the first stored keyword equal to this row's text. If none
                        // matches, the stored list is written back unchanged.
                        for (int i = 0; i < histories.size(); i++) {
                            if (histories.get(i).equals(items.get(position))) {
                                pos = i;
                                break;
                            }
                        }
                        if (pos > -1) {
                            histories.remove(pos);
                        }
                        // An empty list must be removed with clearHistory. saveHistory writes
                        // nothing for an empty list, which would leave the deleted keyword stored.
                        if (histories.size() == 0) {
                            SearchHistory.clearHistory(context);
                        } else {
                            SearchHistory.saveHistory(histories, context);
                        }
                        // Reloads the rows in history mode. Passing null keeps the current
                        // keyword.
                        updateData(histories, 5, null);
                    }
                }
            });
        } else {
            String text = items.get(position);
            content = SearchSuggestTask.beforeMarker(text) + SearchSuggestTask.afterMarker(text);
            holder.titleView.setVisibility(View.GONE);
            // The delete icon is hidden explicitly because a recycled view may have been a history
            // row that showed it.
            holder.deleteIcon.setVisibility(View.GONE);
            holder.iconView.setBackgroundResource(DrawableRes.search_icon);
            content = highlightKeyword(content, keyword);
        }
        // Content is parsed as HTML so the font tag from highlightKeyword takes effect. Any markup
        // characters in history or suggestion text are parsed as well.
        holder.textView.setText(Html.fromHtml(content));
        return convertView;
    }

    /**
     * Wraps the first case-insensitive match of keyword in a colour tag, keeping the original
     * casing of the matched text. For example, "Weather app" with keyword "app" gives index 8,
     * preText "Weather " and sufText null, so the result is "Weather <font
     * color='#287fe6'>app</font>". Empty content returns null; an empty keyword or no match
     * returns content unchanged.
     */
    private String highlightKeyword(String content, String keyword) {
        String result = content;
        if (TextUtils.isEmpty(content)) {
            result = null;
        } else if (!TextUtils.isEmpty(keyword)) {
            int index = content.toLowerCase().indexOf(keyword.toLowerCase());
            if (index >= 0) {
                String colorText = content.substring(index, index + keyword.length());
                String preText = index != 0 ? content.substring(0, index) : null;
                String sufText = (index + colorText.length()) != content.length() ? content.substring(index + colorText.length()) : null;
                // The branches cover a match that is the whole text, in the middle, at the start
                // or at the end. This keeps a null piece from being concatenated as the text
                // "null".
                if (TextUtils.isEmpty(preText) && TextUtils.isEmpty(sufText)) {
                    result = "<font color='#287fe6'>" + colorText + "</font>";
                } else {
                    if (!TextUtils.isEmpty(preText) && !TextUtils.isEmpty(sufText)) {
                        result = preText + "<font color='#287fe6'>" + colorText + "</font>" + sufText;
                    } else if (TextUtils.isEmpty(preText)) {
                        result = "<font color='#287fe6'>" + colorText + "</font>" + sufText;
                    } else if (TextUtils.isEmpty(sufText)) {
                        result = preText + "<font color='#287fe6'>" + colorText + "</font>";
                    }
                }
            }
        }
        return result;
    }

    /**
     * Empties the rows without calling notifyDataSetChanged, so the list view is not told until
     * the next data change.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }
}
