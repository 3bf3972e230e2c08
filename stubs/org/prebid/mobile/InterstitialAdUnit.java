// Stand-in for the Prebid Mobile SDK (an ad service, not rebuilt): Prebid's ad unit of an interstitial.
package org.prebid.mobile;

public class InterstitialAdUnit extends AdUnit {
    public InterstitialAdUnit(String configId) {
        super(configId, "PrebidInterstitialAdapterExtraId");
    }
}
