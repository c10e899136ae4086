/*
 * Runs on its own thread to extract files from the app's own APK. The last entry starting with
 * assets/infoplay goes to infoplay.apk under the cache root, and each assets/sdcard/ entry goes to
 * external storage or the OBB directory. Progress is shared through the installer's copiedSize and
 * copying fields, and each chunk posts message 100 to its handler. The run ends by posting 101
 * with the extracted APK path, or 102 when an exception escapes.
 */
package com.garmera.install;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.garmera.base.util.LogRecorder;
import com.garmera.base.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

class CopyTask extends Thread {

    /**
     * Shared with ObbInstaller and ProgressHandler: this thread adds to copiedSize and polls
     * copying, while the main thread reads the size and clears the flag.
     */
    final ObbInstaller installer;
    final Context context;
    /**
     * When true, sdcard entries keep their relative path under the external storage root; when
     * false, only the last name segment is kept inside the OBB directory.
     */
    final boolean useExternalDir;

    CopyTask(ObbInstaller installer, Context context, boolean useExternalDir) {
        this.installer = installer;
        this.context = context;
        this.useExternalDir = useExternalDir;
    }

    @Override
    public void run() {
        // Background priority keeps the long extraction from competing with foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            // Each read returns at most 4096 bytes, so a 10 KiB entry yields at least three
            // progress messages.
            byte[] buf = new byte[1024 * 4];
            int read = 0;
            List<FileHeader> zipEntries = new ArrayList<FileHeader>();
            //获取apk包的ZipFile对象
            ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            FileHeader infoplayEntry = null;
            // Header scan failures are only printed; the task goes on with whatever entries were
            // collected before the failure.
            try {
                List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
                for (FileHeader fileHeader : fileHeaderList) {
                    String fileName = fileHeader.getFileName();
                    LogUtil.log("ZipFile", "fileName:", fileName);
                    // If several entries match this prefix, the last one in header order wins,
                    // because each match overwrites infoplayEntry.
                    if (fileName.startsWith("assets/infoplay")) {
                        infoplayEntry = fileHeader;
                    } else if (fileName.startsWith("assets/sdcard/")) {
                        zipEntries.add(fileHeader);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String infoApk = "";
            File destObb = null;
            LogUtil.log("CopyObbHelper", "copy infoplay " + infoplayEntry);
            if (infoplayEntry != null) {
                LogRecorder.getInstance().record("CopyObbHelper", "copy infoplay");
                String tmpPath = ObbInstaller.getCacheRootPath(context);
                destObb = new File(tmpPath + "/APK", "infoplay.apk");
                // An old file is deleted first because opening in rw mode does not truncate, so a
                // longer previous file would keep stale trailing bytes.
                if (destObb.exists()) {
                    destObb.delete();
                }
                destObb.getParentFile().mkdirs();
                infoApk = destObb.getAbsolutePath();
                InputStream is = zipFile.getInputStream(infoplayEntry);
                RandomAccessFile raf = new RandomAccessFile(destObb, "rw");
                // copying is tested before and after the read, so a cancel that arrives during a
                // blocking read drops that chunk instead of writing it.
                while ((installer.copying) && (read = is.read(buf)) > -1 && installer.copying) {
                    raf.write(buf, 0, read);
                    // copiedSize keeps growing across every entry of this run, and startCopy
                    // resets it to 0 before the next run.
                    installer.copiedSize += read;
                    LogUtil.log("CopyObbHelper", "infoplay read size:" + read);
                    LogRecorder.getInstance().record("CopyObbHelper", "infoplay read size:" + read);
                    installer.handler.obtainMessage(100).sendToTarget();
                }
                is.close();
                raf.close();
            }

            LogUtil.log("CopyObbHelper", "copy obb data");
            LogRecorder.getInstance().record("CopyObbHelper", "copy obb data");

            // The sdcard loop is skipped when the copy was cancelled during the infoplay step or
            // the APK holds no sdcard entries.
            if (installer.copying && !zipEntries.isEmpty()) {
                for (FileHeader zipEntry : zipEntries) {

                    if (installer.copying) {
                        LogUtil.log("CopyObbHelper", "open filePath:" + zipEntry.getFileName());
                        LogRecorder.getInstance().record("CopyObbHelper", "open filePath:" + zipEntry.getFileName());
                        InputStream fis = zipFile.getInputStream(zipEntry);
                        // Strips the prefix, so assets/sdcard/a/b.dat becomes a/b.dat.
                        String fileName = zipEntry.getFileName().substring("assets/sdcard/".length());
                        if (useExternalDir) {
                            destObb = new File(Environment.getExternalStorageDirectory(), fileName);
                        } else {
                            // This File is built only to take its last segment, so a/b.dat lands
                            // as b.dat directly in getObbDir(), and entries with the same name
                            // share one destination.
                            File file = new File(Environment.getExternalStorageDirectory(), fileName);
                            destObb = new File(context.getObbDir(), file.getName());
                        }
                        if (destObb.exists()) {
                            destObb.delete();
                        }

                        LogUtil.log("CopyObbHelper", "========================================>");
                        LogUtil.log("CopyObbHelper", "filePath:" + fileName);
                        LogUtil.log("CopyObbHelper", "file path:" + destObb.getAbsolutePath());
                        File parentDir = destObb.getParentFile();
                        LogUtil.log("CopyObbHelper", "had parent file:" + parentDir.exists() + ", " + parentDir.getAbsolutePath());
                        // A missing parent is created; if the parent path exists as a plain file,
                        // it is deleted and recreated as a directory so the open below can
                        // succeed.
                        if (!parentDir.exists()) {
                            boolean result = parentDir.mkdirs();
                            LogUtil.log("CopyObbHelper", "create parent dir:" + result);
                        } else if (parentDir.isFile()) {
                            parentDir.delete();
                            parentDir.mkdirs();
                        }
                        LogUtil.log("CopyObbHelper", "had parent file after:" + parentDir.exists());
                        LogUtil.log("<========================================");

                        RandomAccessFile destRaf = new RandomAccessFile(destObb, "rw");
                        while ((installer.copying) && (read = fis.read(buf)) > -1 && installer.copying) {
                            destRaf.write(buf, 0, read);
                            installer.copiedSize += read;
                            LogUtil.log("CopyObbHelper", "read size:" + read);
                            LogUtil.log("CopyObbHelper", "mCurrentSize:" + installer.copiedSize);
                            LogUtil.log("CopyObbHelper", "copy obb:" + destObb.getAbsolutePath());
                            installer.handler.obtainMessage(100).sendToTarget();
                        }

                        fis.close();
                        destRaf.close();
                        LogUtil.log("CopyObbHelper", "aaa:" + destObb.exists());
                    } else {
                        break;
                    }
                }
            }


            LogUtil.log("CopyObbHelper", "333:" + destObb.exists());
            String apkPath = "";
            // A cancelled run still reaches this post, but with an empty path. The path is also
            // empty when no infoplay entry existed.
            if (installer.copying) {
                apkPath = infoApk;
            }
            installer.handler.obtainMessage(101, apkPath).sendToTarget();
        } catch (Exception e) {
            Log.i("CopyObbHelper", "startCopy", e);
            e.printStackTrace();
            if (!TextUtils.isEmpty(e.toString())) {
                LogUtil.log("CopyObbHelper", "startCopy Exception:" + e.toString());
                LogRecorder.getInstance().record("CopyObbHelper", "startCopy Exception:" + e.toString());
            }
            installer.handler.obtainMessage(102).sendToTarget();
        }
    }
}
