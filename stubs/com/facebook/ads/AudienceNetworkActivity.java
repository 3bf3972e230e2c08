// Stand-in for the Audience Network SDK's fullscreen ad screen (an ad service, not rebuilt): it shows the ad
// handed to show() in a WebView, tells the ad when it shows and when it closes, and whether the user watched it
// (closed it by going back).
package com.facebook.ads;

import android.app.Activity;
import android.os.Bundle;

public class AudienceNetworkActivity extends Activity {
    static FullscreenAd pending;

    private FullscreenAd ad;
    private boolean displayed;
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
        setContentView(new AudienceNetworkWebView(this, ad.getMarkup()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!displayed && ad != null) {
            displayed = true;
            ad.onDisplayed();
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
            ad.onClosed(watched);
            ad = null;
        }
    }
}
