/*
 * Static helpers for the install screen: size formatting, an environment check that reports
 * permission, storage access and free space through EnvCheckCallback, and a recursive scan of the
 * sdcard asset folder into the shared entries list. The required size comes from GameSize and
 * falls back to zero when it cannot be parsed, which lets the space check pass.
 */
package com.garmera.install;

import android.Manifest;
import android.content.Context;
import android.content.res.AssetManager;

import com.garmera.base.util.LogUtil;
import com.garmera.base.util.PermissionUtil;
import com.garmera.base.util.StorageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InstallHelper {

    /**
     * Raw list of asset paths filled by scanAssets; prepare clears it and refills it, so its
     * contents are replaced on each call.
     */
    public static List entries = new ArrayList<>();

    /**
     * Picks the unit by range with base 1024: 512 gives 512B, 1536 gives 1.5K and 3145728 gives
     * 3.0M. Negative sizes fall through to the G branch, and the decimal separator follows the
     * default locale.
     */
    public static String formatSize(long size) {
        String result = "";
        if (size >= 0 && size < 1024) {
            result = String.format(Locale.getDefault(), "%sB", size);
        } else if (size >= 1024 && size < 1024 * 1024) {
            result = String.format(Locale.getDefault(), "%.1fK", size / 1024.f);
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            result = String.format(Locale.getDefault(), "%.1fM", size / 1024L / 1024f);
        } else {
            result = String.format(Locale.getDefault(), "%.1fG", size / 1024L / 1024L / 1024f);
        }
        return result;
    }

    public static void prepare(final Context context) {
        resetEntries(context);
    }

    public static void checkEnvironment(Context context, EnvCheckCallback callback) {
        boolean hasPermission = false;
        boolean hasSpace = false;
        boolean checkStorage = false;
        // hasPermission is set only when PermissionUtil.hasPermissions accepts both storage
        // permissions together.
        if (PermissionUtil.hasPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            hasPermission = true;
            callback.onPermissionChecked(true);
        } else {
            callback.onPermissionChecked(false);
        }
        // Storage access is queried only when running in a package other than mount.ownPackage; in
        // that own package it is set to true without a query.
        if (!isSelfPackage(context)) {
            if (PermissionUtil.hasStorageAccess(context)) {
                checkStorage = true;
            }
        } else {
            checkStorage = true;
        }
        callback.onStorageChecked(checkStorage);

        long totalSize = getRequiredSize(context);
        long currentSize = StorageUtil.getAvailableSize();
        // Equal sizes pass, so a zero requirement passes whenever the available size is not
        // negative.
        if (totalSize <= currentSize) {
            hasSpace = true;
            callback.onSpaceChecked(true, totalSize, currentSize);
        } else {
            callback.onSpaceChecked(false, totalSize, currentSize);
        }

        // The summary callback runs after the three single ones and repeats their three results.
        callback.onEnvChecked(hasPermission, hasSpace, checkStorage);
    }

    /**
     * Depth-first walk: a path with a non-empty listing is treated as a folder and recursed into.
     * Anything else, including an empty folder, is added as an entry.
     */
    public static void scanAssets(AssetManager am, String folder) {
        try {
            for (String name : am.list(folder)) {
                String path = folder + "/" + name;
                if (am.list(path).length > 0) {
                    scanAssets(am, path);
                } else {
                    entries.add(path);
                }
            }
        } catch (IOException e) {
            // A listing failure stops only this folder's loop; entries already added stay in the
            // list.
            LogUtil.log("InstallHelper", "scanAssets " + folder, e.toString());
        }
    }

    // 获取总大小
    public static long getRequiredSize(Context context) {
        long totalSize = 0;
        try {
            // Any parse failure, such as a null or non-numeric value, leaves the size at 0.
            totalSize = Long.valueOf(GameSize.getTotalSize());
        } catch (Exception e) {

        }

        LogUtil.log("pzl", "getTotalSize obbSize:" + totalSize);
        return totalSize;
    }

    public static boolean isSelfPackage(Context context) {
        return context.getPackageName().equals(mount.ownPackage);
    }

    private static void resetEntries(Context context) {
        if (!entries.isEmpty()) {
            entries.clear();
        }
        scanAssets(context.getAssets(), "sdcard");
    }

}
