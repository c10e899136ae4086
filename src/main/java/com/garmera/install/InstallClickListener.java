/*
 * Marks an install as requested. It then starts the bundled-data copy if the environment has not
 * been checked, or installs from the apkPath already held on the mount instance.
 */
package com.garmera.install;

import android.view.View;

/**
 * Install button click listener to request install permission checking.
 */
class InstallClickListener implements View.OnClickListener {

    final mount activity;

    InstallClickListener(mount activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.installRequested = true;
        if (!activity.envChecked) {
            ObbInstaller.getInstance()
                    .setListener((InstallListener) activity.context)
                    .startCopy(activity.context, activity.useExternalDir());
        } else {
            activity.startInstall(activity.apkPath);
        }
    }
}
