/*
 * Handles the outcome of a permission request made for the mount instance. Success reruns its
 * environment check; failure is only logged and changes nothing. The request code is ignored in
 * both cases.
 */
package com.garmera.install;

import com.garmera.base.util.LogUtil;
import com.garmera.base.util.PermissionCallback;

/**
 * Permission check result listener.
 */
class EnvPermissionCallback implements PermissionCallback {

    final mount activity;

    EnvPermissionCallback(mount activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int requestCode) {
        LogUtil.log("InstallerActivity", "requestPermission onSuccess checkInstallEnv");
        activity.checkInstallEnv();
    }

    @Override
    public void onFail(int requestCode) {
    	LogUtil.log("InstallerActivity", "requestPermission onFail checkInstallEnv");
    }

}
