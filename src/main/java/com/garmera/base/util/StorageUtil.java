/*
 * Reports the bytes available to the app on the primary external storage volume.
 */
package com.garmera.base.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {

    public static long getAvailableSize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }
}
