// Stand-in for the Vungle SDK class BaseAd (the ad service is not rebuilt): an ad of a placement, whose payload is
// built from the creative handed to setCreative (its markup, and the URL of its video when it has one).
package com.vungle.ads;

import android.content.Context;

import com.vungle.ads.internal.AdInternal;
import com.vungle.ads.internal.model.AdPayload;

public abstract class BaseAd {
    private final Context context;
    private final String placementId;
    private final AdInternal adInternal = new AdInternal();

    protected BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /** Stand-in only: the creative the ad was served with; videoUrl is null for a display ad. */
    public void setCreative(String markup, String videoUrl) {
        adInternal.setAdvertisement(new AdPayload(placementId, markup, videoUrl));
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getCreativeId() {
        AdPayload payload = adInternal.getAdvertisement();
        return payload == null ? null : payload.getCreativeId();
    }

    protected Context getContext() {
        return context;
    }

    protected AdPayload getPayload() {
        return adInternal.getAdvertisement();
    }
}
