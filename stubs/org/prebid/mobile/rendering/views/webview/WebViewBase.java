// Stand-in for the Prebid Mobile SDK (an ad service, not rebuilt): the WebView a Prebid creative's markup is
// rendered in.
package org.prebid.mobile.rendering.views.webview;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

public class WebViewBase extends WebView {
    private static final String PAGE_SCRIPT = "document.documentElement.outerHTML";

    private final String markup;

    public WebViewBase(Context context, String markup) {
        super(context);
        this.markup = markup;
        loadDataWithBaseURL("https://prebid.org/", markup, "text/html", "utf-8", null);
    }

    /** Answers the page-source script with the rendered markup; any other script with "null". */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        if (resultCallback != null) {
            resultCallback.onReceiveValue(PAGE_SCRIPT.equals(script) ? JSONObject.quote(markup) : "null");
        }
    }
}
