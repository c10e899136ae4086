/*
 * Reports success or failure of a permission request, keyed by its request code.
 */
package com.garmera.base.util;

public interface PermissionCallback {
    void onSuccess(int requestCode);
    void onFail(int requestCode);
}
