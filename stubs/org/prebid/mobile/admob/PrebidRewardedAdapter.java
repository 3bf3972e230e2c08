// Stand-in for the Prebid Mobile SDK's adapter for Google Mobile Ads mediation of rewarded ads (an ad service, not rebuilt).
package org.prebid.mobile.admob;

public class PrebidRewardedAdapter extends PrebidFullscreenAdapter {
    public PrebidRewardedAdapter(String configId) {
        super(configId);
    }
}
