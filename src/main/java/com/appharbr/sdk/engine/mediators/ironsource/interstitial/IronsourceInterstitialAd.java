package com.appharbr.sdk.engine.mediators.ironsource.interstitial;

import androidx.annotation.Nullable;

/**
 * The publisher's handle on a LevelPlay interstitial that the SDK watches (LevelPlay keeps no ad
 * object of its own): the SDK keys the ad by it and reads the placement it is shown in.
 */
public class IronsourceInterstitialAd {
    @Nullable
    private final String placementId;

    public IronsourceInterstitialAd(@Nullable String placementId) {
        this.placementId = placementId;
    }

    @Nullable
    public String getPlacementId() {
        return placementId;
    }
}
