// Stand-in for the Prebid Mobile SDK (an ad service, not rebuilt): the publisher's listener of a BannerView.
package org.prebid.mobile.api.rendering.listeners;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.BannerView;

public interface BannerViewListener {
    void onAdLoaded(BannerView bannerView);

    void onAdDisplayed(BannerView bannerView);

    void onAdFailed(BannerView bannerView, AdException exception);

    void onAdClicked(BannerView bannerView);

    void onAdClosed(BannerView bannerView);
}
