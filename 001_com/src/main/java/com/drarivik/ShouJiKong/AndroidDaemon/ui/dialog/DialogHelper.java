/*
 * Builds and shows the app's dialogs, each inside a named group that owns one DialogHolder. Preset
 * methods fill a DialogParams, showCustomDialog inflates the common layout and applies those
 * values, and most paths end in showViewFull. showViewFull makes chosen views call dismissGroup
 * with a reason code when clicked, then creates and shows the dialog through the group's holder. A
 * holder keeps one dialog until it is dismissed, so a second show in the same group returns false
 * while the first is open. Reason codes flow from the holder back to the caller's
 * DialogDismissListener.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannedString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;

public final class DialogHelper {

    /**
     * Map from group name to its holder, created lazily; nothing removes entries, so each group
     * reuses one holder for as long as this static field lives.
     */
    private static HashMap<String, DialogHolder> groupDialogs = null;

    /**
     * Creates the map and an empty holder on first use, so even an unknown group name yields a
     * holder with no dialog rather than null.
     */
    private static DialogHolder getGroupDialog(String group) {
        if (groupDialogs == null) {
            groupDialogs = new HashMap<String, DialogHolder>();
        }
        if (groupDialogs.get(group) == null) {
            groupDialogs.put(group, new DialogHolder());
        }
        return groupDialogs.get(group);
    }

    public static boolean showWithParams(Context context, int dialog_id,
            DialogParams dialogParams, DialogDismissListener dismiss_listener) {
        return showInGroup(context, dialog_id, false, "DialogGroupDefault",
                dialogParams,
                dismiss_listener);
    }

    public static boolean showInGroup(Context context, int dialog_id, boolean record_time,
            String group_name, DialogParams dialogParams,
            DialogDismissListener dismiss_listener) {
        return showCustomDialog(context, dialog_id, record_time, group_name, dialogParams.title,
                dialogParams.message,
                dialogParams.showButton1, dialogParams.button1Text, dialogParams.showButton2,
                dialogParams.button2Text, dialogParams.iconResId,
                dialogParams.showIcon, dismiss_listener);
    }

    /**
     * A null or empty title hides both the title bar and its divider, and a null or empty message
     * leaves the layout's default message text.
     */
    public static boolean showCustomDialog(Context context, int dialog_id, boolean record_time,
            String group_name, CharSequence title, CharSequence msg, boolean show_btn1,
            String btn1_text, boolean show_btn2, String btn2_text,
            int logo_id, boolean show_logo, DialogDismissListener dismiss_listener) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.commonDialog, null);
        RelativeLayout title_layout = (RelativeLayout) view.findViewById(IdRes.titleLayout);
        View title_divider = view.findViewById(IdRes.titleDivider);
        ImageView title_logo = (ImageView) view.findViewById(IdRes.titleLogo);
        TextView title_text = (TextView) view.findViewById(IdRes.titleText);
        TextView msg_text = (TextView) view.findViewById(IdRes.messageText);
        Button btn1 = (Button) view.findViewById(IdRes.button1);
        Button btn2 = (Button) view.findViewById(IdRes.button2);
        ImageView logo_bg = (ImageView) view.findViewById(IdRes.logoBackground);

        // set title /message / button text
        if (title != null && title.length() > 0) {
            title_text.setText(title);
            title_layout.setVisibility(View.VISIBLE);
            title_divider.setVisibility(View.VISIBLE);
        } else {
            title_layout.setVisibility(View.GONE);
            title_divider.setVisibility(View.GONE);
        }

        if (msg != null && msg.length() > 0) {
            msg_text.setText(msg);
        }

        // Visibility and text are set independently: a hidden button still gets its text, and a
        // visible one with null or empty text keeps the layout's default label.
        btn1.setVisibility(show_btn1 ? View.VISIBLE : View.GONE);
        if (btn1_text != null && !btn1_text.isEmpty()) {
            btn1.setText(btn1_text);
        }
        btn2.setVisibility(show_btn2 ? View.VISIBLE : View.GONE);
        if (btn2_text != null && !btn2_text.isEmpty()) {
            btn2.setText(btn2_text);
        }

        // set logo
        title_logo.setVisibility(show_logo ? View.VISIBLE : View.GONE);
        // title_logo follows show_logo alone, while the separate logo background shows only for a
        // positive resource id; DialogParams defaults give neither.
        if (logo_id > 0) {
            logo_bg.setVisibility(View.VISIBLE);
            logo_bg.setBackgroundResource(logo_id);
        } else {
            logo_bg.setVisibility(View.GONE);
        }

        // The ids are crossed: button2 is the first click id and button1 the second, so clicking
        // button2 dismisses with which 1, button1 with which 2, and the title logo with 3.
        return showViewInGroup(context, view, dialog_id, record_time, group_name,
                IdRes.button2, IdRes.button1, IdRes.titleLogo,
                dismiss_listener);
    }

    /**
     * Uses the default group without recording the show time; passing 0 for an id leaves that view
     * without a click listener.
     */
    public static boolean showViewWithButtons(Context context, View view, int dialog_id,
            int btn1_id, int btn2_id, int logo_id, DialogDismissListener dismiss_listener) {
        return showViewInGroup(context, view, dialog_id, false, "DialogGroupDefault", btn1_id,
                btn2_id, logo_id, dismiss_listener);
    }

    public static boolean showViewInGroup(Context context, View view, int dialog_id,
            boolean record_time, String group_name, int btn1_id, int btn2_id, int logo_id,
            DialogDismissListener dismiss_listener) {
        // Theme 0 lets the holder use its default theme; the dialog does not close on outside
        // touch and never replaces one already showing.
        return showViewFull(context, view, dialog_id, record_time, group_name, btn1_id, btn2_id,
                logo_id,
                0, false, false, dismiss_listener);
    }

    public static boolean showViewFull(Context context, final View view, int dialog_id,
            boolean record_time,
            final String group_name, int btn1_id, int btn2_id, int logo_id, int theme,
            boolean cancelable, boolean dismiss_now_if_showing, final DialogDismissListener listener) {
        // Each positive id must exist in the view, since the findViewById result is used without a
        // null check; a click dismisses the whole group with which 1, 2 or 3.
        if (btn1_id > 0) {
            view.findViewById(btn1_id).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissGroup(group_name, 1);
                }
            });
        }
        if (btn2_id > 0) {
            view.findViewById(btn2_id).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissGroup(group_name, 2);
                }
            });
        }

        if (logo_id > 0) {
            view.findViewById(logo_id).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissGroup(group_name, 3);
                }
            });
        }

        // The && short-circuits, so showDialog runs only when createDialog built a new dialog; if
        // the group already holds one, this returns false and the new view is not shown.
        return getGroupDialog(group_name).createDialog(context, dialog_id, view, theme, cancelable,
                dismiss_now_if_showing, new DismissCallback() {

                    // Adapts the holder's callback to the caller's listener, which may be null.
                    @Override
                    public void onDismiss(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDialogDismiss(dialog, which);
                        }

                    }
                })
                &&
                getGroupDialog(group_name).showDialog(record_time);
    }

    /**
     * Returns false when the group holds no dialog; otherwise the code reaches the dismiss
     * listener as which.
     */
    public static boolean dismissGroup(String group, int which) {
        return getGroupDialog(group).dismissDialog(which);
    }

    public static boolean dismissDefault() {
        return isGroupShowing("DialogGroupDefault");
    }

    public static boolean isGroupShowing(String group) {
        return getGroupDialog(group).isShowing();
    }

    public static boolean showEmptyView(Context context, View view,
            DialogDismissListener dismiss_listener) {
        return false;
    }

    public static boolean showEmptyViewAlt(Context context, View view,
            DialogDismissListener dismiss_listener) {
        return false;
    }

    /**
     * An empty list makes get(0) throw. With more than one app the plural format is chosen, yet
     * only the first app's name is substituted; a list of three uses the plural text with the
     * first name.
     */
    public static boolean showConfirmAppList(Context context, ArrayList<AppInfo> listAppInfo,
            DialogDismissListener dismiss_listener) {
        String format = null;
        if (listAppInfo.size() > 1) {
            format = context.getResources().getString(StringRes.appListMessageMultiple);
        } else {
            format = context.getResources().getString(StringRes.appListMessageSingle);
        }
        // The formatted text is parsed as HTML, so markup in the resource string or in the app
        // name becomes styling.
        CharSequence msg = new SpannedString(Html.fromHtml(String.format(format, listAppInfo
                .get(0).getName())));
        DialogParams dialogParams = new DialogParams();
        dialogParams.title = context.getResources().getString(StringRes.appListTitle);
        dialogParams.message = msg;
        dialogParams.button2Text = context.getResources().getString(StringRes.appListButton);
        // An OnInstallAppListener is handed the full list before the dialog opens, so the list is
        // in place when the dismissal arrives.
        if (dismiss_listener instanceof OnInstallAppListener) {
            ((OnInstallAppListener) dismiss_listener).setApps(listAppInfo);
        }
        return showWithParams(context, 4, dialogParams, dismiss_listener);
    }

    /**
     * Sets only button2's text; button1 stays visible with the layout's default label because
     * showButton1 defaults to true.
     */
    public static boolean showInfoDialog(Context context, DialogDismissListener dismiss_listener) {
        DialogParams dialogParams = new DialogParams();
        dialogParams.title = context.getResources().getString(StringRes.infoTitle);
        dialogParams.message = context.getResources().getString(StringRes.infoMessage);
        dialogParams.button2Text = context.getResources().getString(StringRes.infoButton);
        return showWithParams(context, 5, dialogParams, dismiss_listener);
    }

    /**
     * Uses dialog id 9 in the default group, so it cannot open while another default-group dialog
     * is showing.
     */
    public static boolean showRateDialog(Context context, DialogDismissListener dismiss_listener) {
        DialogParams dialogParams = new DialogParams();
        dialogParams.title = context.getResources().getString(StringRes.rateTitle);
        dialogParams.message = context.getResources().getString(StringRes.rateMessage);
        dialogParams.button2Text = context.getResources().getString(StringRes.rateButton2Text);
        dialogParams.button1Text = context.getResources().getString(StringRes.rateButton1Text);
        return showWithParams(context, 9, dialogParams, dismiss_listener);
    }

    public static boolean showEmptyViewOther(Context context, View view,
            DialogDismissListener dismiss_listener) {
        return false;
    }

    /**
     * Uses the manual group, so it can show beside a default-group dialog but not beside
     * showCountDialog, showManualGroupDialog or showFiveButtonDialog, which share that group.
     */
    public static boolean showManualDialog(Context context, DialogDismissListener dismiss_listener) {
        CharSequence msg = new SpannedString(Html.fromHtml(context.getResources().getString(
                StringRes.manualMessage)));
        DialogParams dialogParams = new DialogParams();
        dialogParams.title = context.getResources().getString(StringRes.manualTitle);
        dialogParams.message = msg;
        dialogParams.button2Text = context.getResources().getString(StringRes.manualButton);
        // A positive iconResId turns on the logo background, while showIcon stays false so the
        // title logo is hidden.
        dialogParams.iconResId = DrawableRes.manualIcon;
        return showInGroup(context, 7, false, "DialogGroupManual", dialogParams,
                dismiss_listener);
    }

    public static boolean showCountDialog(Context context, int count,
            DialogDismissListener dismiss_listener) {
        DialogParams dialogParams = new DialogParams();
        dialogParams.title = context.getResources().getString(StringRes.countTitle);
        // count is converted to a string and passed as the format argument of the countMessage
        // resource; no button text is set, so both buttons keep their layout labels.
        dialogParams.message = context.getResources().getString(StringRes.countMessage, String.valueOf(count));
        return showInGroup(context, 8, false, "DialogGroupManual", dialogParams,
                dismiss_listener);
    }

    public static boolean showEmptyViewExtra(Context context, View view,
            DialogDismissListener dismiss_listener) {
        return false;
    }

    /**
     * Each of four popup items dismisses the manual group with the caller's reason code. The
     * dialog closes on outside touch, and position and size are applied only after creation
     * succeeds.
     */
    public static boolean showManualGroupDialog(Context context, int width, int height,
            final int reason1, final int reason2, final int reason3,
            final int reason4, final DialogDismissListener listener) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.popupDialog, null);
        view.findViewById(IdRes.popupItem1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGroup("DialogGroupManual", reason1);
            }
        });
        view.findViewById(IdRes.popupItem2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGroup("DialogGroupManual", reason2);
            }
        });
        view.findViewById(IdRes.popupItem3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGroup("DialogGroupManual", reason3);
            }
        });
        view.findViewById(IdRes.popupItem4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGroup("DialogGroupManual", reason4);
            }
        });

        boolean result = getGroupDialog("DialogGroupManual").createDialog(context, 11,
                view, 0, true, false,
                new DismissCallback() {
                    @Override
                    public void onDismiss(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDialogDismiss(dialog, which);
                        }
                    }
                });

        // Bottom gravity and size are set even when showDialog returned false; a width or height
        // of 0 or less keeps that window dimension.
        if (result) {
            result = getGroupDialog("DialogGroupManual").showDialog(false);
            getGroupDialog("DialogGroupManual").setPosition(Gravity.BOTTOM, 0, 0);
            getGroupDialog("DialogGroupManual").setSize(width, height);
        }
        return result;
    }

    /**
     * No button ids are wired, so besides the back key (reason 0) only a click on the title logo
     * closes it, reporting which 3.
     */
    public static boolean showLayoutView(Context context, View view,
            DialogDismissListener dismiss_listener) {
        return showViewWithButtons(context, view, 12, 0, 0, IdRes.titleLogo, dismiss_listener);
    }

    /**
     * Five option items dismiss the manual group with the caller's codes and the title logo with
     * 3; like showManualGroupDialog it closes on outside touch, which reports -1.
     */
    public static boolean showFiveButtonDialog(Context context, final int reason1,
            final int reason2,
            final int reason3, final int reason4, final int reason5,
            DialogDismissListener dismiss_listener) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.optionDialog, null);
        view.findViewById(IdRes.optionItem1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGroup("DialogGroupManual", reason1);
            }
        });
        view.findViewById(IdRes.optionItem2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGroup("DialogGroupManual", reason2);
            }
        });
        view.findViewById(IdRes.optionItem3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGroup("DialogGroupManual", reason3);
            }
        });
        view.findViewById(IdRes.optionItem4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGroup("DialogGroupManual", reason4);
            }
        });
        view.findViewById(IdRes.optionItem5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGroup("DialogGroupManual", reason5);
            }
        });
        return showViewFull(context, view, 13, false, "DialogGroupManual", 0, 0, IdRes.titleLogo, 0,
                true, false, dismiss_listener);
    }
}
