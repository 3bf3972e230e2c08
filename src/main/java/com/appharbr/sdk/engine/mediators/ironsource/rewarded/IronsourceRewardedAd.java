package com.appharbr.sdk.engine.mediators.ironsource.rewarded;

import androidx.annotation.Nullable;

/**
 * The publisher's handle on a LevelPlay rewarded ad that the SDK watches (LevelPlay keeps no ad
 * object of its own): the SDK keys the ad by it and reads the placement it is shown in.
 */
public class IronsourceRewardedAd {
    @Nullable
    private final String placementId;

    public IronsourceRewardedAd(@Nullable String placementId) {
        this.placementId = placementId;
    }

    @Nullable
    public String getPlacementId() {
        return placementId;
    }
}
