package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Builds the handler of a loaded AppLovin fullscreen ad for what its creative is: the holder's loader reads the ad,
 * and an MRAID, a VAST or a plain interstitial, or an MRAID or other rewarded ad, gets the handler made for it.
 */
public class AppLovinHandlerFactory {
    @NonNull
    public AdInstance createNetworkHandler(@NonNull AdHolder holder) {
        AppLovinDisplayHandler loader = new AppLovinDisplayHandler();
        holder.setLoader(loader);
        loader.loadFromReference(new WeakReference<>(holder.getAdView()));
        AdContentType type = loader.getAdType();
        if (holder.getMediatorData().getAdFormat() == AdFormat.INTERSTITIAL) {
            if (type == AdContentType.MRAID) {
                return new AppLovinInterstitialAd(holder);
            }
            return type == AdContentType.VIDEO ? new AppLovinVastInterstitialAd(holder) : new InterstitialAdWrapper(holder);
        }
        return type == AdContentType.MRAID ? new AppLovinMraidRewardedAdapter(holder) : new AppLovinRewardedAdapter(holder);
    }
}
