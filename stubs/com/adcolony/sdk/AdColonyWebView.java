// Stand-in for the AdColony SDK's ad WebView (an ad service, not rebuilt): the view an ad's creative markup is
// rendered in.
package com.adcolony.sdk;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

public class AdColonyWebView extends WebView {
    private static final String PAGE_SCRIPT = "document.documentElement.outerHTML";

    private final String markup;

    public AdColonyWebView(Context context, String markup) {
        super(context);
        this.markup = markup;
        loadDataWithBaseURL("https://adc3-launch.adcolony.com/", markup, "text/html", "utf-8", null);
    }

    /** Answers the page-source script with the served markup; any other script with "null". */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        if (resultCallback != null) {
            resultCallback.onReceiveValue(PAGE_SCRIPT.equals(script) ? JSONObject.quote(markup) : "null");
        }
    }
}
