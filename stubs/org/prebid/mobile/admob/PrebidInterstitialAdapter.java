// Stand-in for the Prebid Mobile SDK's adapter for Google Mobile Ads mediation of interstitials (an ad service, not rebuilt).
package org.prebid.mobile.admob;

public class PrebidInterstitialAdapter extends PrebidFullscreenAdapter {
    public PrebidInterstitialAdapter(String configId) {
        super(configId);
    }
}
