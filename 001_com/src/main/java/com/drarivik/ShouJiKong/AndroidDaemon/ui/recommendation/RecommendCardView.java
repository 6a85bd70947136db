/*
 * Shows one app as a card with its name, logo and a toggle that starts checked. A click anywhere
 * on the card flips the toggle through performClick, and the change reaches the ToggleListener
 * with the bound app and the new state. bind resets the toggle only for a different app, then
 * starts the logo load; CardImageCallback applies the result if the card's id still matches. The
 * listener is held through a WeakReference, so the card keeps no strong hold on it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.KsToggleButton;

import java.lang.ref.WeakReference;

/**
 * 卡片主界面
 */
public class RecommendCardView extends LinearLayout implements OnClickListener,
        OnCheckedChangeListener {

    private Context context;

    private AppCardViewNew cardView;

    private KsToggleButton toggle;

    private TextView nameText;

    private AppInfo app;

    /**
     * Starts as an empty reference so notifyListener can call get without a null check;
     * setListener ignores null, so the listener cannot be cleared through it.
     */
    WeakReference<ToggleListener> listener;

    public RecommendCardView(Context c) {
        super(c);
        context = c;
        listener = new WeakReference<ToggleListener>(null);
        initViews();
    }

    private void initViews() {
        LayoutInflater factory = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(LayoutRes.recommend_card_item, this);
        cardView = (AppCardViewNew) findViewById(IdRes.app_card);
        toggle = (KsToggleButton) findViewById(IdRes.toggle_button);
        toggle.setChecked(true);
        nameText = (TextView) findViewById(IdRes.app_name);
        setOnClickListener(this);
        toggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes the card click to the toggle so that the checked-change path runs once.
        toggle.performClick();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean b) {
        notifyListener(b);
    }

    /**
     * 绑定app
     *
     * @param app
     */
    public void bind(AppInfo app) {
        if (app != null) {
            // A card bound to another app starts selected again, without notifying. Rebinding the
            // same app (a grid refresh) keeps the toggle, which the adapter's record matches.
            if (this.app == null || this.app.getId() != app.getId()) {
                // The listener is detached around setChecked so this reset does not call
                // onToggled.
                toggle.setOnCheckedChangeListener(null);
                toggle.setChecked(true);
                toggle.setOnCheckedChangeListener(this);
            }
            this.app = app;
            String logourl = app.getLogoUrl();
            String thurl = app.getLogoThUrls();
            String url = BitmapUtils.buildThumbnailUrl(logourl, thurl);
            nameText.setText(app.getName());
            loadLogo(cardView, url, app, true);
        }
    }

    /**
     * 加载图标
     */
    private void loadLogo(final AppCardViewNew cardView, String logoUrl,
                          final AppInfo app, boolean loadImmedize) {
        // The id is set before the request so that a callback arriving later can compare it with
        // its own app.
        cardView.setCardId(app.getId());

        final ImageCallback callback = new CardImageCallback(this, cardView, app,
                18);

        CachedBitmap cacheBitmap = ImageLoader.getInstance().loadImageByNumber(
                18, logoUrl, app.getId(),
                1, callback, loadImmedize);

        // A cached bitmap is applied at once; otherwise the default icon shows until the callback
        // delivers the image.
        if (cacheBitmap != null) {
            cardView.applyImage(app.getId(), cacheBitmap,
                    18);
        } else {
            cardView.setImageResource(DrawableRes.default_app_icon);
        }
    }

    /**
     * 注册事件监听器
     *
     * @param l
     */
    public void setListener(ToggleListener l) {
        if (l != null) {
            listener = new WeakReference<ToggleListener>(l);
        }
    }

    public void notifyListener(boolean selected) {
        ToggleListener l = listener.get();
        if (l != null) {
            // app is whatever bind stored last, and is null if the toggle changes before any bind.
            l.onToggled(app, selected);
        }
    }

}
