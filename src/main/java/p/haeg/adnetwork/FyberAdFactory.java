/*
 * Builds the tracking object for a Fyber interstitial. It reads the Fyber interstitial config and
 * creates a NativeAdHandler with the spot value and the reflection ids used for lookups. It stores
 * that handler as the request's loader. It then returns a FyberActiveAd or a FyberInactiveAd
 * depending on whether the handler reports fullscreen.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberAdFactory {

    /**
     * Under MAX the spot is read from "placement_id". Any other mediator uses "spotId".
     */
    public final String getSpotParamName(AdSdk adSdk) {
        switch (adSdk) {
            case MAX: {
                return "placement_id";
            }
            default: {
                return "spotId";
            }
        }
    }

    @NonNull
    public AdInstance createInterstitial(@NonNull AdHolder adRequest) {
        FyberInterstitialConfig config = (FyberInterstitialConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL);
        NativeAdHandler handler = new NativeAdHandler(
                config,
                adRequest.getMediatorData().getAdSdk(),
                AdFormat.INTERSTITIAL,
                adRequest.getMediatorData().getSpotValue(getSpotParamName(adRequest.getMediatorData().getAdSdk())),
                new AdLookupProvider(
                        ReflectionId.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                        ReflectionId.FYBER_INTERSTITIAL_CID,
                        ReflectionId.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                        ReflectionId.FYBER_INTERSTITIAL_FULL_SCREEN_UNIT_CONTROLLER,
                        ReflectionId.FYBER_INTERSTITIAL_INNER_ACTIVE_AD_SPOT,
                        ReflectionId.FYBER_INTERSTITIAL_VAST_TAG,
                        ReflectionId.FYBER_INTERSTITIAL_VAST_ESCAPED_TAG,
                        ReflectionId.FYBER_INTERSTITIAL_HTML_VIEW_TAG,
                        ReflectionId.FYBER_INTERSTITIAL_TNS_RESPONSE
                )
        );
        // A weak reference lets the ad view be garbage-collected even while the handler lives.
        handler.setAdView(new WeakReference<Object>(adRequest.getAdView()));
        // The loader is registered on the request before either wrapper is built from it.
        adRequest.setLoader(handler);
        if (handler.isFullscreen()) {
            return new FyberActiveAd(adRequest);
        } else {
            return new FyberInactiveAd(adRequest);
        }
    }
}
