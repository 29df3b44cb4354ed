/*
 * Reports whether every listed runtime permission is granted to the app.
 */
package com.telrovik.screenstudio.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install time, so the result is true; a null
        // context, a null array or an empty list also yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first permission that is not granted.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
