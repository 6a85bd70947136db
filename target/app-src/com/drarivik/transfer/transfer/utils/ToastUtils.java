package com.drarivik.transfer.transfer.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ViewIds;

public class ToastUtils {

    /**
     * Inflates toastLayout and sets the text on its toastText view. Toast must be created on a
     * thread with a Looper, normally the main thread.
     */
    public static void showToast(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        View layout = LayoutInflater.from(context)
        		.inflate(LayoutIds.toastLayout, null);
        TextView textView = (TextView)layout
                .findViewById(ViewIds.toastText);
        textView.setText(text);
        toast.setView(layout);
        toast.show();
    }
}
