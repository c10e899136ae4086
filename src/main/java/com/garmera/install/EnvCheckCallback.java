/*
 * Results of InstallHelper.checkEnvironment, given per check (permission, storage, space) and then
 * as one summary.
 */
package com.garmera.install;

public interface EnvCheckCallback {
    void onPermissionChecked(boolean passed);
    void onSpaceChecked(boolean passed, long totalSpace, long usableSpace);
    void onEnvChecked(boolean permissionPassed, boolean spacePassed, boolean storagePassed);

    void onStorageChecked(boolean enable);

}
