// Stand-in for the Yandex Mobile Ads SDK's fullscreen ad screen (an ad service, not rebuilt): it shows the ad
// handed to show() in a WebView, tells the ad when it shows and when it closes, and whether the user watched it
// (closed it by going back).
package com.yandex.mobile.ads.common;

import android.app.Activity;
import android.os.Bundle;

import com.yandex.mobile.ads.base.AdWebView;
import com.yandex.mobile.ads.base.FullscreenAd;

public class AdActivity extends Activity {
    public static FullscreenAd pending;

    private FullscreenAd ad;
    private boolean shown;
    private boolean watched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = pending;
        pending = null;
        if (ad == null) {
            finish();
            return;
        }
        setContentView(new AdWebView(this, ad.getMarkup()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!shown && ad != null) {
            shown = true;
            ad.onShown();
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
            ad.onDismissed(watched);
            ad = null;
        }
    }
}
