// Stand-in for the Vungle SDK class BannerAd (the ad service is not rebuilt): a banner whose view renders its
// creative.
package com.vungle.ads;

import android.content.Context;

public class BannerAd extends BaseAd {
    private BannerView bannerView;

    public BannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void setCreative(String markup, String videoUrl) {
        super.setCreative(markup, videoUrl);
        bannerView = new BannerView(getContext(), markup);
    }

    public BannerView getBannerView() {
        return bannerView;
    }
}
