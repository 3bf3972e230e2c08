// Stand-in for the BidMachine SDK's banner view (an ad service, not rebuilt): it shows its banner ad's creative.
package io.bidmachine.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    private final BannerAd bannerAd;

    /** The stand-in's own: a banner view that serves the given creative. */
    public BannerView(Context context, String creative) {
        super(context);
        bannerAd = new BannerAd(context, creative);
        addView(bannerAd.getWebView());
    }
}
