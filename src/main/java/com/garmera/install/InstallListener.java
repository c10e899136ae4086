/*
 * Lifecycle callbacks of one ObbInstaller copy run.
 */
package com.garmera.install;

public interface InstallListener {
    void onStart(long totalSize);
    void onProgress(long copiedSize, long totalSize);
    void onComplete(String path);
    void onError();
}
