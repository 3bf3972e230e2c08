// Stand-in for the WebView the Vungle SDK renders a creative in (the ad service is not rebuilt): its page source is
// the creative's markup.
package com.vungle.ads.internal.ui;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

public class VungleWebView extends WebView {
    private final String markup;

    public VungleWebView(Context context, String markup) {
        super(context);
        this.markup = markup;
        loadDataWithBaseURL("https://ads.vungle.example/", markup, "text/html", "utf-8", null);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        if (resultCallback != null) {
            resultCallback.onReceiveValue("document.documentElement.outerHTML".equals(script) ? JSONObject.quote(markup) : "null");
        }
    }
}
