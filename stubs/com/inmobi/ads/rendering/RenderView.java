// Stand-in for InMobi's renderer (the ad service is not rebuilt): the WebView an ad's creative markup is shown in.
package com.inmobi.ads.rendering;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

public class RenderView extends WebView {
    private final String markup;

    public RenderView(Context context, String markup) {
        super(context);
        this.markup = markup;
        loadDataWithBaseURL("https://i.w.inmobi.com/", markup, "text/html", "utf-8", null);
    }

    /** Answers the page-source script with the shown markup; any other script with "null". */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        if (resultCallback != null) {
            resultCallback.onReceiveValue("document.documentElement.outerHTML".equals(script) ? JSONObject.quote(markup) : "null");
        }
    }
}
