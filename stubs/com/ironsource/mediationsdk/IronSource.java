// Stand-in for IronSource's SDK entry class (the ad network's SDK is not rebuilt): LevelPlay's interstitial and
// rewarded-video units, loaded and shown for the game, with the ad-unit kinds that key the adapters of its mediation.
// The creatives come from the network instances handed in through the stand-in's own setter setNetworkInstances.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.lang.ref.WeakReference;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    static volatile LevelPlayRewardedVideoManualListener rewardedVideoListener;
    static volatile LevelPlayInterstitialListener interstitialListener;
    static volatile String rewardedPlacement;

    /** Keeps the activity that the ads are shown from. */
    public static void init(Activity activity, String appKey) {
        IronSourceObject.getInstance().activity = new WeakReference<>(activity);
    }

    /** The stand-in's own: the network instances that take part in the unit's next auctions, with their creatives. */
    public static void setNetworkInstances(AD_UNIT adUnit, NetworkInstance... instances) {
        IronSourceObject sdk = IronSourceObject.getInstance();
        (adUnit == AD_UNIT.INTERSTITIAL ? sdk.interstitial : sdk.rewardedVideo).setInstances(instances);
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadRewardedVideo() {
        IronSourceObject.getInstance().rewardedVideo.load();
    }

    public static void showRewardedVideo(String placementName) {
        rewardedPlacement = placementName;
        IronSourceObject sdk = IronSourceObject.getInstance();
        sdk.rewardedVideo.show(sdk.activity.get());
    }

    /** Every placement pays one unit of "reward". */
    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        return new Placement(placementName, "reward", 1);
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        IronSourceObject.getInstance().interstitial.load();
    }

    public static void showInterstitial() {
        IronSourceObject sdk = IronSourceObject.getInstance();
        sdk.interstitial.show(sdk.activity.get());
    }
}
