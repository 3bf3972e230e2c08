/*
 * Chooses the native-ad handler type from the params' SDK and, for some SDKs, from the runtime
 * class of the ad object. It then writes that type and the NATIVE format into the params and
 * builds the wrapper through AdWrapperFactory. An SDK outside the listed cases throws a
 * MediationException instead.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class NativeAdTypeResolver {

    @Nullable
    public static AdWrapper resolveNativeAdType(@NonNull MediationParams params) throws MediationException {
        AdHandlerType resolvedType = null;

        switch (params.getAdSdk()) {
            case ADMOB:
                // For AdMob and GAM, an ad object that is neither NativeAd nor
                // NativeCustomFormatAd leaves resolvedType null, and that null is still written to
                // params before the factory runs.
                if (params.getAdView() instanceof NativeAd) {
                    resolvedType = AdHandlerType.ADMOB_NATIVEAD;
                } else if (params.getAdView() instanceof NativeCustomFormatAd) {
                    resolvedType = AdHandlerType.ADMOB_NATIVE_CUSTOM_AD;
                }
                break;

            case GAM:
                if (params.getAdView() instanceof NativeAd) {
                    resolvedType = AdHandlerType.GAM_NATIVEAD;
                } else if (params.getAdView() instanceof NativeCustomFormatAd) {
                    resolvedType = AdHandlerType.GAM_NATIVE_CUSTOM_AD;
                }
                break;

            case FACEBOOK:
                // Facebook native banner ads and regular native ads get separate types; any other
                // object leaves the type null.
                if (params.getAdView() instanceof NativeBannerAd) {
                    resolvedType = AdHandlerType.FACEBOOK_NATIVE_BANNER_AD;
                } else if (params.getAdView() instanceof com.facebook.ads.NativeAd) {
                    resolvedType = AdHandlerType.FACEBOOK_NATIVEAD;
                }
                break;

            case PREBID:
                // A Prebid ad delivered as a Google NativeAd uses the GAM handler; anything else,
                // including a null ad, gets the Prebid native type.
                if (params.getAdView() instanceof NativeAd) {
                    resolvedType = AdHandlerType.GAM_NATIVEAD;
                }else {
                    resolvedType = AdHandlerType.PREBID_NATIVE;
                }
                break;

            // From here on the type depends only on the SDK, with no check of the ad object; MAX
            // and APPLOVIN share one type.
            case MAX:
            case APPLOVIN:
                resolvedType = AdHandlerType.MAX_NATIVE_AD;
                break;

            case MYTARGET:
                resolvedType = AdHandlerType.MYTARGET_NATIVE;
                break;

            case PANGLE:
                resolvedType = AdHandlerType.PANGLE_NATIVE;
                break;

            case INMOBI:
                resolvedType = AdHandlerType.INMOBI_NATIVE;
                break;

            case MINTEGRAL:
                resolvedType = AdHandlerType.MINTEGRAL_NATIVEAD;
                break;

            case VUNGLE:
                resolvedType = AdHandlerType.VUNGLE_NATIVE;
                break;

            default:
                // Thrown before params is changed, so an unsupported SDK leaves params untouched.
                throw new MediationException("Do not support: " + params.getAdSdk() + " NativeAd format");
        }

        params.setAdType(resolvedType);
        params.setAdFormat(AdFormat.NATIVE);
        return AdWrapperFactory.create(params);
    }
}
