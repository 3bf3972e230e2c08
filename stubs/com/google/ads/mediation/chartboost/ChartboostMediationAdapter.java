// Stand-in for Google's Chartboost mediation adapter (an ad service's adapter, not rebuilt): serves an AdMob ad unit's
// banner, interstitial or rewarded ad through Chartboost, at the location the mediation group names.
package com.google.ads.mediation.chartboost;

import android.content.Context;
import android.view.View;

import com.chartboost.sdk.ads.Ad;
import com.chartboost.sdk.ads.Banner;
import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.AdCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationRewardedAd;

public class ChartboostMediationAdapter extends Adapter {

    @Override
    public void loadBannerAd(MediationAdConfiguration configuration, MediationAdLoadCallback<MediationBannerAd> callback) {
        MediatedAd<MediationBannerAd> mediated = new MediatedAd<>(callback);
        Banner banner = new Banner(configuration.getContext(), location(configuration), mediated);
        banner.setCreative(configuration.getBidResponse());
        load(mediated, banner);
    }

    @Override
    public void loadInterstitialAd(MediationAdConfiguration configuration, MediationAdLoadCallback<MediationInterstitialAd> callback) {
        MediatedAd<MediationInterstitialAd> mediated = new MediatedAd<>(callback);
        Interstitial interstitial = new Interstitial(location(configuration), mediated);
        interstitial.setCreative(configuration.getBidResponse());
        load(mediated, interstitial);
    }

    @Override
    public void loadRewardedAd(MediationAdConfiguration configuration, MediationAdLoadCallback<MediationRewardedAd> callback) {
        MediatedAd<MediationRewardedAd> mediated = new MediatedAd<>(callback);
        Rewarded rewarded = new Rewarded(location(configuration), mediated);
        rewarded.setCreative(configuration.getBidResponse());
        load(mediated, rewarded);
    }

    private static void load(MediatedAd<?> mediated, Ad ad) {
        mediated.ad = ad;
        ad.cache();
    }

    private static String location(MediationAdConfiguration configuration) {
        return configuration.getServerParameters() == null ? "Default"
                : configuration.getServerParameters().getString("location", "Default");
    }

    /** The adapter's ad: it holds Chartboost's ad and reports Chartboost's events to Google Mobile Ads. */
    static final class MediatedAd<T> implements MediationBannerAd, MediationInterstitialAd, MediationRewardedAd, AdCallback {
        private final MediationAdLoadCallback<T> loadCallback;
        private MediationAdCallback adCallback;
        Ad ad;

        MediatedAd(MediationAdLoadCallback<T> loadCallback) {
            this.loadCallback = loadCallback;
        }

        @Override
        public View getView() {
            return (View) ad;
        }

        @Override
        public void showAd(Context context) {
            ad.show();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onAdLoaded(Ad loaded, boolean success) {
            if (!success) {
                loadCallback.onFailure(new AdError(3, "No fill.", "com.chartboost.sdk"));
                return;
            }
            adCallback = loadCallback.onSuccess((T) this);
            if (loaded instanceof Banner) {
                loaded.show();
            }
        }

        @Override
        public void onAdShown(Ad shown) {
            if (adCallback != null) adCallback.onAdOpened();
        }

        @Override
        public void onImpressionRecorded(Ad shown) {
            if (adCallback != null) adCallback.reportAdImpression();
        }

        @Override
        public void onAdDismiss(Ad dismissed) {
            if (adCallback != null) adCallback.onAdClosed();
        }

        @Override
        public void onRewardEarned(Ad rewarded, int reward) {
            if (adCallback != null) adCallback.onUserEarnedReward();
        }
    }
}
