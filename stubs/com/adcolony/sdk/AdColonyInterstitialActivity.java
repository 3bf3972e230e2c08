// Stand-in for the AdColony SDK's fullscreen ad screen (an ad service, not rebuilt): it shows the interstitial
// handed to show() in a WebView, tells the ad's listener when it opens and closes, and pays a rewarded zone's
// reward when the user watched the ad and closed it.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Bundle;

public class AdColonyInterstitialActivity extends Activity {
    static AdColonyInterstitial pending;

    private AdColonyInterstitial ad;
    private boolean opened;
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
        ad.getSession().webView = new AdColonyWebView(this, ad.getCreative());
        setContentView(ad.getSession().webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!opened && ad != null && ad.getListener() != null) {
            opened = true;
            ad.getListener().onOpened(ad);
        }
    }

    /** The user closes the ad after watching it to its end; an ad closed any other way was not watched. */
    @Override
    public void onBackPressed() {
        watched = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad == null) {
            return;
        }
        AdColonyRewardListener rewardListener = AdColony.getRewardListener();
        if (watched && rewardListener != null) {
            rewardListener.onReward(new AdColonyReward(ad.getZoneID()));
        }
        if (ad.getListener() != null) {
            ad.getListener().onClosed(ad);
        }
        ad = null;
    }
}
