/*
 * Builds and shows a cancelable dialog with a title, a message and a single OK button. Only
 * tapping OK invokes the listener; cancelling dismisses without calling it.
 */
package com.weltevel.binovation.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class BinovationAlert {

    public static void showAlert(Context context, String title, String body, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(body)
                .setCancelable(true)
                .setPositiveButton("OK", listener)
                .create()
                .show();
    }

}
