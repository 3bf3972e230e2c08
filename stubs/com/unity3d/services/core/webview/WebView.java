// Stand-in for the Unity Ads SDK's WebView (an ad service, not rebuilt): the view its ads render in; its page
// source is the markup of the creative it was last given.
package com.unity3d.services.core.webview;

import android.content.Context;
import android.webkit.ValueCallback;

import org.json.JSONObject;

public class WebView extends android.webkit.WebView {
    private volatile String markup;

    public WebView(Context context) {
        super(context);
    }

    /** Stand-in only: the creative the view renders. */
    public void setMarkup(String markup) {
        this.markup = markup;
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        if (resultCallback != null) {
            String page = markup;
            resultCallback.onReceiveValue("document.documentElement.outerHTML".equals(script) && page != null ? JSONObject.quote(page) : "null");
        }
    }
}
