// Stand-in for Google's InMobi mediation adapter (an ad service's adapter, not rebuilt): serves an AdMob ad unit's
// interstitial through InMobi, for the placement the mediation group names.
package com.google.ads.mediation.inmobi;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiMediationAdapter extends Adapter {

    @Override
    public void loadInterstitialAd(MediationAdConfiguration configuration, MediationAdLoadCallback<MediationInterstitialAd> callback) {
        long placementId = configuration.getServerParameters() == null ? 0L
                : Long.parseLong(configuration.getServerParameters().getString("placementid", "0"));
        InterstitialAdapterAd ad = new InterstitialAdapterAd(callback);
        ad.interstitial = new InMobiInterstitial(configuration.getContext(), placementId, ad);
        ad.interstitial.setCreative(configuration.getBidResponse());
        ad.interstitial.load();
    }

    /** The adapter's interstitial: it listens to InMobi's and reports its events to Google Mobile Ads. */
    static final class InterstitialAdapterAd extends InterstitialAdEventListener implements MediationInterstitialAd {
        private final MediationAdLoadCallback<MediationInterstitialAd> loadCallback;
        private MediationAdCallback adCallback;
        InMobiInterstitial interstitial;

        InterstitialAdapterAd(MediationAdLoadCallback<MediationInterstitialAd> loadCallback) {
            this.loadCallback = loadCallback;
        }

        @Override
        public void showAd(Context context) {
            interstitial.show();
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) {
            adCallback = loadCallback.onSuccess(this);
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
            loadCallback.onFailure(new AdError(3, status.toString(), "com.inmobi.ads"));
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info) {
            if (adCallback != null) adCallback.onAdOpened();
        }

        @Override
        public void onAdImpression(InMobiInterstitial ad) {
            if (adCallback != null) adCallback.reportAdImpression();
        }

        @Override
        public void onAdDismissed(InMobiInterstitial ad) {
            if (adCallback != null) adCallback.onAdClosed();
        }
    }
}
