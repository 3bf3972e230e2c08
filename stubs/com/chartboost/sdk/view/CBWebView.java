// Stand-in for Chartboost's renderer (the ad service is not rebuilt): the WebView an ad's creative is shown in.
package com.chartboost.sdk.view;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

public class CBWebView extends WebView {
    private final String page;

    public CBWebView(Context context, String page) {
        super(context);
        this.page = page;
        loadDataWithBaseURL("https://live.chartboost.com/", page, "text/html", "utf-8", null);
    }

    /** Answers the page-source script with the shown page; any other script with "null". */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        if (resultCallback != null) {
            resultCallback.onReceiveValue("document.documentElement.outerHTML".equals(script) ? JSONObject.quote(page) : "null");
        }
    }
}
