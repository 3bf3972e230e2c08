/*
 * Handles a loaded Google native ad. processNativeAd builds an AdContainer with response
 * credentials and the bidding winner, wraps it in an ad session, and asks AdNetworkFactory for a
 * loader. The chosen loader then supplies responseParser and adAdapter; if there is none, a GAM
 * JSON parser and a NativeAdAdapter are used instead. createResult later reads the SDK from that
 * adapter.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONObject;

public class GoogleNativeAdController extends BaseAdController<NativeAd> {

    public final AdSdk adSdk;
    public final AdmobGamNativeAdReflectionIds adSource;

    public GoogleNativeAdController(@NonNull MediationParams mediationParams, @NonNull AdmobGamNativeAdReflectionIds adSource) {
        super(mediationParams, new DataEnricher());
        this.adSdk = mediationParams.getAdSdk();
        this.adSource = adSource;
        this.adSlotId = mediationParams.getAdSlotId();
    }

    @Override
    public AdRequest createAdInfo(@NonNull NativeAd o, @Nullable JSONObject requestBody) {
        // Both arguments are ignored; the request has a null first value and the SDK of whichever
        // adAdapter processNativeAd last set.
        return new AdRequest(null, adAdapter.getSdk());
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return null;
    }

    @Override
    public void preloadAd(@NonNull NativeAd ad) {
        String mediationAdapterClassName;
        // Without response info, the GAM SDK name stands in as the mediation adapter name used to
        // pick a loader.
        if (ad != null && ad.getResponseInfo() != null) {
            mediationAdapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
        } else {
            mediationAdapterClassName = AdSdk.GAM.getName();
        }
        AdContainer adContainer = new AdContainer(adSdk, ad, AdFormat.NATIVE, adSlotId);
        AdMobResponseParser.applyResponseCredentials(ad.getResponseInfo(), adContainer);
        AdMobResponseParser.applyBiddingWinner(ad, adContainer, mediationAdapterClassName);
        AdHolder adSession = createAdSession(ad, adContainer, mediationAdapterClassName);
        adLoader = AdNetworkFactory.create(adSession);

        // When splitByLoaderType returns true, neither responseParser nor adAdapter is replaced.
        if (isInvalidLoader(adLoader, mediationAdapterClassName)) return;
        AdLoader builder = adLoader.getParams();

        if (builder != null) {
            responseParser = builder.getAdRequest();
            adAdapter = builder.getAdConfig();

        } else {
            // The fallback adapter's container carries adSlotId too, so a block is reported for the ad unit.
            responseParser = new GoogleNativeAdJsonParser();
            adAdapter = new NativeAdAdapter(AdSdk.GAM, new AdContainer(AdSdk.GAM, ad, AdFormat.NATIVE, adSlotId), adSource);
        }
    }
}
