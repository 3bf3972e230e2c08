// Stand-in for the DT Exchange (Fyber) class InneractiveAdSpot (the ad service is not rebuilt): a spot that loads the
// creative handed to it (a bid response, VAST or HTML markup) and keeps the ad server's response for it.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

import com.fyber.inneractive.sdk.response.AdResponse;

import java.util.UUID;

public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, String error);
    }

    private final InneractiveAdSpotManager manager;
    private final String localUniqueId = UUID.randomUUID().toString();
    private InneractiveFullscreenUnitController unitController;
    private RequestListener requestListener;
    private AdResponse adContent;
    private ImpressionData impressionData;

    InneractiveAdSpot(InneractiveAdSpotManager manager) {
        this.manager = manager;
    }

    public String getLocalUniqueId() {
        return localUniqueId;
    }

    public void addUnitController(InneractiveFullscreenUnitController controller) {
        this.unitController = controller;
        controller.setAdSpot(this);
    }

    public InneractiveFullscreenUnitController getSelectedUnitController() {
        return unitController;
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    /** Loads the bid response (the creative's markup) for the spot id; the listener is told through the main looper. */
    public void loadAd(String spotId, String bidResponse) {
        adContent = bidResponse == null ? null : new AdResponse(spotId, bidResponse);
        impressionData = adContent == null ? null : new ImpressionData(adContent.getCreativeId());
        if (adContent != null && unitController != null) unitController.onAdLoaded(spotId, adContent);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (requestListener == null) return;
            if (adContent == null) {
                requestListener.onInneractiveFailedAdRequest(this, "NO_FILL");
            } else {
                requestListener.onInneractiveSuccessfulAdRequest(this);
            }
        });
    }

    public AdResponse getAdContent() {
        return adContent;
    }

    public boolean isReady() {
        return adContent != null;
    }

    public void destroy() {
        adContent = null;
        manager.remove(this);
    }
}
