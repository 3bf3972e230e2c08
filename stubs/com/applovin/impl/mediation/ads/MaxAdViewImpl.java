// Stand-in for AppLovin MAX's banner implementation behind MaxAdView (the ad service is not rebuilt): it keeps the
// publisher's listener, the AppLovin network's adapter and the loaded ad.
package com.applovin.impl.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.adapters.AppLovinMediationAdapter;

public class MaxAdViewImpl {
    private final AppLovinMediationAdapter adapter = new AppLovinMediationAdapter();
    private MaxAdViewAdListener adListener;
    private MaxAd loadedAd;

    public void setListener(MaxAdViewAdListener listener) {
        this.adListener = listener;
    }

    public MaxAdViewAdListener getListener() {
        return adListener;
    }

    public AppLovinMediationAdapter getAdapter() {
        return adapter;
    }

    public void setLoadedAd(MaxAd loadedAd) {
        this.loadedAd = loadedAd;
    }
}
