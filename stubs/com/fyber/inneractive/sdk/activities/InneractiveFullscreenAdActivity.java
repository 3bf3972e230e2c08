// Stand-in for the DT Exchange (Fyber) class InneractiveFullscreenAdActivity (the ad service is not rebuilt): shows a
// fullscreen ad's creative.
package com.fyber.inneractive.sdk.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;

import org.json.JSONObject;

public class InneractiveFullscreenAdActivity extends Activity {
    /** The controller whose show() puts its ad in this activity. */
    public static InneractiveFullscreenUnitController showing;

    private InneractiveFullscreenUnitController controller;
    private boolean watched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = showing;
        showing = null;
        if (controller == null) {
            finish();
            return;
        }
        setContentView(new AdWebView(this, controller.getPage()));
        controller.onShown();
    }

    /** The user closes the ad after watching it to its end. */
    @Override
    public void onBackPressed() {
        watched = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            InneractiveFullscreenUnitController closed = controller;
            controller = null;
            closed.onClosed(watched);
        }
    }

    /** The WebView the creative is shown in; it answers the page-source script with the shown page. */
    static class AdWebView extends WebView {
        private final String page;

        AdWebView(Context context, String page) {
            super(context);
            this.page = page;
            loadDataWithBaseURL("https://cdn2.inner-active.mobi/", page, "text/html", "utf-8", null);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            if (resultCallback != null) {
                resultCallback.onReceiveValue("document.documentElement.outerHTML".equals(script) ? JSONObject.quote(page) : "null");
            }
        }
    }
}
