// Stand-in for Chartboost's CBImpressionActivity (the ad service is not rebuilt): shows a fullscreen ad's creative.
package com.chartboost.sdk.view;

import android.app.Activity;
import android.os.Bundle;

import com.chartboost.sdk.ads.FullscreenAd;

public class CBImpressionActivity extends Activity {
    /** The ad whose show() puts it in this activity. */
    public static FullscreenAd showing;

    private FullscreenAd ad;
    private boolean watched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = showing;
        showing = null;
        if (ad == null) {
            finish();
            return;
        }
        setContentView(new CBWebView(this, ad.getPage()));
        ad.onShown(this);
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
        if (ad != null) {
            FullscreenAd closed = ad;
            ad = null;
            closed.onClosed(watched);
        }
    }
}
