// Stand-in for IronSource's ControllerActivity (the ad network's SDK is not rebuilt): the screen LevelPlay shows a
// fullscreen ad in, its creative rendered in a WebView. The ad counts as watched when the user closes it.
package com.ironsource.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ironsource.mediationsdk.AdUnitManager;
import com.ironsource.mediationsdk.NetworkInstance;

import org.json.JSONObject;

public class ControllerActivity extends Activity {
    private static NetworkInstance pendingInstance;
    private static AdUnitManager pendingUnit;

    private NetworkInstance instance;
    private AdUnitManager unit;
    private boolean opened;
    private boolean watched;

    /** The instance whose ad the next ControllerActivity shows. */
    public static synchronized void show(NetworkInstance instance, AdUnitManager unit) {
        pendingInstance = instance;
        pendingUnit = unit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (ControllerActivity.class) {
            instance = pendingInstance;
            unit = pendingUnit;
            pendingInstance = null;
            pendingUnit = null;
        }
        if (instance == null) {
            finish();
            return;
        }
        setContentView(new CreativeView(this, instance.getCreative()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (unit != null && !opened) {
            opened = true;
            unit.opened(instance);
        }
    }

    @Override
    public void onBackPressed() {
        watched = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unit != null) {
            AdUnitManager closing = unit;
            unit = null;
            closing.closed(instance, watched);
        }
    }

    /** The WebView of the creative: its page source is the creative's markup. */
    static final class CreativeView extends WebView {
        private final String markup;

        CreativeView(Context context, String markup) {
            super(context);
            this.markup = markup;
            loadDataWithBaseURL("https://ads.levelplay.example/", markup, "text/html", "utf-8", null);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            if (resultCallback != null) {
                resultCallback.onReceiveValue("document.documentElement.outerHTML".equals(script) ? JSONObject.quote(markup) : "null");
            }
        }
    }
}
