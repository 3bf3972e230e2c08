// Stand-in for AppLovin MAX's listener that a network adapter tells of its interstitial (the ad service is not
// rebuilt): only the hidden event.
package com.applovin.mediation.adapter.listeners;

public interface MaxInterstitialAdapterListener {
    void onInterstitialAdHidden();
}
