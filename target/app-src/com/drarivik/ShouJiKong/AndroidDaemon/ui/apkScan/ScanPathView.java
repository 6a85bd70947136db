package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.AnimRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

/**
 * Shows the path being scanned next to a rotating icon. Every constructor inflates the layout into
 * this view.
 */
public class ScanPathView extends RelativeLayout {

    private Animation rotateAnimation;
    private TextView pathText;
    private ImageView scanIcon;
    private Context context;

    public ScanPathView(Context context) {
        super(context);
        init(context);
    }

    public ScanPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScanPathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context c) {
        this.context = c;
        View v = View.inflate(context, LayoutRes.scan_path_view, this);
        pathText = (TextView) v.findViewById(IdRes.path_text);
        scanIcon = (ImageView) v.findViewById(IdRes.scan_icon);
        rotateAnimation = AnimationUtils.loadAnimation(context, AnimRes.scan_rotate);
        // The animation is attached once here; start and stop only start and cancel it.
        scanIcon.setAnimation(rotateAnimation);
    }

    /**
     * The path is inserted into the scan_path_format string.
     */
    public void setPath(String path) {
        String str = getResources().getString(StringRes.scan_path_format, path);
        pathText.setText(str);
    }

    public void start() {
        rotateAnimation.start();
    }

    public void stop() {
        rotateAnimation.cancel();
    }

}
