// Stand-in for the Google Mobile Ads class AdActivity (the ad service is not rebuilt):
// the screen a fullscreen ad shows in.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.ads.internal.AdWebView;
import com.google.android.gms.ads.internal.FullScreenAd;

public class AdActivity extends Activity {
    private FullScreenAd ad;
    private boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = FullScreenAd.takeShowing();
        if (ad == null) {
            finish();
            return;
        }
        AdWebView view = ad.getAdWebView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null && !reported) {
            reported = true;
            ad.onShown();
        }
    }

    /** The user closes the ad after watching it to its end; an ad closed any other way was not watched. */
    @Override
    public void onBackPressed() {
        if (ad != null) {
            ad.onWatchedToEnd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) {
            FullScreenAd dismissed = ad;
            ad = null;
            dismissed.onDismissed();
        }
    }
}
