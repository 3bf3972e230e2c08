// Stand-in for the Google Mobile Ads class AdWebView (the ad service is not rebuilt):
// the view an ad's creative markup is rendered in.
package com.google.android.gms.ads.internal;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

public class AdWebView extends WebView {
    private static final String PAGE_SCRIPT = "document.documentElement.outerHTML";

    private final String markup;

    public AdWebView(Context context, String markup) {
        super(context);
        this.markup = markup;
        loadDataWithBaseURL("https://googleads.g.doubleclick.net/", markup, "text/html", "utf-8", null);
    }

    public String getMarkup() {
        return markup;
    }

    /** Answers the page-source script with the served markup; any other script with "null". */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        if (resultCallback == null) {
            return;
        }
        if (PAGE_SCRIPT.equals(script)) {
            resultCallback.onReceiveValue(JSONObject.quote(markup));
        } else {
            resultCallback.onReceiveValue("null");
        }
    }
}
