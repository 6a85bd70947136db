/*
 * Shows a confirmation dialog with a message and positive and negative buttons, keeping it in a
 * single static field. Each button listener and the cancel listener clears that field through
 * dismiss before forwarding to the caller's DialogCallback.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

public class DialogHelper
{

    private static Dialog dialog;

    public DialogHelper()
    {
    }

    public static void show(Activity activity, String s, DialogCallback dialogcallback)
    {
        // A request is ignored while a dialog is already showing, and a hidden leftover dialog is
        // cancelled before being replaced.
        if (dialog == null || !dialog.isShowing())
        {
            if (!activity.isFinishing())
            {
                dismiss();
                dialog = new Dialog(activity, com.drarivik.transfer.DrawableRes2.drawableIcon);
                dialog.setContentView(com.drarivik.transfer.LayoutIds.dialogConfirm);
                ((TextView)dialog.findViewById(com.drarivik.transfer.ViewIds.dialog_message)).setText(s);
                ((Button)dialog.findViewById(com.drarivik.transfer.ViewIds.btn_positive)).setOnClickListener(new PositiveClickListener(dialogcallback));
                ((Button)dialog.findViewById(com.drarivik.transfer.ViewIds.btn_negative)).setOnClickListener(new NegativeClickListener(dialogcallback));
                dialog.setOnCancelListener(new CancelListener(dialogcallback));
                // If the activity started finishing while the dialog was being built, the dialog
                // is cancelled instead of shown.
                if (activity.isFinishing())
                {
                    dismiss();
                } else
                {
                    dialog.show();
                }
            }
        }
    }

    static void dismiss()
    {
        if (dialog != null)
        {
            dialog.cancel();
            // Clearing the reference lets show build a new dialog and makes later dismiss calls do
            // nothing.
            dialog = null;
        }
    }
}
