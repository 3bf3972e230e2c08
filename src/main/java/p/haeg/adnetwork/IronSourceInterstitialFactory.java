/*
 * Chooses the interstitial implementation for an ironSource ad. The registry's interstitial
 * adapter and the holder go into an IronSourceAdHandle, which keeps a weak reference to the
 * original view and replaces it in params. isBidding then picks the bidding or non-bidding ad.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class IronSourceInterstitialFactory {

    @NonNull
    public AdInstance createInterstitial(@NonNull AdHolder params) {
        IronSourceInterstitialConfig typeAdapter = (IronSourceInterstitialConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
        IronSourceAdHandle adHandle = new IronSourceAdHandle(typeAdapter, params);
        adHandle.setReference(new WeakReference<>(params.getAdView()));
        // Swapped before either ad is constructed so both receive the handle as their view.
        params.setAdView(adHandle);

        if (adHandle.isBidding()) {
            return new IronSourceBiddingInterstitialAd(params);
        } else {
            return new IronSourceInterstitialAd(params);
        }
    }
}
