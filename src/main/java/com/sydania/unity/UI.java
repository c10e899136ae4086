/*
 * Shows dialogs and opens the mail app on IDZPlugin.mainActivity, with each action posted through
 * runOnUiThread so callers need not be on the main thread. The four public dialog methods funnel
 * into two private builders, a list of buttons or a message with one positive button. Both dialogs
 * are non-cancelable, so the callback fires only when a button is tapped, and it always receives
 * the tapped button's label.
 */
package com.sydania.unity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class UI {
    private static final String LOGTAG = "IDZPlugin.UI";

    /**
     * Same behaviour as showParentalDialog; buttons appear as list items.
     */
    public void showDialog(final String[] buttons, AlertViewCallback callback) {
        showButtons(buttons, callback);
    }

    public void showParentalDialog(final String[] buttons, AlertViewCallback callback) {
        showButtons(buttons, callback);
    }

    /**
     * Same behaviour as showConsentUpdateDialog.
     */
    public void showConsentDialog(final String message, final String button, AlertViewCallback callback) {
        showMessage(message, button, callback);
    }

    public void showConsentUpdateDialog(final String message, final String button, AlertViewCallback callback) {
        showMessage(message, button, callback);
    }

    public void sendEmail(String email, String subject, String body) {
        IDZPlugin.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(LOGTAG, "Want to send email to " + email);
                // ACTION_SENDTO with a mailto URI limits handlers to mail apps; subject and body
                // travel as the standard extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, body);
                IDZPlugin.mainActivity.startActivity(intent);
            }
        });
    }

    private void showButtons(final String[] buttons, AlertViewCallback callback) {
        IDZPlugin.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(LOGTAG, "Want to show dialog with " + buttons.length + " buttons");
                // Non-cancelable, so back presses and outside taps cannot dismiss it without a tap
                // reaching the callback.
                new AlertDialog.Builder(IDZPlugin.mainActivity)
                        .setCancelable(false)
                        .setItems(buttons, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the zero-based index of the tapped item, so the
                                // callback gets its label rather than the index.
                                callback.onButtonTapped(buttons[which]);
                            }
                        })
                        .show();
            }
        });
    }

    private void showMessage(final String message, final String button, AlertViewCallback callback) {
        IDZPlugin.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(LOGTAG, "Want to show message " + message);
                new AlertDialog.Builder(IDZPlugin.mainActivity)
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton(button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The callback gets the same string that labels the button.
                                callback.onButtonTapped(button);
                            }
                        })
                        .show();
            }
        });
    }
}
