// Stand-in for InMobi's adapter for Google Mobile Ads mediation (the ad service is not rebuilt): it holds the InMobi
// native ad it served to Google's SDK, or listens to the InMobi interstitial that serves a Google interstitial for its
// placement, shows it in InMobi's screen and tells the Google ad when it showed and closed.
package com.google.ads.mediation.inmobi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiMediationAdapter extends InterstitialAdEventListener implements MediationAdapter {
    private final long placementId;
    private InMobiNative nativeAd;
    private InMobiInterstitial interstitial;
    private FullScreenAd showing;

    public InMobiMediationAdapter(InMobiNative nativeAd) {
        this.placementId = nativeAd.getPlacementId();
        this.nativeAd = nativeAd;
    }

    /** The adapter as the Google ad server configured it for an InMobi placement. */
    public InMobiMediationAdapter(long placementId) {
        this.placementId = placementId;
    }

    @Override
    public void loadAd(Context context, FullScreenAd googleAd, String creative) {
        interstitial = new InMobiInterstitial(context, placementId, this);
        interstitial.setCreative(creative);
        interstitial.load();
    }

    @Override
    public Bundle getCredentials() {
        Bundle credentials = new Bundle();
        credentials.putString("placementid", String.valueOf(placementId));
        return credentials;
    }

    @Override
    public void showAd(Activity activity, FullScreenAd googleAd) {
        showing = googleAd;
        interstitial.show();
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info) {
        if (showing != null) showing.onShown();
    }

    @Override
    public void onAdDismissed(InMobiInterstitial ad) {
        FullScreenAd closed = showing;
        showing = null;
        if (closed != null) closed.onDismissed();
    }
}
