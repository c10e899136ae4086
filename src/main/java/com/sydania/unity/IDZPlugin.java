/*
 * Process-wide facade that forwards each instance method unchanged: dialog and email calls go to a
 * UI object, and web view calls go to one shared BrowserView. Both objects are made in the private
 * constructor.
 */
package com.sydania.unity;

import android.app.Activity;
import android.util.Log;

public class IDZPlugin {
    private static final String LOGTAG = "IDZPlugin";
    /**
     * Created eagerly at class load, so getInstance never returns null and both helpers exist
     * before any call.
     */
    private static final IDZPlugin ourInstance = new IDZPlugin();
    private UI ui;
    private BrowserView browserView;
    /**
     * Must be set before any web view call, because BrowserView posts its work to this activity
     * and adds its views there.
     */
    public static Activity mainActivity;

    public static IDZPlugin getInstance() {
        return ourInstance;
    }

    private IDZPlugin() {
        ui = new UI();
        browserView = new BrowserView();

        Log.i(LOGTAG, "Created IDZPlugin");
    }

    public void showDialog(final String[] buttons, AlertViewCallback callback) {
        ui.showDialog(buttons, callback);
    }

    public void showParentalDialog(final String[] buttons, AlertViewCallback callback) {
        ui.showParentalDialog(buttons, callback);
    }

    public void showConsentDialog(final String message, final String button, AlertViewCallback callback) {
        ui.showConsentDialog(message, button, callback);
    }

    public void showConsentUpdateDialog(final String message, final String button, AlertViewCallback callback) {
        ui.showConsentUpdateDialog(message, button, callback);
    }

    public void closeBrowserView(WebViewCallback callback) {
        browserView.closeBrowserView(callback);
    }

    public void loadWebView(String url, int space, WebViewCallback callback) {
        browserView.loadWebView(url, space, callback);
    }

    public void displayWebView() {
        browserView.displayWebView();
    }

    /**
     * Uses the close overload without a callback, so nothing reports whether a view was open.
     */
    public void closeWebView() {
        browserView.closeBrowserView();
    }

    public void sendEmail(String email, String subject, String body) {
        ui.sendEmail(email, subject, body);
    }
}
