/*
 * Builds and drives one topic banner slide. parseJson fills the topic fields from server JSON,
 * createView inflates the layout once, and bindViews wires a view holder to it. onExposed and
 * onClicked then load the banner image and the right-hand icon through ImageLoader. A tap on the
 * content opens a topic page through ActionDispatcher with parameters chosen by topicType, and
 * each content tap or close tap is sent to StatReporter through reportAction. The holder, itemView
 * and context are set during binding and read by the loaders and listeners, so createView or
 * onBindView must run before them.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppLog;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.image.ImageRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicPageParams;
import com.drarivik.stat.report.StatReporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicBannerView extends BannerItem2 {
    private String logTag = TopicBannerView.class.getSimpleName();


    protected String title = "";
    protected String noticeDesc = "";

    /**
     * These defaults stay in place when the matching JSON key is missing or null. A topicType that
     * is neither 1 nor 2 makes a content tap open nothing, though it is still reported.
     */
    int topicType = -1;
    String dataPath = "";
    String parameters = "";
    int tagId = -1;

    /**
     * Built once, on the first bindViews call that finds an itemView. onExposed and onClicked
     * dereference it without a check, so they depend on that first binding having run.
     */
    private BannerViewHolder holder = null;

    /**
     * Replaced on every createView call; the close listener reads it at tap time, so it calls
     * whichever listener was passed last.
     */
    AutoSwitchListener listener = null;

    @Override
    public synchronized View createView(Context context, AutoSwitchListener listener, boolean first) {
        this.context = context;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(LayoutIds.topicBannerItem, null);
        }
        this.listener = listener;
        bindViews(first);
        return itemView;
    }

    /**
     * Title and notice text are written only when the holder is first built, so values parsed
     * after that first binding do not reach the views.
     */
    private void bindViews(boolean first) {
        if (null != itemView) {
            if (holder == null) {
                holder = new BannerViewHolder(this);

                holder.leftImage = (ImageView) itemView.findViewById(IdRes.bannerImage);
                holder.closeView = itemView.findViewById(IdRes.bannerClose);

                holder.actionText = (TextView) itemView.findViewById(IdRes.bannerActionText);
                holder.rightImage = (ImageView) itemView.findViewById(IdRes.bannerIcon);

                holder.actionArea = itemView.findViewById(IdRes.bannerActionArea);
                holder.titleText = (TextView) itemView.findViewById(IdRes.bannerTitle);
                holder.noticeText = (TextView) itemView.findViewById(IdRes.bannerNotice);

                holder.titleText.setText(title);
                // With no noticeDesc from the server, the notice falls back to a resource string
                // filled with createTime. formatDate renders it as a four-digit year, then a
                // two-digit month and day, joined by hyphens.
                if (TextUtils.isEmpty(noticeDesc)) {
                    holder.noticeText.setText(context.getResources().getString(StringRes.topicBannerNotice, formatDate()));
                } else {
                    holder.noticeText.setText(noticeDesc);
                }

                // Only on small screens does the close view show and do the content views get
                // click listeners. Otherwise the close view is GONE and this method attaches no
                // tap handling.
                if (BannerView.isSmallScreen()) {
                    holder.closeView.setVisibility(View.VISIBLE);
                    holder.closeView.setOnClickListener(closeClickListener);

                    holder.actionText.setOnClickListener(contentClickListener);
                    holder.rightImage.setOnClickListener(contentClickListener);
                    holder.actionArea.setOnClickListener(contentClickListener);
                    holder.leftImage.setOnClickListener(contentClickListener);
                } else {
                    holder.closeView.setVisibility(View.GONE);
                }
            }

            // Runs only when first is true, which onBindView always passes. Image work here
            // repeats on every such call, unlike the holder setup above.
            if (first) {
                // When isNetworkAllowed returns false, both report counters are zeroed and both
                // images are requested. Otherwise the views only get the placeholder and the
                // offline icon.
                if (false == isNetworkAllowed()) {
                    showReportCount = 0;
                    onExposed(position);
                    clickReportCount = 0;
                    onClicked(position);
                } else {
                    holder.leftImage.setImageResource(ColorRes.bannerImagePlaceholder);
                    holder.leftImage.setBackgroundResource(DrawableRes.bannerImageBackground);
                    holder.rightImage.setImageResource(DrawableRes.bannerIconOffline);
                }
            }
        }
    }

    @Override
    protected void onBindView() {
        super.onBindView();

        bindViews(true);
    }

    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast requires the context given to createView to be an Activity, otherwise it
            // throws ClassCastException. A child activity is swapped for its parent so the
            // dispatch starts from the outer activity.
            Activity topActivity = (Activity) context;
            if (topActivity.getParent() != null) {
                topActivity = topActivity.getParent();
            }

            // For type 1 the page is keyed by tagId. For type 2 it gets the raw dataPath and
            // parameters strings, plus weekday and month-day labels derived from the inherited
            // createTime.
            switch (topicType) {
                case 1: {
                    TopicPageParams tp = new TopicPageParams();
                    tp.setTagId(tagId);
                    tp.setTitle(title);
                    tp.setAreaCode(1000);
                    tp.setSourceFrom(1);
                    ActionDispatcher.getInstance().dispatch(7,
                            1, tp, request, topActivity);
                }
                break;
                case 2: {
                    HashMap<String, String> topicParams = new HashMap<String, String>();
                    topicParams.put("dataPath", dataPath);
                    topicParams.put("parameters", parameters);
                    topicParams.put("title", title);
                    Date date = new Date(createTime);
                    String week = StringUtil.getWeekdayName(date);
                    String day = StringUtil.formatMonthDay(date);
                    topicParams.put("week", week);
                    topicParams.put("date", day);
                    topicParams.put("source_from", String.valueOf(1));
                    topicParams.put("areacode", String.valueOf(1000));
                    ActionDispatcher.getInstance().dispatch(19,
                            1, topicParams, request, topActivity);
                }
                break;
            }

            // The reported action code comes from the tapped view. For example, a tap on
            // bannerIcon or bannerActionArea sends 2, the banner image sends 3 and the action text
            // sends 12. Any other id sends 0.
            int action = 0;
            int id = v.getId();
            if (id == IdRes.bannerActionText) {
                action = 12;
            } else if (id == IdRes.bannerIcon || id == IdRes.bannerActionArea) {
                action = 2;
            } else if (id == IdRes.bannerImage) {
                action = 3;
            }

            reportAction(action);
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != listener) {
                // Passing true asks the host to move to another slide. The close is reported with
                // action 4 even when no listener is set.
                listener.onSwitch(true);
            }
            reportAction(4);
        }
    };

    /**
     * Repeats the content-tap dispatch, but always reports action 3, the same code a tap on the
     * banner image produces.
     */
    private void openTopicPage() {
        Activity topActivity = (Activity) context;
        if (topActivity.getParent() != null) {
            topActivity = topActivity.getParent();
        }

        switch (topicType) {
            case 1: {
                TopicPageParams tp = new TopicPageParams();
                tp.setTagId(tagId);
                tp.setTitle(title);
                tp.setAreaCode(1000);
                tp.setSourceFrom(1);
                ActionDispatcher.getInstance().dispatch(7,
                        1, tp, request, topActivity);
            }
            break;
            case 2: {

                HashMap<String, String> topicParams = new HashMap<String, String>();
                topicParams.put("dataPath", dataPath);
                topicParams.put("parameters", parameters);
                topicParams.put("title", title);
                Date date = new Date(createTime);
                String week = StringUtil.getWeekdayName(date);
                String day = StringUtil.formatMonthDay(date);
                topicParams.put("week", week);
                topicParams.put("date", day);
                topicParams.put("source_from", String.valueOf(1));
                topicParams.put("areacode", String.valueOf(1000));

                ActionDispatcher.getInstance().dispatch(19,
                        1, topicParams, request, topActivity);
            }
            break;
        }

        reportAction(3);
    }

    private String formatDate() {
        Date date = new Date(createTime);
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        return format.format(date);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);

        // isNull is true both for a missing key and for JSON null, so either case keeps the
        // default. getInt throws on a non-numeric value, and the catch ends the parse there. For
        // example, a topicType of "abc" leaves dataPath, parameters, tagId, name and noticeDesc
        // unread.
        try {
            if (!json.isNull("topicType")) {
                topicType = json.getInt("topicType");
            }

            if (!json.isNull("dataPath")) {
                dataPath = json.getString("dataPath");
            }

            if (!json.isNull("parameters")) {
                parameters = json.getString("parameters");
            }

            if (!json.isNull("tagId")) {
                tagId = json.getInt("tagId");
            }

            if (!json.isNull("name")) {
                title = json.getString("name");
            }

            if (!json.isNull("noticeDesc")) {
                noticeDesc = json.getString("noticeDesc");
            }
        } catch (JSONException e) {
            AppLog.Logger.e(logTag, e.getMessage());
        }
    }

    @Override
    protected void onExposed(int position) {
        // Loads the banner image into leftImage under type 16. The local request shadows the
        // inherited request field that the dispatch calls pass along.
        BannerImageCallback2 callback = new BannerImageCallback2(this, holder.leftImage,
                position, 16);

        ImageRequest request = null;
        // The inherited visible flag chooses between the two load overloads. When false, the
        // trailing true argument is passed.
        if (visible) {
            request = ImageLoader.getInstance().load(position,
                    getScreenImageUrl(), getImageUrl(), 16, callback);
        } else {
            request = ImageLoader.getInstance().load(position,
                    getScreenImageUrl(), getImageUrl(), 16, callback, true);
        }

        // A null request means no load was started, so the placeholder color and background are
        // set instead. Otherwise the request is bound to the view together with its position.
        if (null != request) {
            request.bindTo(holder.leftImage, position);
        } else {
            holder.leftImage.setImageResource(ColorRes.bannerImagePlaceholder);
            holder.leftImage.setBackgroundResource(DrawableRes.bannerImageBackground);
        }
    }

    @Override
    protected void onClicked(int position) {
        // Loads the right-hand icon under type 15. It falls back to the default icon instead of
        // the placeholder used for the banner image.
        BannerImageCallback2 callback = new BannerImageCallback2(this, holder.rightImage,
                position, 15);

        ImageRequest request = null;
        if (visible) {
            request = ImageLoader.getInstance().load(position,
                    getScreenIconUrl(), getIconUrl(), 15, callback);
        } else {
            request = ImageLoader.getInstance().load(position,
                    getScreenIconUrl(), getIconUrl(), 15, callback, true);
        }

        if (null != request) {
            request.bindTo(holder.rightImage, position);
        } else {
            holder.rightImage.setImageResource(DrawableRes.bannerIconDefault);
        }
    }

    /**
     * Only apppage, taken from the title, and action vary between reports. Every other field is a
     * fixed value, and the method is final so subclasses cannot change the report shape.
     */
    final void reportAction(int action) {
        Bundle bundle = new Bundle();
        bundle.putString("tabname", "n");
        bundle.putInt("softid", 0);
        bundle.putInt("area", 1002);
        bundle.putString("apppage", title);
        bundle.putString("content1", "n");
        bundle.putString("content2", "n");
        bundle.putInt("site", 1);

        bundle.putInt("action", action);

        StatReporter.report(bundle);
    }

    @Override
    protected void onRecycle() {
        super.onRecycle();

        openTopicPage();
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean userPresent) {
        // Does nothing until bindViews has created both the item view and the holder, which keeps
        // the image loaders from dereferencing a null holder.
        if (null != itemView && null != holder) {
            if (false == isNetworkAllowed()) {
                // Sets the flag to true only for visible with no user present; nothing here ever
                // sets it back to false.
                if (visible && !userPresent) {
                    this.visible = true;
                }

                showReportCount = 0;
                onExposed(position);
                clickReportCount = 0;
                onClicked(position);
            } else {
                holder.leftImage.setImageResource(ColorRes.bannerImagePlaceholder);
                holder.leftImage.setBackgroundResource(DrawableRes.bannerImageBackground);
                holder.rightImage.setImageResource(DrawableRes.bannerIconOffline);
            }
        }
    }
}
