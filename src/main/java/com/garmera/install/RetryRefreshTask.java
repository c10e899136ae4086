/*
 * Same behavior as RefreshTask: running it calls refresh on the mount instance.
 */
package com.garmera.install;

class RetryRefreshTask implements Runnable {

    final mount activity;

    RetryRefreshTask(mount activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refresh();
    }

}
