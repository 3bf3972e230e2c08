package p.haeg.adnetwork;

import androidx.annotation.NonNull;

/**
 * An IronSource interstitial that came with in-app bidding data: watched as the other IronSource
 * interstitials are, on display in IronSource's activity.
 */
public class IronSourceBiddingInterstitialAd extends IronSourceInterstitialAd {

    public IronSourceBiddingInterstitialAd(@NonNull AdHolder adParams) {
        super(adParams);
    }
}
