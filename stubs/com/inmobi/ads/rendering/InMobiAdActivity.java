// Stand-in for InMobi's fullscreen ad activity (the ad service is not rebuilt): shows the interstitial's creative.
package com.inmobi.ads.rendering;

import android.app.Activity;
import android.os.Bundle;

import com.inmobi.ads.InMobiInterstitial;

public class InMobiAdActivity extends Activity {
    /** The ad whose show() started this activity. */
    public static InMobiInterstitial showing;

    private InMobiInterstitial ad;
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
        setContentView(new RenderView(this, ad.getMarkup()));
        ad.onShown();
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
            InMobiInterstitial closed = ad;
            ad = null;
            closed.onClosed(watched);
        }
    }
}
