package com.garmera.install;

import android.view.View;

import com.garmera.base.util.PermissionUtil;

/**
 * Storage check button click listener, check and change external storage setting
 */
class StorageClickListener implements View.OnClickListener {

    final mount activity;

    StorageClickListener(mount activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The result is checked again through PermissionUtil.hasStorageAccess in
        // InstallHelper.checkEnvironment.
        PermissionUtil.requestStorageAccess(activity);

    }
}
