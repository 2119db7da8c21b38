/*
 * Builds an AlertDialog for an Activity's managed-dialog mechanism. Both buttons close the dialog
 * through activity.dismissDialog(dialogId), so the caller must have shown it with showDialog under
 * that same id. The confirm button then runs the action on the UI thread.
 */
package com.fsck.k9.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * A managed dialog that asks before an action: the confirm button closes it and runs the action,
 * the cancel button only closes it.
 */
public class ConfirmationDialog {

    public static Dialog create(final Activity activity, final int dialogId, int title, String message,
            int confirmButton, int cancelButton, final Runnable action) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before the action runs, so an action that opens
                        // another dialog or finishes the activity does so with this one already
                        // gone.
                        activity.dismissDialog(dialogId);
                        action.run();
                    }
                })
                .setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.dismissDialog(dialogId);
                    }
                })
                .create();
    }
}
