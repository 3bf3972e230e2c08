// Stand-in for the Unity Ads SDK's AdUnitActivity (an ad service, not rebuilt): the screen a Unity ad that LevelPlay
// mediates plays in, showing Unity's web app WebView; LevelPlay's screen handling (opened, watched, closed) is that of
// ControllerActivity.
package com.unity3d.services.ads.adunit;

import android.os.Bundle;
import android.view.ViewGroup;

import com.ironsource.sdk.controller.ControllerActivity;
import com.unity3d.services.core.webview.WebView;
import com.unity3d.services.core.webview.WebViewApp;

public class AdUnitActivity extends ControllerActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing() || WebViewApp.getCurrentApp() == null) {
            return;
        }
        webView = WebViewApp.getCurrentApp().getWebView();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        setContentView(webView);
    }
}
