/*
 * Starts another app's launcher activity or its system details page from a package name.
 */
package com.garmera.pkg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppHelper {

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null for a package that is missing or has no launcher
        // activity, and then nothing starts.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void openAppSettings(Context context, String packageName) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)));
    }
}
