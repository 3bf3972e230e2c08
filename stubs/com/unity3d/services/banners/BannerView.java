// Stand-in for the Unity Ads SDK's BannerView (an ad service, not rebuilt): a banner holding the WebView its
// creative renders in.
package com.unity3d.services.banners;

import android.content.Context;
import android.widget.FrameLayout;

import com.unity3d.services.core.webview.WebView;

public class BannerView extends FrameLayout {
    private final WebView webView;

    public BannerView(Context context, String markup) {
        super(context);
        webView = new WebView(context);
        webView.setMarkup(markup);
        addView(webView);
    }
}
