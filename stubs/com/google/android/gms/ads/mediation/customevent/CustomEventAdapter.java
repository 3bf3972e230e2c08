// Stand-in for the Google Mobile Ads class CustomEventAdapter (the ad service is not rebuilt): the adapter through
// which AdMob serves an ad of a network that comes as a custom event; it holds that network's ad.
package com.google.android.gms.ads.mediation.customevent;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;

public abstract class CustomEventAdapter implements MediationAdapter {
    @Override
    public Bundle getCredentials() {
        return new Bundle();
    }
}
