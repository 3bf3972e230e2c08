// Stand-in for the Moloco SDK's ad activity (an ad service, not rebuilt): the screen a fullscreen Moloco ad shows in,
// rendering its markup in a WebView.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.moloco.sdk.publisher.FullscreenAd;

import org.json.JSONObject;

public class VastActivity extends Activity {
    private static FullscreenAd showing;
    private FullscreenAd ad;

    public static void open(Context context, FullscreenAd ad) {
        showing = ad;
        context.startActivity(new Intent(context, VastActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = showing;
        showing = null;
        if (ad == null) {
            finish();
            return;
        }
        String markup = ad.getMarkup();
        WebView view = new WebView(this) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                if (resultCallback != null) {
                    resultCallback.onReceiveValue(script.contains("outerHTML") ? JSONObject.quote(markup) : "null");
                }
            }
        };
        view.loadDataWithBaseURL("https://moloco.com/", markup, "text/html", "utf-8", null);
        setContentView(view);
    }

    /** The user closes the ad after watching it to its end; an ad closed any other way was not watched. */
    @Override
    public void onBackPressed() {
        if (ad != null) {
            ad.onWatched();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) {
            FullscreenAd closed = ad;
            ad = null;
            closed.onClosed();
        }
    }
}
