package com.garmera.install;

import android.view.View;

import com.garmera.base.util.PermissionUtil;

/**
 * Permission check button click listener, check and request permissions
 */
class PermissionClickListener implements View.OnClickListener {

    final mount activity;

    PermissionClickListener(mount activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!PermissionUtil.hasPermissions(activity.context,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
            mount.requestPermissions(activity,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
        }
    }
}
