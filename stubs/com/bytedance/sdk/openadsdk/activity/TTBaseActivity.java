// Stand-in for the Pangle SDK's fullscreen ad activities' base (an ad service, not rebuilt): shows the ad's creative
// in its WebView; back after watching counts as watched, and closing reports the ad closed.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.api.PAGAdWebView;
import com.bytedance.sdk.openadsdk.api.PAGFullScreenAd;

public abstract class TTBaseActivity extends Activity {
    private PAGFullScreenAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = PAGFullScreenAd.takeShowing();
        if (ad == null) {
            finish();
            return;
        }
        setContentView(new PAGAdWebView(this, ad.getMarkup()));
    }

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
            PAGFullScreenAd closed = ad;
            ad = null;
            closed.onClosed();
        }
    }
}
