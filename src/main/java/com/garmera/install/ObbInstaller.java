/*
 * Process-wide singleton that starts a CopyTask and passes its progress to a single
 * InstallListener. startCopy sets the copying flag and refuses to start while it is set.
 * cancelCopy clears it to stop the task, and ProgressHandler clears it when the task reports
 * completion or failure. The handler is bound to the main looper, so onProgress, onComplete and
 * onError arrive on the main thread.
 */
package com.garmera.install;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObbInstaller {

    private static volatile ObbInstaller instance = null;

    Handler handler;
    InstallListener listener;

    /**
     * Written by the CopyTask thread and read on the main thread by ProgressHandler.
     */
    long copiedSize = 0;
    long totalSize = 0;

    /**
     * Set by startCopy and cleared by cancelCopy or by ProgressHandler on messages 101 and 102;
     * CopyTask polls it around every read.
     */
    boolean copying = false;

    public ObbInstaller() {
        handler = new ProgressHandler(this, Looper.getMainLooper());
    }

    public static ObbInstaller getInstance() {
        if (instance == null) {
            synchronized (ObbInstaller.class) {
                if (instance == null) {
                    instance = new ObbInstaller();
                }
            }
        }
        return instance;
    }


    /**
     * Replaces any earlier listener and returns this, so the call can be chained into startCopy.
     */
    public ObbInstaller setListener(InstallListener listener) {
        this.listener = listener;
        return this;
    }

    public void startCopy(Context context, boolean useExternalDir) {

        // A call made while copying is set is ignored, together with its context and
        // useExternalDir values.
        if (copying) {
            return;
        }
        copying = true;

        copiedSize = 0;
        // totalSize is fixed at start, and every progress report pairs the running copiedSize with
        // it.
        totalSize = InstallHelper.getRequiredSize(context);
        if (listener != null) {
            listener.onStart(totalSize);
        }

        final CopyTask task = new CopyTask(this, context, useExternalDir);
        task.start();
    }


    public void cancelCopy() {
        // Only clears the flag; the running task stops at its next check, not at once.
        copying = false;
    }

    static String getCacheRootPath(Context context) {
        String cachePath = "";
        // The external cache is used when storage is mounted or not removable. In that branch, a
        // null or missing getExternalCacheDir result leaves the path empty.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            //外部存储可用
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null && cacheDir.exists()) {
                cachePath = cacheDir.getPath();
            }
        } else {
            //外部存储不可用 , 内部存储中获取缓存目录
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * Keys are bare file names, so same-named entries in different sdcard subfolders collapse into
     * the last one in header order.
     */
    public static Map<String, FileHeader> findSdcardEntries(Context context) throws ZipException {
        Map<String, FileHeader> entries = new HashMap<String, FileHeader>();
        //获取apk包的ZipFile对象
        ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
        List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
        for (FileHeader fileHeader : fileHeaderList) {
            String fileName = fileHeader.getFileName();
            if (fileName.startsWith("assets/sdcard/")) {
                entries.put(new File(fileName).getName(), fileHeader);
            }
        }
        return entries;
    }
}
