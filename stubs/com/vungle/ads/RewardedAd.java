// Stand-in for the Vungle SDK class RewardedAd (the ad service is not rebuilt).
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends FullscreenAd {
    public RewardedAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    protected boolean isRewarded() {
        return true;
    }
}
