/*
 * Shows a modal dialog with the given title and message and an OK button that only dismisses it.
 */
package com.selnovik.netfix.function;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class Notification {

    public void Show(String title, String message, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
