// Stand-in for the Mintegral SDK's MBRewardVideoActivity (an ad service, not rebuilt): the screen its fullscreen ads
// play in, the creative in a WebView it holds. The ad counts as
// watched when the user closes it.
package com.mbridge.msdk.reward.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.mbridge.msdk.out.MBFullscreenHandler;

import org.json.JSONObject;

public class MBRewardVideoActivity extends Activity {
    private static String pendingCreative;
    private static MBFullscreenHandler pendingHandler;

    private MBFullscreenHandler handler;
    private WebView webView;
    private boolean shown;
    private boolean watched;
    private boolean closed;

    /** The ad the next MBRewardVideoActivity plays. */
    public static synchronized void show(String creative, MBFullscreenHandler handler) {
        pendingCreative = creative;
        pendingHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String creative;
        synchronized (MBRewardVideoActivity.class) {
            handler = pendingHandler;
            creative = pendingCreative;
            pendingHandler = null;
            pendingCreative = null;
        }
        if (handler == null) {
            finish();
            return;
        }
        webView = new CreativeView(this, creative);
        setContentView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null && !shown) {
            shown = true;
            handler.onShown();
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
        if (handler != null && !closed) {
            closed = true;
            handler.onClosed(watched);
        }
    }

    /** The WebView of the creative: its page source is the creative's markup. */
    static final class CreativeView extends WebView {
        private final String markup;

        CreativeView(Context context, String markup) {
            super(context);
            this.markup = markup;
            loadDataWithBaseURL("https://ads.mintegral.example/", markup, "text/html", "utf-8", null);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            if (resultCallback != null) {
                resultCallback.onReceiveValue("document.documentElement.outerHTML".equals(script) ? JSONObject.quote(markup) : "null");
            }
        }
    }
}
