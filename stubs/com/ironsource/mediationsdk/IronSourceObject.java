// Stand-in for the IronSource SDK's own instance (the ad network's SDK is not rebuilt): its two ad units, each with
// the network instances of its auctions, and the activity ads are shown from.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.lang.ref.WeakReference;

public final class IronSourceObject {
    private static final IronSourceObject INSTANCE = new IronSourceObject();

    final AdUnitManager rewardedVideo = new AdUnitManager("rewarded_video") {
        @Override
        void onReady(AdInfo adInfo) {
            LevelPlayRewardedVideoManualListener listener = IronSource.rewardedVideoListener;
            if (listener != null) listener.onAdReady(adInfo);
        }

        @Override
        void onLoadFailed(IronSourceError error) {
            LevelPlayRewardedVideoManualListener listener = IronSource.rewardedVideoListener;
            if (listener != null) listener.onAdLoadFailed(error);
        }

        @Override
        void onOpened(AdInfo adInfo) {
            LevelPlayRewardedVideoManualListener listener = IronSource.rewardedVideoListener;
            if (listener != null) listener.onAdOpened(adInfo);
        }

        @Override
        void onShowFailed(IronSourceError error, AdInfo adInfo) {
            LevelPlayRewardedVideoManualListener listener = IronSource.rewardedVideoListener;
            if (listener != null) listener.onAdShowFailed(error, adInfo);
        }

        /** The reward is paid only for an ad the user watched and closed. */
        @Override
        void onClosed(AdInfo adInfo, boolean watched) {
            LevelPlayRewardedVideoManualListener listener = IronSource.rewardedVideoListener;
            if (listener == null) return;
            // This stub always reports the reward before the close, but with the real LevelPlay
            // SDK onAdRewarded may arrive before or after onAdClosed, so a listener should not
            // depend on that order.
            if (watched) listener.onAdRewarded(IronSource.getRewardedVideoPlacementInfo(IronSource.rewardedPlacement), adInfo);
            listener.onAdClosed(adInfo);
        }
    };

    final AdUnitManager interstitial = new AdUnitManager("interstitial") {
        @Override
        void onReady(AdInfo adInfo) {
            LevelPlayInterstitialListener listener = IronSource.interstitialListener;
            if (listener != null) listener.onAdReady(adInfo);
        }

        @Override
        void onLoadFailed(IronSourceError error) {
            LevelPlayInterstitialListener listener = IronSource.interstitialListener;
            if (listener != null) listener.onAdLoadFailed(error);
        }

        @Override
        void onOpened(AdInfo adInfo) {
            LevelPlayInterstitialListener listener = IronSource.interstitialListener;
            if (listener != null) listener.onAdOpened(adInfo);
        }

        @Override
        void onShowFailed(IronSourceError error, AdInfo adInfo) {
            LevelPlayInterstitialListener listener = IronSource.interstitialListener;
            if (listener != null) listener.onAdShowFailed(error, adInfo);
        }

        @Override
        void onClosed(AdInfo adInfo, boolean watched) {
            LevelPlayInterstitialListener listener = IronSource.interstitialListener;
            if (listener != null) listener.onAdClosed(adInfo);
        }
    };

    WeakReference<Activity> activity = new WeakReference<>(null);

    private IronSourceObject() {
    }

    public static IronSourceObject getInstance() {
        return INSTANCE;
    }
}
