/*
 * Broadcasts for any package other than the game package return early. An added event clears
 * installRequested, shows a message and sets state 3, while removed and replaced events do
 * nothing.
 */
package com.garmera.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garmera.base.util.LogUtil;

/**
 * Listens for the game package being installed and switches the installer to the launch state.
 */
public class PackageReceiver extends BroadcastReceiver {

    final mount activity;

    public PackageReceiver(mount activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.log("InstallerActivity", "PackageReceiver action:" + action);
        // Package broadcasts carry a package: URI whose scheme-specific part is the package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        LogUtil.log("InstallerActivity", "PackageReceiver packageName:" + packageName);
        // Only monitor install result
        if (!packageName.equals(activity.gamePackage)) {
            return;
        }

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            activity.installRequested = false;
            activity.showMessage("您已成功安装游戏，祝您游戏愉快~");
            activity.setState(3);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {

        }
    }

}
