// Stand-in for the Mintegral SDK's interstitial listener (an ad service, not rebuilt).
package com.mbridge.msdk.out;

public interface InterstitialListener {
    void onInterstitialLoadSuccess(MBridgeIds ids);

    void onInterstitialLoadFail(MBridgeIds ids, String message);

    void onInterstitialShowSuccess(MBridgeIds ids);

    void onInterstitialShowFail(MBridgeIds ids, String message);

    void onInterstitialAdClick(MBridgeIds ids);

    void onInterstitialClosed(MBridgeIds ids);
}
