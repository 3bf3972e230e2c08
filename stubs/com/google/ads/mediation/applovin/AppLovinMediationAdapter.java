// Stand-in for AppLovin's adapter for Google Mobile Ads mediation (the ad service is not rebuilt): it loads the
// AppLovin ad that serves a Google fullscreen ad (a rewarded one through its rewarded renderer) and shows it in
// AppLovin's screen, telling the Google ad when it was watched and when it closed.
package com.google.ads.mediation.applovin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class AppLovinMediationAdapter implements MediationAdapter, AppLovinAdDisplayListener {
    private final String zoneId;
    private AppLovinAd interstitialAd;
    private AppLovinRewardedRenderer rewardedRenderer;
    private FullScreenAd showing;

    /** The adapter as the Google ad server configured it for an AppLovin zone. */
    public AppLovinMediationAdapter(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public void loadAd(Context context, FullScreenAd ad, String creative) {
        if (ad instanceof RewardedAd) {
            rewardedRenderer = new AppLovinRewardedRenderer();
            rewardedRenderer.load(zoneId, creative);
        } else {
            interstitialAd = new AppLovinAd(zoneId, "INTERSTITIAL", false, creative);
        }
    }

    @Override
    public Bundle getCredentials() {
        Bundle credentials = new Bundle();
        credentials.putString("zone_id", zoneId);
        return credentials;
    }

    @Override
    public void showAd(Activity activity, FullScreenAd ad) {
        showing = ad;
        AppLovinFullscreenActivity.show(activity, rewardedRenderer != null ? rewardedRenderer.getAd() : interstitialAd, this);
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        if (showing != null) {
            showing.onShown();
        }
    }

    @Override
    public void adHidden(AppLovinAd ad, boolean watchedToEnd) {
        FullScreenAd dismissed = showing;
        showing = null;
        if (dismissed != null) {
            if (watchedToEnd) {
                dismissed.onWatchedToEnd();
            }
            dismissed.onDismissed();
        }
    }
}
