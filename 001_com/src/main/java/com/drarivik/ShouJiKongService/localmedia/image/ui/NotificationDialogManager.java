/*
 * Shows at most one tracked notification dialog at a time, picking its layout, icon, text and
 * buttons from an integer type, and reports button presses, back presses and timed closes to an
 * optional listener. The four-argument showNotificationDialog does the work, and the shorter
 * overloads fill in a null listener, cancelable true, or both. The current dialog, its type and
 * its listener live in fields. The show path sets them, the dismiss listener and
 * dismissCurrentDialog clear them, and dismissDialog and isShowingDialog read them. A main-looper
 * Handler closes the type-2 dialog after a fixed delay.
 */
package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.prefs.TransferDevicePreferences;

/**
 * The View.OnClickListener implementation has an empty onClick, and each dialog button instead
 * gets its own anonymous listener inside the show method.
 */
public class NotificationDialogManager implements View.OnClickListener {
	
    private static final int MSG_DISMISS_DIALOG = 1;
    /**
     * Delay in milliseconds before the type-2 dialog closes itself, so it stays up for two seconds
     * after show().
     */
    private static final int DELAYED_TIME_DISMISS_DIALOG = 2000; 
    /**
     * Bound to the main looper so the delayed dismiss runs on the UI thread, whichever thread
     * queued it. A queued message is removed only when a new dialog is requested, not by
     * dismissCurrentDialog.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case MSG_DISMISS_DIALOG:
				// The message carries the dialog it was queued for, not mCurDialog, so it closes
				// that exact dialog even if the tracked one has since changed.
				if((msg.obj != null) && 
						(msg.obj instanceof Dialog)){
					Dialog dialog = (Dialog) msg.obj;
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					// This reads the listener field at delivery time and fires whether or not the
					// dialog was still showing, for example after a back press already closed it.
					if(mEventResponseListener != null){
						mEventResponseListener.onDialogAutoDismiss();
					}
				}
				break;
			default:
				break;
			}
    	}
    };
    /**
     * Tracked dialog, or null when none is showing. Cleared by dismissCurrentDialog and by the
     * dismiss listener set in the show method.
     */
    Dialog mCurDialog;
	/**
	 * Uses no listener and the cancelable default of true from the four-argument overload.
	 */
	public void showNotificationDialog(Context context, int dialogType){
    	showNotificationDialog(context, dialogType, null);
    }

    /**
     * Uses no listener, so button and back presses only close the dialog.
     */
    public void showNotificationDialog(Context context, int dialogType, boolean cancelable){
    	showNotificationDialog(context, dialogType, null, cancelable);
    }
    
    /**
     * Defaults cancelable to true, so back and outside touches can close the dialog.
     */
    public void showNotificationDialog(Context context, int dialogType, 
    		OnEventResponseListener listener){
    	showNotificationDialog(context, dialogType, listener, true);
    }
    
	/**
	 * Type of the tracked dialog, or -1 after it is cleared. It starts at the int default of 0, so
	 * a request for type 0 returns before anything is shown.
	 */
	int mCurDialogType;
	/**
	 * Listener of the most recently tracked dialog. The delayed-dismiss handler calls it, so it is
	 * kept in a field rather than only captured by the button closures.
	 */
	OnEventResponseListener mEventResponseListener;
	/**
	 * Builds a fresh Dialog for the requested type, wires its buttons to the given listener, shows
	 * it, and then records it as the tracked dialog. Types 1 to 11 and 13 are handled. Any other
	 * type still closes the current dialog first but shows and tracks nothing.
	 */
	public void showNotificationDialog(final Context context, int dialogType, 
			final OnEventResponseListener listener, final boolean cancelable){
		// Asking again for the type already tracked is ignored, and the new listener and
		// cancelable flag are dropped, so the first caller's callbacks stay in force.
		if(mCurDialogType == dialogType){
			return;
		}
		// Only one dialog is tracked at a time, so the previous one is closed before a new one is
		// built, together with any pending auto-dismiss for it.
		mHandler.removeMessages(MSG_DISMISS_DIALOG);
		dismissCurrentDialog();
		try{
			// Set only by a matched case, so the tracking block after the switch is skipped for
			// unknown types.
			boolean hasShown = false;
	        final Dialog dialog = new Dialog(context, R.style.noactionbar_dialog);
	        // Controls back-key and outside-touch cancelling. The back key itself is also handled
	        // by the key listener set below, which checks the same flag.
	        dialog.setCancelable(cancelable);
	        switch (dialogType) {
			case 1:
				hasShown = true;
				dialog.setContentView(R.layout.dialog_notify_one_button);
				ImageView iv_indicator1 = (ImageView) dialog.findViewById(R.id.iv_indicator);
				iv_indicator1.setImageResource(R.drawable.btn_notify_bg3);
				TextView tv_content1 = (TextView) dialog.findViewById(R.id.tv_content);
				tv_content1.setText(R.string.notify_content_1);
				Button btn_positive1 = (Button) dialog.findViewById(R.id.btn_positive);
				btn_positive1.setText(R.string.notify_btn_got_it);
				// Each button follows one pattern: close this dialog, which runs the dismiss
				// listener and clears the tracked state, then call the listener if one was given.
				btn_positive1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener != null){
							listener.onPositiveButtonClick();
						}
					}
				});
				dialog.show();
				break;
			case 2:
				hasShown = true;
				dialog.setContentView(R.layout.dialog_notify_progress);
				ImageView iv_indicator2 = (ImageView) dialog.findViewById(R.id.iv_indicator);
				iv_indicator2.setImageResource(R.drawable.btn_notify_bg2);
				TextView tv_content2 = (TextView) dialog.findViewById(R.id.tv_content);
				tv_content2.setText(R.string.notify_content_2);
				dialog.show();
				//自动消失
				Message msg = mHandler.obtainMessage(MSG_DISMISS_DIALOG, dialog);
				// The dialog is passed as the message object. After DELAYED_TIME_DISMISS_DIALOG,
				// 2000 ms, the handler above dismisses it and calls onDialogAutoDismiss.
				mHandler.sendMessageDelayed(msg , DELAYED_TIME_DISMISS_DIALOG);
				break;
			case 3:
				hasShown = true;
				dialog.setContentView(R.layout.dialog_notify_one_button);
				ImageView iv_indicator3 = (ImageView) dialog.findViewById(R.id.iv_indicator);
				iv_indicator3.setImageResource(R.drawable.btn_notify_bg4);
				TextView tv_content3 = (TextView) dialog.findViewById(R.id.tv_content);
				tv_content3.setText(R.string.notify_content_3);
				Button btn_positive3 = (Button) dialog.findViewById(R.id.btn_positive);
				btn_positive3.setText(R.string.notify_btn_reconnect);
				btn_positive3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener != null){
							listener.onPositiveButtonClick();
						}
					}
				});
				dialog.show();
				break;
			case 4:
				hasShown = true;
				dialog.setContentView(R.layout.dialog_notify_one_button);
				ImageView iv_indicator4 = (ImageView) dialog.findViewById(R.id.iv_indicator);
				iv_indicator4.setImageResource(R.drawable.btn_notify_bg3);
				TextView tv_content4 = (TextView) dialog.findViewById(R.id.tv_content);
				tv_content4.setText(R.string.notify_content_4);
				Button btn_positive4 = (Button) dialog.findViewById(R.id.btn_positive);
				btn_positive4.setText(R.string.notify_btn_got_it);
				btn_positive4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener != null){
							listener.onPositiveButtonClick();
						}
					}
				});
				dialog.show();
				break;
			case 5:
				hasShown = true;
				dialog.setContentView(R.layout.dialog_notify_two_buttons);
				ImageView iv_indicator5 = (ImageView) dialog.findViewById(R.id.iv_indicator);
				// The two-button layout includes an indicator, which this type hides instead of
				// giving it an image.
				iv_indicator5.setVisibility(View.GONE);
				TextView tv_content5 = (TextView) dialog.findViewById(R.id.tv_content);
				tv_content5.setText(R.string.notify_content_5);
				Button btn_negative5 = (Button) dialog.findViewById(R.id.btn_negative);
				btn_negative5.setText(R.string.notify_btn_got_it);
				btn_negative5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener != null){
							listener.onNegativeButtonClick();
						}
					}
				});
				Button btn_positive5 = (Button) dialog.findViewById(R.id.btn_positive);
				btn_positive5.setText(R.string.notify_btn_retry);
				btn_positive5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener != null){
							listener.onPositiveButtonClick();
						}
					}
				});
				dialog.show();
				break;
			case 6:
				hasShown = true;
				dialog.setContentView(R.layout.dialog_notify_one_button);
				ImageView iv_indicator6 = (ImageView) dialog.findViewById(R.id.iv_indicator);
				iv_indicator6.setImageResource(R.drawable.btn_notify_bg3);
				TextView tv_content6 = (TextView) dialog.findViewById(R.id.tv_content);
				tv_content6.setText(R.string.notify_content_6);
				Button btn_positive6 = (Button) dialog.findViewById(R.id.btn_positive);
				btn_positive6.setText(R.string.notify_btn_reconnect);
				btn_positive6.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener != null){
							listener.onPositiveButtonClick();
						}
					}
				});
				dialog.show();
				break;
			case 7:
				hasShown = true;
				dialog.setContentView(R.layout.dialog_notify_two_buttons);
				ImageView iv_indicator7 = (ImageView) dialog.findViewById(R.id.iv_indicator);
				iv_indicator7.setImageResource(R.drawable.btn_notify_bg4);
				TextView tv_content7 = (TextView) dialog.findViewById(R.id.tv_content);
				tv_content7.setText(R.string.notify_content_7);
				Button btn_negative7 = (Button) dialog.findViewById(R.id.btn_negative);
				btn_negative7.setText(R.string.notify_btn_cancel);
				btn_negative7.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener != null){
							listener.onNegativeButtonClick();
						}
					}
				});
				Button btn_positive7 = (Button) dialog.findViewById(R.id.btn_positive);
				btn_positive7.setText(R.string.notify_btn_ok);
				btn_positive7.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener != null){
							listener.onPositiveButtonClick();
						}
					}
				});
				dialog.show();
				break;
			case 8:
				hasShown = true;
				dialog.setContentView(R.layout.dialog_notify_progress);
				ImageView iv_indicator8 = (ImageView) dialog.findViewById(R.id.iv_indicator);
				// The loading drawable is cast to AnimationDrawable and started by hand, because a
				// frame animation does not run on its own. Like types 2 and 11, this type has no
				// buttons, so it is closed by back, dismissDialog or a newer request.
				AnimationDrawable anim_loading8 = (AnimationDrawable) context.getResources().getDrawable(R.drawable.notify_loading);
				iv_indicator8.setImageDrawable(anim_loading8);
				anim_loading8.start();
				TextView tv_content8 = (TextView) dialog.findViewById(R.id.tv_content);
				tv_content8.setText(R.string.notify_content_8);
				dialog.show();
				break;
			case 9:
				hasShown = true;
				// This layout is only given its two button labels; no indicator or content text is
				// set.
				dialog.setContentView(R.layout.dialog_notify_buttons);
				Button btn_negative9 = (Button) dialog.findViewById(R.id.btn_negative);
				btn_negative9.setText(R.string.notify_btn_cancel);
				btn_negative9.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener != null){
							listener.onNegativeButtonClick();
						}
					}
				});
				Button btn_positive9 = (Button) dialog.findViewById(R.id.btn_positive);
				btn_positive9.setText(R.string.notify_btn_ok);
				btn_positive9.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener != null){
							listener.onPositiveButtonClick();
						}
					}
				});
				dialog.show();
				break;
			case 10:
				hasShown = true;
				dialog.setContentView(R.layout.dialog_notify_two_buttons);
				ImageView iv_indicator10 = (ImageView) dialog.findViewById(R.id.iv_indicator);
				iv_indicator10.setImageResource(R.drawable.notify_icon_wifi);
				TextView tv_content10 = (TextView) dialog.findViewById(R.id.tv_content);
				tv_content10.setText(R.string.notify_content_10);
				Button btn_negative10 = (Button) dialog.findViewById(R.id.btn_negative);
				btn_negative10.setText(R.string.notify_btn_cancel);
				btn_negative10.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener != null){
							listener.onNegativeButtonClick();
						}
					}
				});
				Button btn_positive10 = (Button) dialog.findViewById(R.id.btn_positive);
				btn_positive10.setText(R.string.notify_btn_open_wifi);
				btn_positive10.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener != null){
							listener.onPositiveButtonClick();
						}
					}
				});
				dialog.show();
				break;
			case 11:
				hasShown = true;
				dialog.setContentView(R.layout.dialog_notify_progress);
				ImageView iv_indicator11 = (ImageView) dialog.findViewById(R.id.iv_indicator);
				AnimationDrawable anim_loading11 = (AnimationDrawable) context.getResources().getDrawable(R.drawable.notify_loading);
				iv_indicator11.setImageDrawable(anim_loading11);
				anim_loading11.start();
				TextView tv_content11 = (TextView) dialog.findViewById(R.id.tv_content);
				tv_content11.setText(R.string.notify_content_11);
				dialog.show();
				break;
			case 13:
				hasShown = true;
				dialog.setContentView(R.layout.dialog_notify_wifi_changed);
				ImageView iv_indicator13 = (ImageView) dialog.findViewById(R.id.iv_indicator);
				iv_indicator13.setImageResource(R.drawable.btn_notify_bg4);
				TextView tv_content13 = (TextView) dialog.findViewById(R.id.tv_content);
				tv_content13.setText(R.string.notify_content_13);
				TextView tv_device_from_last_connect = (TextView) dialog.findViewById(R.id.tv_device_from_last_connect);
				// The first line joins a label with the SSID stored at the last connection. The
				// second joins a label with the SSID that WifiConnectionHelper reports now, so the
				// user sees both networks side by side.
				tv_device_from_last_connect.setText(context.getString(R.string.notify_last_wifi) 
						+ TransferDevicePreferences.getLocalSsidOnLastConnect());
				TextView tv_device_from_this_connect = (TextView) dialog.findViewById(R.id.tv_device_from_this_connect);
				WifiConnectionHelper wifiManager = new WifiConnectionHelper(context);
				tv_device_from_this_connect.setText(context.getString(R.string.notify_this_wifi) + wifiManager.getSSID());
				Button btn_negative13 = (Button) dialog.findViewById(R.id.btn_negative);
				btn_negative13.setText(R.string.notify_btn_not_now);
				btn_negative13.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener != null){
							listener.onNegativeButtonClick();
						}
					}
				});
				Button btn_positive13 = (Button) dialog.findViewById(R.id.btn_positive);
				btn_positive13.setText(R.string.notify_btn_switch_wifi);
				btn_positive13.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener != null){
							listener.onPositiveButtonClick();
						}
					}
				});
				dialog.show();
				break;
			// Nothing is shown, and because the Dialog is never stored it is simply discarded.
			default:
				break;
			}
			// State is updated only after show() returns. If building or showing throws, the catch
			// below skips this block and nothing is tracked.
			if(hasShown){
				mCurDialog = dialog;
				mCurDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Acting on ACTION_UP only handles each back press once, not again for its
						// matching key-down.
						if (event.getAction() == KeyEvent.ACTION_UP) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								if(cancelable){
									dialog.dismiss();
								}
								if(listener != null){
									listener.onBackPressed();
								}
								// The back key is always consumed, so the dialog's own cancel
								// handling never sees it. With cancelable false, the dialog stays
								// open but the listener still gets onBackPressed.
								return true;
							default:
								break;
							}
						}
				        return false;
				    }
				});
				// Recorded here rather than earlier, so an early return or a failure leaves the
				// previous values as dismissCurrentDialog left them.
				mCurDialogType = dialogType;
				mEventResponseListener = listener;
				mCurDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Dismiss callbacks can run after a newer dialog is tracked. The identity
						// check stops an old dialog's late callback from clearing the state of the
						// current one.
						if(dialog == mCurDialog){
							mCurDialogType = -1;
							mCurDialog = null;
						}
					}
				});
			}
		} catch(Exception exception){
			// Any failure while building or showing, such as a layout missing an expected view or
			// a window that cannot be added, is only printed and not passed on to the caller.
			exception.printStackTrace();
		}
	}
	
	/**
	 * Shows or hides the soft keyboard for the given view, using the application context to get
	 * the input method service. A null view does nothing.
	 */
	private void setSearchInputStatus(boolean show, View view){
        if(view != null){
            final Context cxt =  KApplication.getInstance();
            IBinder token = view.getWindowToken();
            InputMethodManager imm = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(show){
                // A view without a window token cannot be targeted by window, so the keyboard is
                // forced open directly with both showSoftInput and toggleSoftInput. Otherwise the
                // view takes focus and the toggle is sent through its window token.
                if(token==null){
                    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }else{
                    view.requestFocus();
                    imm.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }else{
                // Hiding always goes through the view's window token, with flags 0.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
	
	@Override
	public void onClick(View view) {
	}
	
	/**
	 * Closes the tracked dialog if it is still visible and resets both tracking fields, even when
	 * it had already closed. Any exception from dismiss is printed and does not stop the reset.
	 */
	public void dismissCurrentDialog(){
		if(mCurDialog != null){
			if(mCurDialog.isShowing()){
				try{
					mCurDialog.dismiss();
				} catch(Exception exception){
					exception.printStackTrace();
				}
			}
			// Cleared here directly because the dismiss listener may run later. By then the
			// identity check in that listener no longer matches and leaves these fields alone.
			mCurDialog = null;
			mCurDialogType = -1;
		}
	}
	/**
	 * Closes the tracked dialog only when it is of the given type, so a caller cannot close a
	 * different notification by mistake.
	 */
	public void dismissDialog(int dialogType){
		if(mCurDialogType == dialogType){
			dismissCurrentDialog();
		}
	}
	/**
	 * True only while a dialog is tracked and its window is visible. A dialog that was closed by a
	 * button or back press has already been cleared by its dismiss listener.
	 */
	public boolean isShowingDialog(){
		if(mCurDialog != null && mCurDialog.isShowing()){
			return true;
		}
		return false;
	}

	/**
	 * Callbacks for dialog events. Button handlers call the no-argument onPositiveButtonClick and
	 * onNegativeButtonClick, the key listener calls onBackPressed, and the handler calls
	 * onDialogAutoDismiss.
	 */
	public interface OnEventResponseListener extends DialogInterface.OnDismissListener{
	    public void onPositiveButtonClick();
	    public void onNegativeButtonClick();
	    public void onPositiveButtonClick(Object...objects);
	    public void onBackPressed();
	    public void onDialogAutoDismiss();
	}

	/**
	 * No-op implementation of every callback, so a caller can subclass it and override only the
	 * events it needs.
	 */
	public static class SimpleOnEventResponseListener implements OnEventResponseListener{
		@Override
		public void onPositiveButtonClick() {
		}

		@Override
		public void onNegativeButtonClick() {
		}

		@Override
		public void onDialogAutoDismiss() {
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
		}

		@Override
		public void onPositiveButtonClick(Object... objects) {
		}

		@Override
		public void onBackPressed() {
		}

	}
}
