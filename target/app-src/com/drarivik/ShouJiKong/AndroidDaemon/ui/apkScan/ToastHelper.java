package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;

/**
 * Shows text in a short toast with a custom layout. A new Toast has no view, so setView must come
 * before show.
 */
public class ToastHelper {

    public void show(CharSequence text, Context context) {
        View view = View.inflate(context, LayoutRes.custom_toast, null);
        TextView t = (TextView) view.findViewById(IdRes.toast_text);
        t.setText(text);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);

        toast.show();

    }
}
