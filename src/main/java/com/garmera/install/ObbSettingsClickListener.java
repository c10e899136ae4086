/*
 * Records on the mount instance that settings were opened, then opens the system settings page for
 * the game package.
 */
package com.garmera.install;

import android.view.View;

import com.garmera.pkg.AppHelper;

/**
 * Obb setting setting button click listener.
 */
class ObbSettingsClickListener implements View.OnClickListener {

    final mount activity;

    ObbSettingsClickListener(mount activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.settingsOpened = true;
        AppHelper.openAppSettings(activity.context, activity.gamePackage);
    }
}
