// Stand-in for the WebView the Pangle SDK renders a creative in (an ad service, not rebuilt): it answers the
// page-source script with the creative's markup.
package com.bytedance.sdk.openadsdk.api;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

public class PAGAdWebView extends WebView {
    private final String markup;

    public PAGAdWebView(Context context, String markup) {
        super(context);
        this.markup = markup;
        loadDataWithBaseURL("https://api16-access-sg.pangle.io/", markup, "text/html", "utf-8", null);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        if (resultCallback != null) {
            resultCallback.onReceiveValue(script.contains("outerHTML") ? JSONObject.quote(markup) : "null");
        }
    }
}
