// Stand-in for the Prebid Mobile SDK's GAM event handler (an ad service, not rebuilt): a BannerView asks GAM's ad
// unit whether GAM's own ad or Prebid's bid shows. GAM's own ad, when it wins, is the embedded AdManagerAdView.
package org.prebid.mobile.eventhandlers;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler;

public class GamBannerEventHandler implements BannerEventHandler {
    private final String gamAdUnitId;
    private AdManagerAdView embeddedBanner;

    public GamBannerEventHandler(Context context, String gamAdUnitId) {
        this.gamAdUnitId = gamAdUnitId;
    }
}
