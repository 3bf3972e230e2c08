// Stand-in for Google's DT Exchange (Fyber) mediation adapter (an ad service's adapter, not rebuilt): serves an AdMob ad
// unit's interstitial or rewarded ad through a DT Exchange ad spot, for the spot the mediation group names.
package com.google.ads.mediation.fyber;

import android.content.Context;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationRewardedAd;

public class FyberMediationAdapter extends Adapter {

    @Override
    public void loadInterstitialAd(MediationAdConfiguration configuration, MediationAdLoadCallback<MediationInterstitialAd> callback) {
        load(configuration, new SpotAd<>(callback));
    }

    @Override
    public void loadRewardedAd(MediationAdConfiguration configuration, MediationAdLoadCallback<MediationRewardedAd> callback) {
        load(configuration, new SpotAd<>(callback));
    }

    private static void load(MediationAdConfiguration configuration, SpotAd<?> ad) {
        String spotId = configuration.getServerParameters() == null ? ""
                : configuration.getServerParameters().getString("spotId", "");
        ad.spot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        controller.setEventsListener(ad);
        ad.spot.addUnitController(controller);
        ad.spot.setRequestListener(ad);
        ad.spot.loadAd(spotId, configuration.getBidResponse());
    }

    /** The adapter's ad: it holds the ad spot and reports its events to Google Mobile Ads. */
    static final class SpotAd<T> implements MediationInterstitialAd, MediationRewardedAd, InneractiveAdSpot.RequestListener,
            InneractiveFullscreenUnitController.EventsListener {
        private final MediationAdLoadCallback<T> loadCallback;
        private MediationAdCallback adCallback;
        InneractiveAdSpot spot;

        SpotAd(MediationAdLoadCallback<T> loadCallback) {
            this.loadCallback = loadCallback;
        }

        @Override
        public void showAd(Context context) {
            spot.getSelectedUnitController().show();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
            adCallback = loadCallback.onSuccess((T) this);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, String error) {
            loadCallback.onFailure(new AdError(3, error, "com.fyber.inneractive.sdk"));
        }

        @Override
        public void onAdImpression(InneractiveAdSpot adSpot) {
            if (adCallback != null) adCallback.onAdOpened();
            if (adCallback != null) adCallback.reportAdImpression();
        }

        @Override
        public void onAdDismissed(InneractiveAdSpot adSpot) {
            if (adCallback != null) adCallback.onAdClosed();
        }

        @Override
        public void onAdRewarded(InneractiveAdSpot adSpot) {
            if (adCallback != null) adCallback.onUserEarnedReward();
        }
    }
}
