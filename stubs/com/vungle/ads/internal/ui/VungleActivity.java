// Stand-in for the Vungle SDK's VungleActivity (the ad service is not rebuilt): the screen a fullscreen ad plays
// in, its creative rendered in a WebView. The ad counts as watched when the user closes it.
package com.vungle.ads.internal.ui;

import android.app.Activity;
import android.os.Bundle;

import com.vungle.ads.FullscreenAd;

public class VungleActivity extends Activity {
    private static FullscreenAd pending;

    private FullscreenAd ad;
    private boolean started;
    private boolean watched;

    /** The ad the next VungleActivity plays. */
    public static synchronized void show(FullscreenAd ad) {
        pending = ad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (VungleActivity.class) {
            ad = pending;
            pending = null;
        }
        if (ad == null) {
            finish();
            return;
        }
        setContentView(new VungleWebView(this, ad.getMarkup()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null && !started) {
            started = true;
            ad.onStarted();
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
        if (ad != null) {
            FullscreenAd closing = ad;
            ad = null;
            closing.onClosed(watched);
        }
    }
}
