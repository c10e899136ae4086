/*
 * Runnable wrapper that calls refresh on the mount instance when run.
 */
package com.garmera.install;

/**
 * Update UI refresh task.
 */
class RefreshTask implements Runnable {

    final mount activity;

    RefreshTask(mount activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refresh();
    }
}
