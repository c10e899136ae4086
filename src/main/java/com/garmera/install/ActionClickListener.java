/*
 * Routes clicks on the main action button by the numeric state held on the shared mount instance.
 * State 1 reruns the environment check, and state 4 starts copying bundled data through the
 * ObbInstaller singleton. State 5 checks, launches or installs, and state 3 launches the game
 * package. Any other state does nothing.
 */
package com.garmera.install;

import android.view.View;

import com.garmera.pkg.AppHelper;
import com.garmera.pkg.PackageUtil;

/**
 * Install action button state and click listener manager.
 */
class ActionClickListener implements View.OnClickListener {

    final mount activity;

    ActionClickListener(mount activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (activity.state) {

            case 1:
                activity.checkInstallEnv();
                break;

            case 4:
                // The cast requires activity.context to implement InstallListener, otherwise this
                // click throws ClassCastException.
                ObbInstaller.getInstance()
                        .setListener((InstallListener) activity.context)
                        .startCopy(activity.context, activity.useExternalDir());
                break;

            case 5:
                if (!activity.envChecked) {
                    activity.updateStatus(true, true, true);
                } else if (!activity.installFinished && activity.useExternalDir() && PackageUtil.isInstalled(activity.context, activity.gamePackage)) {
                    activity.showMessage(null);
                    activity.launchGame();

                } else {
                    activity.startInstall(activity.apkPath);
                }
                break;

            case 3:
            AppHelper.launchApp(activity.context, activity.gamePackage);
                break;

        }
    }
}
