// Stand-in for the Prebid Mobile SDK class BannerView (an ad service, not rebuilt): a banner whose ad Prebid's
// server bids for. The bid response it serves is the one handed through the stand-in's own setter; the winning
// bid's markup is rendered in the banner.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler;
import org.prebid.mobile.rendering.networking.BaseNetworkTask;
import org.prebid.mobile.rendering.views.webview.WebViewBase;

public class BannerView extends FrameLayout {
    private final BannerEventHandler eventHandler;
    private final AdUnitConfiguration adUnitConfig = new AdUnitConfiguration();
    private BannerViewListener bannerViewListener;
    private String serverResponse;
    private BaseNetworkTask networkTask;
    private BidResponse bidResponse;

    public BannerView(Context context, String configId, AdSize adSize, BannerEventHandler eventHandler) {
        super(context);
        this.eventHandler = eventHandler;
        adUnitConfig.addSize(adSize);
    }

    public void setBannerListener(BannerViewListener listener) {
        this.bannerViewListener = listener;
    }

    /** Stand-in only: the OpenRTB bid response Prebid's server answers for this banner. */
    public void setServerResponse(String json) {
        this.serverResponse = json;
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    /** Posts the load to the main looper: renders the winning bid's markup, or fails when there is none. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            networkTask = new BaseNetworkTask(serverResponse);
            bidResponse = serverResponse == null ? null : new BidResponse(serverResponse, adUnitConfig);
            if (bidResponse == null || bidResponse.getWinningBid() == null) {
                if (bannerViewListener != null) {
                    bannerViewListener.onAdFailed(this, new AdException("NO_BIDS", "No bids"));
                }
                return;
            }
            removeAllViews();
            addView(new WebViewBase(getContext(), bidResponse.getWinningBid().getAdm()));
            if (bannerViewListener != null) {
                bannerViewListener.onAdLoaded(this);
            }
            if (bannerViewListener != null) {
                bannerViewListener.onAdDisplayed(this);
            }
        });
    }
}
