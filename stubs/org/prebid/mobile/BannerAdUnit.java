// Stand-in for the Prebid Mobile SDK (an ad service, not rebuilt): Prebid's ad unit of a banner.
package org.prebid.mobile;

public class BannerAdUnit extends AdUnit {
    public BannerAdUnit(String configId) {
        super(configId, "PrebidBannerAdapterExtraId");
    }
}
