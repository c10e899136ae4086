/*
 * Asks the mount instance to request both external storage permissions, but only when
 * PermissionUtil.hasPermissions reports them as not granted; otherwise the click does nothing.
 */
package com.garmera.install;

import android.Manifest;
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
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            activity.requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }
}
