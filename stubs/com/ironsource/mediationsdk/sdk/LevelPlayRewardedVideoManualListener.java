// Stand-in for IronSource's LevelPlay rewarded-video listener of manual loading (the ad network's SDK is not
// rebuilt): the game loads each rewarded ad itself and hears whether it is ready.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

public interface LevelPlayRewardedVideoManualListener extends LevelPlayRewardedVideoListener {
    void onAdReady(AdInfo adInfo);

    void onAdLoadFailed(IronSourceError error);
}
