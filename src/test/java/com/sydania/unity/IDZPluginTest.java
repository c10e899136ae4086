/*
 * Robolectric tests of IDZPlugin's dialog, web view and mail calls, with a plain activity set as
 * IDZPlugin.mainActivity before each test. The callbacks record into lists: tapped collects button
 * labels, and closed collects the values passed to closeBrowserView. The web callback rewrites
 * store addresses to browser addresses and returns null for anything else, so the test can tell
 * redirected loads from ordinary ones.
 */
package com.sydania.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IDZPluginTest {

    Activity activity;
    final List<String> tapped = new ArrayList<>();
    final List<Integer> closed = new ArrayList<>();
    /**
     * Each tapped label is appended, so assertions compare the whole sequence in order.
     */
    final AlertViewCallback alert = tapped::add;
    final WebViewCallback web = new WebViewCallback() {
        @Override
        public String redirectURL(String url) {
            // substring(14) drops the 14-character store prefix, so a path of game after it
            // becomes the browser prefix followed by game; null means no redirect.
            return url.startsWith("https://store/") ? "https://browser/" + url.substring(14) : null;
        }

        @Override
        public void closeBrowserView(int called) {
            closed.add(called);
        }
    };

    @Before
    public void unity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plugin runs all UI work on this activity, so it must be set before any call.
        IDZPlugin.mainActivity = activity;
    }

    @Test
    public void dialogsHandTheTappedButtonToTheCallback() {
        IDZPlugin.getInstance().showDialog(new String[]{"Yes", "No"}, alert);
        // clickOnItem is zero-based: 1 picks No here and 2 picks 18 below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IDZPlugin.getInstance().showParentalDialog(new String[]{"7", "12", "18"}, alert);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(List.of("No", "18"), tapped);
    }

    @Test
    public void consentDialogsShowTheMessageWithItsButton() {
        // On the main thread runOnUiThread runs at once, so the dialog already exists when
        // fetched.
        IDZPlugin.getInstance().showConsentDialog("We use data", "Agree", alert);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We use data", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        IDZPlugin.getInstance().showConsentUpdateDialog("Terms changed", "OK", alert);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains anything the button clicks queued before checking the recorded labels.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Agree", "OK"), tapped);
    }

    @Test
    public void webViewLoadsRedirectsAndCloses() {
        // Loading with 0 adds a hidden layout to the content view; displayWebView then makes it
        // visible.
        IDZPlugin.getInstance().loadWebView("https://news/", 0, web);
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.INVISIBLE, layout.getVisibility());
        IDZPlugin.getInstance().displayWebView();
        assertEquals(View.VISIBLE, layout.getVisibility());
        WebView webView = (WebView) layout.getChildAt(0);
        assertEquals("https://news/", shadowOf(webView).getLastLoadedUrl());

        // Returning true means the redirect was handled by starting an activity for the browser
        // address.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://store/game")));
        assertEquals(Uri.parse("https://browser/game"), shadowOf(activity).getNextStartedActivity().getData());

        IDZPlugin.getInstance().closeBrowserView(web);
        assertEquals(View.GONE, layout.getVisibility());
        IDZPlugin.getInstance().loadWebView("https://news/", 0, web);
        IDZPlugin.getInstance().closeWebView();
        IDZPlugin.getInstance().closeBrowserView(web);
        // closeBrowserView is expected to pass 1 after a visible view closed and 0 when
        // closeWebView ran first.
        assertEquals(List.of(1, 0), closed);
    }

    @Test
    public void sendEmailOpensTheMailApp() {
        IDZPlugin.getInstance().sendEmail("help@game.com", "Bug", "It crashed");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@game.com", mail.getDataString());
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Subject and body must arrive as the standard extras.
        assertEquals("It crashed", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    static WebResourceRequest request(String url) {
        // Every proxy method returns the parsed URI, so getUrl yields the requested address.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }
}
