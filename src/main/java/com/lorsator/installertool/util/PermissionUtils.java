/*
 * Checks runtime permissions and, if any are missing, asks the system for all of them at once.
 */
package com.lorsator.installertool.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
    /**
     * Returns true when permissions is null, empty or fully granted. Otherwise it requests the
     * whole array, granted ones included, and returns false; the answer arrives later in the
     * activity's permission callback with requestCode.
     */
    public static boolean requestPermissions(Activity activity, int requestCode, String... permissions) {
        boolean needRequest = false;
        if (null != permissions) {
            for (String per : permissions) {
                if (ContextCompat.checkSelfPermission(activity, per) != PackageManager.PERMISSION_GRANTED) {
                    needRequest = true;
                    break;
                }
            }
            if (needRequest) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
            return true;
        } else {
            return true;
        }
    }
}
