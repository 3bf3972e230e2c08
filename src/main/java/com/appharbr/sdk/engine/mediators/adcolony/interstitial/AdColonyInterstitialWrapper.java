package com.appharbr.sdk.engine.mediators.adcolony.interstitial;

/**
 * The publisher's handle on an AdColony interstitial that the SDK watches: the game hands it to the
 * SDK with its interstitial listener and asks the SDK about the ad through it.
 */
public class AdColonyInterstitialWrapper {
}
