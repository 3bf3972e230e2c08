// Stand-in for AdColony's adapter for Google Mobile Ads mediation (an ad service, not rebuilt): it requests the
// AdColony interstitial that serves a Google fullscreen ad and shows it in AdColony's screen, telling the Google ad
// when it showed, when it was watched (AdColony paid its reward) and when it closed.
package com.google.ads.mediation.adcolony;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;

public class AdColonyMediationAdapter extends AdColonyInterstitialListener implements MediationAdapter {
    private final String zoneId;
    private AdColonyInterstitial interstitial;
    private FullScreenAd showing;

    /** The adapter as the Google ad server configured it for an AdColony zone. */
    public AdColonyMediationAdapter(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public void loadAd(Context context, FullScreenAd ad, String creative) {
        AdColony.configure(context, "adcolony-app");
        AdColony.setCreative(creative);
        AdColony.setRewardListener(reward -> {
            if (showing != null) showing.onWatchedToEnd();
        });
        AdColony.requestInterstitial(zoneId, this);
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
        interstitial.show();
    }

    @Override
    public void onRequestFilled(AdColonyInterstitial ad) {
        interstitial = ad;
    }

    @Override
    public void onOpened(AdColonyInterstitial ad) {
        if (showing != null) showing.onShown();
    }

    @Override
    public void onClosed(AdColonyInterstitial ad) {
        FullScreenAd dismissed = showing;
        showing = null;
        if (dismissed != null) dismissed.onDismissed();
    }
}
