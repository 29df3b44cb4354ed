/*
 * Shows a string resource as a short toast, the same as MessageUtils.showMessage, on a thread with
 * a Looper.
 */
package com.telrovik.screenstudio.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of string resources.
 */
public class ToastUtil {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
