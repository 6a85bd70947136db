package com.drarivik.ShouJiKongService.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKongService.R;

/**
 * Shows toasts using the toast_tip layout instead of the default toast view.
 */
public class ToastManager {
	
	public static void showToast(Context context, CharSequence tip, int duration){
		Toast toast = new Toast(context);
		toast.setDuration(duration);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.toast_tip, null);
		TextView txt = (TextView)v.findViewById(R.id.txt_toast_tip);
		txt.setText(tip);
		toast.setView(v);
		toast.show();
	}
	
	/**
	 * Same as the CharSequence overload, but setText(int) resolves a string resource id.
	 */
	public static void showToast(Context context, int tipId, int duration){
		Toast toast = new Toast(context);
		toast.setDuration(duration);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.toast_tip, null);
		TextView txt = (TextView)v.findViewById(R.id.txt_toast_tip);
		txt.setText(tipId);
		toast.setView(v);
		toast.show();
	}
	
}
