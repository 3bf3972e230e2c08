// Stand-in for the BidMachine SDK's interstitial listener (an ad service, not rebuilt).
package io.bidmachine.interstitial;

public interface InterstitialListener {
    void onAdShown(InterstitialAd ad);

    void onAdClosed(InterstitialAd ad, boolean finished);
}
