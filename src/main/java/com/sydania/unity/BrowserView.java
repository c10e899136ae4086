/*
 * Builds and removes a full-screen WebView overlay on the plugin's activity, in two modes:
 * showBrowserView shows the page at once with a blank spacer TextView above it, while loadWebView
 * loads the page hidden so displayWebView can reveal it later. The three view fields are shared
 * across calls and reused while non-null. Both closeBrowserView overloads clear them, so the next
 * call builds fresh views. Every method posts its work through runOnUiThread, so the fields are
 * only touched on the UI thread. Navigations go through WebViewCallback.redirectURL, and a
 * non-null answer opens that URL outside the WebView instead.
 */
package com.sydania.unity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BrowserView {
    private static final String LOGTAG = "IDZPlugin.BrowserView";

    /**
     * Vertical container added to the activity content; null until the first show or load, and
     * null again after a close.
     */
    private LinearLayout webLayout;
    private WebView webView;
    private TextView webTextView;

    /**
     * pixelSpace sets the spacer height in pixels; zero or a negative value leaves the height of
     * the empty TextView unset.
     */
    public void showBrowserView(String webURL, int pixelSpace, WebViewCallback callback) {
        IDZPlugin.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(LOGTAG, "Want to open webview for " + webURL);
                if (webTextView == null) {
                    webTextView = new TextView(IDZPlugin.mainActivity);
                }

                // Clears any text so a reused view stays a blank spacer.
                webTextView.setText("");

                if (webLayout == null) {
                    webLayout = new LinearLayout(IDZPlugin.mainActivity);
                }

                webLayout.setOrientation(LinearLayout.VERTICAL);
                final LinearLayout.LayoutParams vertLayoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                IDZPlugin.mainActivity.addContentView(webLayout, vertLayoutParam);

                if (webView == null) {
                    webView = new WebView(IDZPlugin.mainActivity);
                }


                // A new client is installed on each call so that it captures this call's callback.
                webView.setWebViewClient(new WebViewClient() {
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // A non-null answer hands the URL to whatever activity handles
                        // ACTION_VIEW, and returning true keeps the WebView from loading the
                        // original URL.
                        String redirectUrl = callback.redirectURL(request.getUrl().toString());
                        Log.d(LOGTAG, "redirect url = " + redirectUrl);
                        if (redirectUrl != null) {
                            IDZPlugin.mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
                            return true;
                        } else {
                            return super.shouldOverrideUrlLoading(view, request);
                        }
                    }

                    @Deprecated
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        String redirectUrl = callback.redirectURL(url);
                        Log.d(LOGTAG, "redirect url = " + redirectUrl);
                        if (redirectUrl != null) {
                            IDZPlugin.mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
                            return true;
                        } else {
                            return super.shouldOverrideUrlLoading(view, redirectUrl);
                        }
                    }
                });

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);

                // The same params object is reused for the web view, with weight added
                vertLayoutParam.weight = 1;

                webView.setLayoutParams(vertLayoutParam);
                webView.loadUrl(webURL);

                // The spacer is added first so it sits above the page in the vertical layout; the
                // weight of 1 lets the WebView take the remaining height.
                webLayout.addView(webTextView);
                webLayout.addView(webView);

                if (pixelSpace > 0) {
                    webTextView.setHeight(pixelSpace);
                }
            }
        });
    }

    /**
     * Reports whether anything was open through the callback: 1 after removing the views, 0 when
     * webLayout was already null.
     */
    public void closeBrowserView(WebViewCallback callback) {
        IDZPlugin.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webLayout != null) {
                    webLayout.removeAllViews();
                    webLayout.setVisibility(View.GONE);
                    // Nulling the fields makes the next show or load create new views instead of
                    // reusing detached ones.
                    webLayout = null;
                    webTextView = null;
                    webView = null;
                    callback.closeBrowserView(1);   // called
                } else {
                    callback.closeBrowserView(0);   // not called
                }
            }
        });
    }

    /**
     * Loads the page into a hidden overlay so that displayWebView can show it later; repeated
     * calls before a close reuse the same attached views.
     */
    public void loadWebView(String webURL, int pixelSpace, WebViewCallback callback) {
        IDZPlugin.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(LOGTAG, "Want to open webview for " + webURL);

                if (webLayout == null) {
                    webLayout = new LinearLayout(IDZPlugin.mainActivity);
                }

                webLayout.setOrientation(LinearLayout.VERTICAL);
                final LinearLayout.LayoutParams vertLayoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                // The parent checks keep a repeated call from attaching the same view a second
                // time.
                if (webLayout.getParent() == null) {
                    IDZPlugin.mainActivity.addContentView(webLayout, vertLayoutParam);
                }

                if (webView == null) {
                    webView = new WebView(IDZPlugin.mainActivity);
                }

                webView.setWebViewClient(new WebViewClient() {
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // WebResourceRequest exists only from API 21, the first level above
                        // KITKAT_WATCH.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                            String redirectUrl = callback.redirectURL(request.getUrl().toString());
                            Log.d(LOGTAG, "redirect url = " + redirectUrl);
                            if (redirectUrl != null) {
                                IDZPlugin.mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
                                return true;
                            }
                        }
                        // With no redirect, the WebView handles the URL as usual.
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    @Deprecated
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Below N the system calls only this overload. On N and above the request
                        // overload has already asked the callback, so skipping it here keeps the
                        // callback from being asked twice.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            String redirectUrl = callback.redirectURL(url);
                            Log.d(LOGTAG, "redirect url deprecated = " + redirectUrl);
                            if (redirectUrl != null) {
                                IDZPlugin.mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
                                return true;
                            }
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                });

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);

                // The same params object is reused for the web view, with weight added
                vertLayoutParam.weight = 1;

                webView.setLayoutParams(vertLayoutParam);
                webView.loadUrl(webURL);

                if (webView.getParent() == null) {
                    webLayout.addView(webView);
                }

                // INVISIBLE keeps the page laid out and loading while hidden, unlike the GONE used
                // on close.
                webLayout.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Reveals a page prepared by loadWebView. It must run after loadWebView and before any close,
     * because webLayout and webView are used without null checks.
     */
    public void displayWebView() {
        IDZPlugin.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                webLayout.setVisibility(View.VISIBLE);
                layoutParam.weight = 1;
                // Fresh params with weight 1 make the WebView fill the container once it is shown.
                webView.setLayoutParams(layoutParam);
            }
        });
    }

    /**
     * Does the same teardown as the callback overload, but makes no report when nothing is open.
     */
    public void closeBrowserView() {
        IDZPlugin.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webLayout != null) {
                    webLayout.removeAllViews();
                    webLayout.setVisibility(View.GONE);
                    webLayout = null;
                    webTextView = null;
                    webView = null;
                }
            }
        });
    }
}
