// Stand-in for the Prebid Mobile SDK (an ad service, not rebuilt): the ad server a BannerView asks whether
// Prebid's bid or the server's own ad shows.
package org.prebid.mobile.rendering.bidding.interfaces;

public interface BannerEventHandler {
}
