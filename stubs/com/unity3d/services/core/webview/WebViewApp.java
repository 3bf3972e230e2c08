// Stand-in for the Unity Ads SDK's WebViewApp (an ad service, not rebuilt): the web app that Unity Ads runs in
// once initialized, with the WebView its fullscreen ads render in.
package com.unity3d.services.core.webview;

import android.content.Context;

public class WebViewApp {
    private static volatile WebViewApp currentApp;

    private final WebView webView;

    private WebViewApp(Context context) {
        webView = new WebView(context);
    }

    /** Unity Ads initializes: its web app is created. */
    public static synchronized void create(Context context) {
        if (currentApp == null) {
            currentApp = new WebViewApp(context.getApplicationContext());
        }
    }

    public static WebViewApp getCurrentApp() {
        return currentApp;
    }

    public WebView getWebView() {
        return webView;
    }
}
