/*
 * Writes one debug log entry whose text is every message part joined by single spaces.
 */
package com.garmera.base.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {

    public static void log(String tag, String... messages) {
        Log.d(tag, TextUtils.join(" ", messages));
    }
}
