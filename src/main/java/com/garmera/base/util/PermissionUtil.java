/*
 * Static permission helpers that check runtime permissions and check or open the all-files access
 * setting.
 */
package com.garmera.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

public class PermissionUtil {

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted; an empty array passes and yields true.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // All-files access, asked for on Android 11 and later
    public static boolean hasStorageAccess(Context context) {
        // Below Android 11 no such setting exists, so access counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
    }

    public static void requestStorageAccess(Activity activity) {
        // On older versions this does nothing, matching hasStorageAccess returning true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Only opens the system screen for this package and returns no result, so access must
            // be rechecked afterwards with hasStorageAccess.
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }
}
