// Stand-in for the Vungle SDK class AdInternal (the ad service is not rebuilt): the ad's loaded payload.
package com.vungle.ads.internal;

import com.vungle.ads.internal.model.AdPayload;

public class AdInternal {
    private AdPayload advertisement;

    public AdPayload getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(AdPayload advertisement) {
        this.advertisement = advertisement;
    }
}
