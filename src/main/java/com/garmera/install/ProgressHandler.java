/*
 * Turns CopyTask messages into InstallListener calls on the looper it is given. 100 reports
 * progress, 101 ends the copy with the path carried in obj, and 102 ends it with an error. Both
 * ending messages clear copying even without a listener, so a new copy can start.
 */
package com.garmera.install;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ProgressHandler extends Handler {

    final ObbInstaller owner;

    ProgressHandler(ObbInstaller owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 100:
                if (owner.listener != null) {
                    owner.listener.onProgress(owner.copiedSize, owner.totalSize);
                }
                break;

            case 101:
                owner.copying = false;
                if (owner.listener != null) {
                    // A missing or non-String obj becomes an empty path.
                    String infoapk = msg.obj != null && msg.obj instanceof String ? (String) msg.obj : "";
                    owner.listener.onComplete(infoapk);
                }
                break;

            case 102:
                owner.copying = false;
                if (owner.listener != null) {
                    owner.listener.onError();
                }
                break;

            default:
                break;
        }
    }

}
