// Stand-in for the Prebid Mobile SDK class AdBaseDialog (an ad service, not rebuilt): the dialog a fullscreen
// Prebid creative shows in, with the WebView that renders it; its close button dismisses it.
package org.prebid.mobile.rendering.interstitial;

import android.app.Dialog;
import android.content.Context;

import org.prebid.mobile.rendering.views.webview.WebViewBase;

public class AdBaseDialog extends Dialog {
    private final WebViewBase webView;

    public AdBaseDialog(Context context, String markup) {
        super(context);
        webView = new WebViewBase(context, markup);
        setContentView(webView);
    }

    private void handleCloseClick() {
        dismiss();
    }
}
