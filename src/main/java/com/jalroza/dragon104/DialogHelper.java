/*
 * Shows a titled yes/no AlertDialog that uses the platform's yes and no strings. yesListener runs
 * on the positive button and noListener on the negative one, and a null listener lets its button
 * simply dismiss the dialog.
 */
package com.jalroza.dragon104;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener yesListener,
                                         DialogInterface.OnClickListener noListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, yesListener)
                .setNegativeButton(android.R.string.no, noListener)
                .show();
    }
}
