// Stand-in for the Prebid Mobile SDK (an ad service, not rebuilt): Prebid's ad unit of a rewarded video.
package org.prebid.mobile;

public class RewardedVideoAdUnit extends AdUnit {
    public RewardedVideoAdUnit(String configId) {
        super(configId, "PrebidRewardedAdapterExtraId");
    }
}
