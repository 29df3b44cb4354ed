/*
 * Shows a string resource as a toast: short for showMessage, long for showWarning; Toast needs a
 * thread with a Looper, normally the main thread.
 */
package com.telrovik.screenstudio.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Messages of the rename dialogs: a message is a short toast, a warning a long one.
 */
public class MessageUtils {

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showWarning(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
