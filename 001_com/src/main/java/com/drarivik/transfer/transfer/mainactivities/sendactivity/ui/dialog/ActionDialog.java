/*
 * Shows one modal dialog at a time, held in a static field, with a sub-message, retry and confirm
 * buttons, and reports the choice to a DialogListener. Each button detaches the cancel listener,
 * closes the dialog through dismiss(), then calls onRetry or onConfirm. A cancel closes it and
 * calls onCancelled.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.transfer.IdGroupK;
import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.LayoutIds;

public class ActionDialog {
     private static Dialog dialog;

     public static void show(final Activity context, String subMessage, final DialogListener listener){
          // While one dialog is visible, further calls are ignored, so their message and listener
          // are dropped.
          if (dialog != null && dialog.isShowing()) {
               return;
          }
          if (context.isFinishing()) {
               return;
          }
          dismiss();
          dialog = new Dialog(context, IdGroupK.firstId);
          dialog.setContentView(LayoutIds.actionDialog);
          // The handlers keep this dialog because dismiss() nulls the static field.
          final Dialog shown = dialog;
          TextView subMessageView = (TextView)dialog.findViewById(IdRes.subMessage);
          subMessageView.setText(subMessage);
          ((Button)dialog.findViewById(IdRes.retryButton)).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                    // Cleared first because dismiss() calls cancel(), which would otherwise also
                    // report onCancelled.
                    shown.setOnCancelListener(null);
                    ActionDialog.dismiss();
                    listener.onRetry();
               }
          });
          ((Button)dialog.findViewById(IdRes.confirmButton)).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                    shown.setOnCancelListener(null);
                    ActionDialog.dismiss();
                    listener.onConfirm();
               }
          });
          dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialogInterface) {
                    ActionDialog.dismiss();
                    listener.onCancelled();
               }
          });
          // This is rechecked after setup. A finishing activity gets the dialog cancelled, which
          // runs the cancel listener and reports onCancelled.
          if (context.isFinishing()) {
               dismiss();
               return;
          }
          dialog.show();
     }

     static void dismiss() {
          if (dialog != null) {
               // cancel() rather than dismiss(), so a dialog still holding its cancel listener
               // reports onCancelled.
               dialog.cancel();
               dialog = null;
          }
     }
}
