/*
 * Builds and shows one of a fixed set of modal transfer dialogs, chosen by an integer type, and
 * tracks at most one of them at a time. Every showDialog overload ends in the four-argument
 * version. That version ignores a repeat of the current type, dismisses the previous dialog, fills
 * a layout for the requested type, wires its buttons and then records the dialog and its type.
 * Most buttons close the dialog and then report to a DialogCallback; in several types an empty
 * Bundle marks the left or cancel choice and null marks the other one. The tracked state is
 * cleared by dismiss(), dismissType() or the dialog's own dismiss listener, and a main-thread
 * Handler closes the self-closing connecting dialog.
 */
package com.drarivik.transfer.transfer.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.transfer.ColorRes;
import com.drarivik.transfer.DeviceIconRes;
import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.StringRes;
import com.drarivik.transfer.StyleRes;
import com.drarivik.transfer.common.report.internal.ActionReporter;
import com.drarivik.transfer.transfer.utils.AppUtils;

import java.util.List;

/**
 * Shows the transfer dialogs; only one dialog type is shown at a time.
 */
public class TransferDialogHelper implements View.OnClickListener{

    /**
     * The dialog currently tracked as shown, or null once it has gone away through dismiss() or
     * its own dismiss listener.
     */
    Dialog dialog;
    /**
     * Callback passed with the current dialog; it is assigned at the same moment as dialog and
     * dialogType.
     */
    DialogCallback callback;
    /**
     * Type of the tracked dialog, as an int field that starts at 0 and is set to -1 whenever the
     * tracked dialog goes away. showDialog compares against it to skip a repeat request, and
     * dismissType uses it to decide which dialog to close.
     */
    int dialogType;

    // Closes the auto-dismissing dialog posted with what == 1.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Because the handler is bound to the main looper, this runs on the UI thread
            // whichever thread posted. msg.obj is the exact dialog that was posted, so only that
            // instance is dismissed, never one shown after it.
            int what = msg.what;
            Dialog dialog = (Dialog) msg.obj;
            switch (what) {
            // Code 1 is the only message code this class posts, from the connecting dialog of type
            // 2; any other code is ignored.
            case 1:
                dialog.dismiss();
                break;

            default:
                break;
            }
        };
    };

    /**
     * Shortcut with no callback and a cancelable dialog.
     */
    public void showDialog(final Activity activity, int type) {
        showDialog(activity, type, null);
    }

    /**
     * Shortcut with no callback; flag decides whether the back key may cancel the dialog.
     */
    public void showDialog(Activity activity, int type, boolean flag) {
        showDialog(activity, type, null, flag);
    }

    /**
     * Shortcut that keeps the dialog cancelable.
     */
    public void showDialog(Activity activity, int type, DialogCallback c) {
        showDialog(activity, type, c, true);
    }

    /**
     * Builds the dialog for type inside one try block, so any exception is caught and printed
     * rather than passed to the caller. For example, showDialog(a, 3, cb) while type 2 is up
     * closes the type 2 dialog, shows the one-button failure dialog and sets dialogType to 3.
     */
    public void showDialog(final Activity activity, int type, final DialogCallback c, final boolean cancelable) {
        // A request for the type already tracked is ignored, so repeated calls neither stack nor
        // re-create the same dialog; the callback passed with that request is not stored either.
        if (dialogType == type) {
            return;
        }
        // Closing the previous dialog first keeps the one-dialog rule and resets dialogType to -1
        // before the new type is built.
        dismiss();
        // A finishing activity can no longer host a new window, so nothing is shown and the state
        // stays cleared.
        if (activity.isFinishing()) {
            return;
        }
        // Turned off only by the default branch, so an unknown type is never stored as the current
        // dialog.
        boolean show = true;
        try {
            final Dialog dialog = new Dialog(activity, StyleRes.dialogTheme);
            // Controls cancelling by the back key; the key listener set below also reads this flag
            // to decide whether a back press reports to the callback.
            dialog.setCancelable(cancelable);
            switch (type) {
            case 1:
                // Type 1: notice about a missing peer, with a single underlined text link that
                // closes the dialog and reports null.
                dialog.setContentView(LayoutIds.dialogIconLink);
                ((ImageView) dialog.findViewById(IdRes.icon)).setImageResource(DeviceIconRes.iconNotice);
                ((TextView) dialog.findViewById(IdRes.message)).setText(StringRes.peerMissingMessage);
                TextView r = (TextView) dialog.findViewById(IdRes.rightButton);
                // Draws the link-style text view underlined, since here a TextView serves as the
                // cancel control.
                r.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                r.setText(StringRes.cancel);
                r.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            case 2:
                // Type 2: connecting notice with no buttons; it closes itself after the delay set
                // below.
                dialog.setContentView(LayoutIds.dialogMessage);

                ((ImageView) dialog.findViewById(IdRes.icon)).setImageResource(DeviceIconRes.iconConnecting);
                ((TextView) dialog.findViewById(IdRes.message)).setText(StringRes.connectingMessage);
                dialog.show();
                // The message carries the dialog itself, so the handler closes this exact instance
                // 2000 ms after it is shown. The dismiss listener then clears the state if this
                // dialog is still the current one.
                Message msg = handler.obtainMessage(1, dialog);
                handler.sendMessageDelayed(msg, 2000);
                break;
            case 3:
                // Type 3: connection-failure warning with a single confirm button that reports
                // null.
                dialog.setContentView(LayoutIds.dialogOneButton);

                ((ImageView) dialog.findViewById(IdRes.icon)).setImageResource(DeviceIconRes.iconWarning);
                ((TextView) dialog.findViewById(IdRes.message)).setText(StringRes.connectFailedMessage);
                Button btn = (Button) dialog.findViewById(IdRes.rightButton);
                btn.setText(StringRes.confirm);
                btn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            case 4:
                // Type 4: waiting notice whose only button is labelled cancel and reports null.
                dialog.setContentView(LayoutIds.dialogOneButton);

                ((ImageView) dialog.findViewById(IdRes.icon)).setImageResource(DeviceIconRes.iconNotice);
                ((TextView) dialog.findViewById(IdRes.message)).setText(StringRes.waitMessage);
                Button btn6 = (Button) dialog.findViewById(IdRes.rightButton);
                btn6.setText(StringRes.cancel);
                btn6.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            // Types 5 and 22 share a two-button layout with the icon hidden; the type only picks
            // the message and the two button labels.
            case 5:
            case 22:
                dialog.setContentView(LayoutIds.dialogTwoButtons);
                ((ImageView) dialog.findViewById(IdRes.icon)).setVisibility(View.GONE);
                TextView txt = (TextView) dialog.findViewById(IdRes.message);
                if (5 == type) {
                    txt.setText(StringRes.receiveOfflineMessage);
                } else {
                    txt.setText(StringRes.sliceOfflineMessage);
                }

                Button button1 = (Button) dialog.findViewById(IdRes.leftButton);
                if (5 == type) {
                    button1.setText(StringRes.cancel);
                } else {
                    button1.setText(StringRes.abort);
                }
                // The left button reports an empty Bundle so the caller can tell it apart from the
                // right button, which reports null.
                button1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(new Bundle());
                        }
                    }
                });
                Button button2 = (Button) dialog.findViewById(IdRes.rightButton);
                if (5 == type) {
                    button2.setText(StringRes.receiveOfflineAction);
                } else {
                    button2.setText(StringRes.sliceOfflineAction);
                }
                // The right button carries the offline action and reports null.
                button2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            // Type 6: old-version notice with one confirm button that reports null.
            case 6:
                dialog.setContentView(LayoutIds.dialogOneButton);

                ((ImageView) dialog.findViewById(IdRes.icon)).setImageResource(DeviceIconRes.iconNotice);
                ((TextView) dialog.findViewById(IdRes.message)).setText(StringRes.oldVersionMessage);
                Button btn5 = (Button) dialog.findViewById(IdRes.rightButton);
                btn5.setText(StringRes.confirm);
                btn5.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            // Type 7: warning with later and proceed buttons; later reports an empty Bundle and
            // proceed reports null.
            case 7:
                dialog.setContentView(LayoutIds.dialogTwoButtons);
                ((ImageView) dialog.findViewById(IdRes.icon)).setImageResource(DeviceIconRes.iconWarning);
                ((TextView) dialog.findViewById(IdRes.message)).setText(StringRes.noHistoryMessage);

                Button button0 = (Button) dialog.findViewById(IdRes.leftButton);
                button0.setText(StringRes.later);

                button0.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(new Bundle());
                        }
                    }
                });
                Button button_2 = (Button) dialog.findViewById(IdRes.rightButton);
                button_2.setText(StringRes.proceed);
                button_2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            // Type 9 builds the same layout, text and callback values as type 7.
            case 9:
                dialog.setContentView(LayoutIds.dialogTwoButtons);
                ((ImageView) dialog.findViewById(IdRes.icon)).setImageResource(DeviceIconRes.iconWarning);
                ((TextView) dialog.findViewById(IdRes.message)).setText(StringRes.noHistoryMessage);

                Button button1_2 = (Button) dialog.findViewById(IdRes.leftButton);
                button1_2.setText(StringRes.later);
                button1_2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(new Bundle());
                        }
                    }
                });
                Button button2_2 = (Button) dialog.findViewById(IdRes.rightButton);
                button2_2.setText(StringRes.proceed);
                button2_2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            // Type 10: LAN disconnect warning with a later button reporting an empty Bundle and an
            // action button reporting null.
            case 10:
                dialog.setContentView(LayoutIds.dialogTwoButtons);
                ((ImageView) dialog.findViewById(IdRes.icon)).setImageResource(DeviceIconRes.iconLanDisconnect);
                ((TextView) dialog.findViewById(IdRes.message)).setText(StringRes.lanDisconnectMessage);

                Button button1_1 = (Button) dialog.findViewById(IdRes.leftButton);
                button1_1.setText(StringRes.later);
                button1_1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(new Bundle());
                        }
                    }
                });
                Button button2_1 = (Button) dialog.findViewById(IdRes.rightButton);
                button2_1.setText(StringRes.lanDisconnectAction);
                button2_1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            // Type 11: receiving dialog with an animated icon and an underlined cancel link.
            case 11:
                dialog.setContentView(LayoutIds.dialogIconLink);
                ImageView v = (ImageView) dialog.findViewById(IdRes.icon);
                // The drawable is cast to AnimationDrawable, so the resource must be an animation
                // list; otherwise the ClassCastException ends in the outer catch.
                final AnimationDrawable ad = (AnimationDrawable) activity.getResources()
                        .getDrawable(DeviceIconRes.receivingAnimation);
                v.setImageDrawable(ad);
                // the animation can only be started once the view is attached
                v.getViewTreeObserver()
                        .addOnPreDrawListener(
                                new ViewTreeObserver.OnPreDrawListener() {
                                    // Returning true lets each draw pass go ahead; the listener
                                    // stays registered, so start() is called on every pre-draw
                                    // pass.
                                    @Override
                                    public boolean onPreDraw() {
                                        ad.start();
                                        return true;
                                    }
                                });
                ((TextView) dialog.findViewById(IdRes.message)).setText(StringRes.receivingMessage);
                TextView r11 = (TextView) dialog.findViewById(IdRes.rightButton);
                r11.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                r11.setText(StringRes.cancel);
                // The cancel link reports an empty Bundle, the same value that the cancel listener
                // below reports.
                r11.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(new Bundle());
                        }
                    }
                });
                // Runs when the dialog is cancelled, for example by the back key when it is
                // cancelable, and not when the link calls dismiss(), so each of the two exits
                // reports once with an empty Bundle.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (c != null) {
                            c.onActionPerformed(new Bundle());
                        }
                    }
                });
                dialog.show();
                break;
            // Types 20, 21, 23 and 24 are one-button warnings whose message text is written in the
            // code rather than loaded from resources; each has a confirm button that reports null.
            case 20:
                dialog.setContentView(LayoutIds.dialogOneButton);

                ((ImageView) dialog.findViewById(IdRes.icon)).setImageResource(DeviceIconRes.iconWarning);
                ((TextView) dialog.findViewById(IdRes.message)).setText("接收设备没有发现sdcard，无法接收文件！");
                Button btn1 = (Button) dialog.findViewById(IdRes.rightButton);
                btn1.setText(StringRes.confirm);
                btn1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            case 21:
                dialog.setContentView(LayoutIds.dialogOneButton);

                ((ImageView) dialog.findViewById(IdRes.icon)).setImageResource(DeviceIconRes.iconWarning);
                ((TextView) dialog.findViewById(IdRes.message)).setText("接收设备sdcard容量不足，请清理垃圾释放存储空间！");
                Button btn2 = (Button) dialog.findViewById(IdRes.rightButton);
                btn2.setText(StringRes.confirm);
                btn2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            case 23:
                dialog.setContentView(LayoutIds.dialogOneButton);

                ((ImageView) dialog.findViewById(IdRes.icon)).setImageResource(DeviceIconRes.iconWarning);
                ((TextView) dialog.findViewById(IdRes.message)).setText("对方正在从其他设备接收文件，请稍候…");
                Button btn3 = (Button) dialog.findViewById(IdRes.rightButton);
                btn3.setText(StringRes.confirm);
                btn3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            case 24:
                dialog.setContentView(LayoutIds.dialogOneButton);
                ((ImageView) dialog.findViewById(IdRes.icon)).setImageResource(DeviceIconRes.iconWarning);
                ((TextView) dialog.findViewById(IdRes.message)).setText("对方正在向其他设备传送文件，请稍候…");
                Button btn4 = (Button) dialog.findViewById(IdRes.rightButton);
                btn4.setText(StringRes.confirm);
                btn4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            // Type 25: network error with a confirm button that reports null; the icon view is
            // looked up but keeps what the layout defines.
            case 25:
                dialog.setContentView(LayoutIds.dialogOneButton);
                ImageView img = (ImageView) dialog.findViewById(IdRes.icon);
                ((TextView) dialog.findViewById(IdRes.message)).setText(StringRes.networkErrorMessage);
                Button btn_pc_lan_err = (Button) dialog.findViewById(IdRes.rightButton);
                btn_pc_lan_err.setText(StringRes.confirm);
                btn_pc_lan_err.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            case 26:
                // Type 26: lists installed apps returned by AppUtils and highlights their names
                // inside a formatted message.
                dialog.setContentView(LayoutIds.dialogCuttingApps);

                LinearLayout linear_hide = (LinearLayout) dialog.findViewById(IdRes.cuttingAppsLayout);
                List<String> cuttingAppsList = AppUtils.getInstalledSecurityAppNames();
                StringBuilder approuteName = new StringBuilder();
                // With no apps, the whole info block is hidden, and the button still closes the
                // dialog.
                if(cuttingAppsList.size() == 0) {
                    linear_hide.setVisibility(View.GONE);
                } else {
                    // list at most two app names
                    int j = 0;
                    // i and j advance together, so a separator goes before every name except the
                    // first, and at most two names are joined. For example, names A, B and C give
                    // A, the separator, B and then the suffix added below; a single name gives
                    // just A.
                    for (int i = 0; i < 2 && i < cuttingAppsList.size(); i++, j++) {
                        if (j>0) approuteName.append("、");
                        approuteName.append(cuttingAppsList.get(i));
                    }
                    // The suffix is added only when the list holds more names than the two shown.
                    if(cuttingAppsList.size()> 2) {
                        approuteName.append("等");
                    }

                    TextView hide_info = (TextView) dialog.findViewById(IdRes.cuttingAppsInfo);
                    // The joined names fill the placeholder of the format string loaded from
                    // resources.
                    String result = String.format(activity.getString(StringRes.cuttingAppsFormat),approuteName);
                    Spannable sp = new SpannableStringBuilder(result);
                    // indexOf finds where the joined names first occur in the formatted text, and
                    // the colour span covers exactly their length from there. For example, names 5
                    // characters long starting at index 4 are coloured from 4 to 9.
                    int pos = result.indexOf(approuteName.toString());
                    sp.setSpan(
                            new ForegroundColorSpan(activity.getResources().getColor(
                                    ColorRes.highlight)), pos, pos + approuteName.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    hide_info.setText(sp);
                }

                // The button keeps its label from the layout and reports null.
                Button btn_hide_cuttingapp = (Button) dialog.findViewById(IdRes.rightButton);
                btn_hide_cuttingapp.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            // Type 14: the content depends on whether the package named here is installed; its
            // buttons report to an ActionReporter and never call the DialogCallback.
            case 14:
                boolean isQQInstalled = AppUtils.isInstalled("com.tencent.mobileqq");
                // The reporter is told the install state before any button reports through it.
                final ActionReporter actionReporter = new ActionReporter();
                actionReporter.setQqInstalled(isQQInstalled);
                dialog.setContentView(LayoutIds.dialogQq);

                Button leftButton = (Button) dialog.findViewById(IdRes.leftButton);
                Button rightButton = (Button) dialog.findViewById(IdRes.rightButton);
                // Installed: the tip is hidden, the left button gets the settings label and the
                // right button launches the app.
                if (isQQInstalled) {
                    dialog.findViewById(IdRes.qqMissingTip).setVisibility(
                            View.GONE);
                    leftButton.setText(StringRes.settings);
                    rightButton.setText(StringRes.qqAction);
                    leftButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The left button reports its action with the flag true and then only
                            // closes the dialog.
                            actionReporter.sendDialogAction(
                                    ActionReporter.ACTION_WECHAT_WIFI, true);
                            dialog.dismiss();
                        }
                    });

                    rightButton
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    actionReporter.sendDialogAction(
                                            ActionReporter.ACTION_WECHAT_DOWNQQ, false);
                                    // getLaunchIntentForPackage returns null when the package has
                                    // no launchable activity; in that case only the dialog closes.
                                    Intent it = activity.getPackageManager()
                                            .getLaunchIntentForPackage("com.tencent.mobileqq");
                                    if (it != null) {
                                        activity.startActivity(it);
                                    }
                                    dialog.dismiss();
                                }
                            });
                } else {
                    // Not installed: the tip is shown, the left button is hidden, and the right
                    // button, labelled for download, only reports and closes.
                    dialog.findViewById(IdRes.qqMissingTip).setVisibility(
                            View.VISIBLE);
                    leftButton.setVisibility(View.GONE);
                    rightButton.setText(StringRes.qqDownload);
                    rightButton
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    actionReporter.sendDialogAction(
                                            ActionReporter.ACTION_WECHAT_DOWNQQ, true);
                                    dialog.dismiss();
                                }
                            });
                }
                dialog.show();
                break;
            // Type 15: Wi-Fi reconnect prompt with the icon hidden and settings and retry buttons,
            // both of which close the dialog and report null.
            case 15:
                dialog.setContentView(LayoutIds.dialogTwoButtons);
                ((ImageView) dialog.findViewById(IdRes.icon)).setVisibility(View.GONE);
                ((TextView) dialog.findViewById(IdRes.message)).setText(StringRes.reconnectWifiMessage);
                Button btnWifiSettintg = (Button) dialog.findViewById(IdRes.leftButton);
                btnWifiSettintg.setText(StringRes.settings);
                btnWifiSettintg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                Button dialog_retry = (Button) dialog.findViewById(IdRes.rightButton);
                dialog_retry.setText(StringRes.retry);
                dialog_retry
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (c != null) {
                                    c.onActionPerformed(null);
                                }
                            }
                        });
                dialog.show();
                break;
            // Type 16: install-queue notice; the manage button opens the system storage settings
            // and closes without calling back, while the next button closes and reports null.
            case 16:
                dialog.setContentView(LayoutIds.dialogTwoButtons);
                ((TextView) dialog.findViewById(IdRes.message)).setText(StringRes.installQueueMessage);

                Button dialog_manager = (Button) dialog.findViewById(IdRes.leftButton);
                dialog_manager.setText(StringRes.manage);
                dialog_manager.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The intent is built from the raw action string. startActivity throws
                        // when no activity handles it; that is swallowed so the dialog still
                        // closes.
                        Intent intent = new Intent("android.intent.action.MANAGE_PACKAGE_STORAGE");
                        try {
                            dialog.getContext().startActivity(intent);
                        } catch (Exception intentE) {
                            // no activity handles the storage settings
                        }
                        dialog.dismiss();
                    }
                });
                Button dialog_next = (Button) dialog.findViewById(IdRes.rightButton);
                dialog_next.setText(StringRes.next);
                dialog_next.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            // Type 27: guide dialog whose right button keeps its label from the layout; both
            // buttons close the dialog and report null.
            case 27:
                dialog.setContentView(LayoutIds.dialogGuide);
                Button btn_circle_guide_left = (Button) dialog.findViewById(IdRes.leftButton);
                btn_circle_guide_left.setText(StringRes.later);
                btn_circle_guide_left.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                Button btn_circle_guide_right = (Button) dialog.findViewById(IdRes.rightButton);
                btn_circle_guide_right.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (c != null) {
                            c.onActionPerformed(null);
                        }
                    }
                });
                dialog.show();
                break;
            // Unknown type: the Dialog created above is never shown or stored.
            default:
                show = false;
                break;
            }
            // State is recorded only after a case has shown its dialog, so the fields stay cleared
            // for an unknown type.
            if (show) {
                this.dialog = dialog;
                this.dialog.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Reports only on key up, so one back press gives one callback and not
                            // one each for down and up. It also reports only when the dialog is
                            // cancelable, because otherwise the back key does not close it.
                            if (cancelable && c != null && event.getAction() == KeyEvent.ACTION_UP) {
                                c.onActionPerformed(null);
                            }
                            break;
                        default:
                            break;
                        }
                        // Returning false leaves the event to the Dialog, so a cancelable dialog
                        // still closes on back.
                        return false;
                    }
                });
                // Stored together with the dialog so the repeat check and dismissType match what
                // is on screen.
                dialogType = type;
                this.callback = c;
                this.dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Compares with the current field so that a replaced dialog closing late,
                        // such as a type 2 dialog closed by the handler, cannot clear the state of
                        // a dialog shown after it.
                        if (TransferDialogHelper.this.dialog == dialog) {
                            TransferDialogHelper.this.dialog = null;
                            dialogType = -1;
                        }
                    }
                });
            }

        } catch (Exception ex) {
            // Errors while building are printed and not rethrown, so callers get no signal that
            // the dialog failed to appear.
            ex.printStackTrace();
        }
    }

    /**
     * Empty; every button in these dialogs has its own anonymous listener.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Closes the tracked dialog if it is still on screen, and always clears dialog and dialogType,
     * even when the dialog had already closed. An exception from dismissing is printed and
     * ignored.
     */
    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            dialog = null;
            dialogType = -1;
        }
    }

    /**
     * Closes only when the tracked dialog has the given type, so a caller cannot close a different
     * dialog that replaced its own. For example, with type 11 shown, dismissType(2) does nothing.
     */
    public void dismissType(int type) {
        if (dialogType == type) {
            dismiss();
        }
    }

    /**
     * True only when a dialog is tracked and its window is currently showing.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
