/*
 * Caller hooks for redirecting navigations externally and learning close outcomes.
 */
package com.sydania.unity;

public interface WebViewCallback {
    String redirectURL(String url);
    void closeBrowserView(int called);
}
