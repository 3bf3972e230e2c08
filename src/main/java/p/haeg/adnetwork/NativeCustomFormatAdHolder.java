package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.json.JSONObject;

/**
 * Checks a loaded Google native custom-format ad: the JSON parser reads its assets by name, and the custom-template
 * adapter reads the response JSON the ad keeps.
 */
public class NativeCustomFormatAdHolder extends BaseAdController<NativeCustomFormatAd> {

    public final AdSdk adSdk;
    public final AdmobGamNativeAdReflectionIds ids;

    public NativeCustomFormatAdHolder(@NonNull MediationParams mediationParams, @NonNull AdmobGamNativeAdReflectionIds ids) {
        super(mediationParams, new DataEnricher());
        this.adSdk = mediationParams.getAdSdk();
        this.ids = ids;
    }

    @Override
    public AdRequest createAdInfo(@NonNull NativeCustomFormatAd ad, @Nullable JSONObject response) {
        return new AdRequest(adSlotId, adAdapter.getSdk());
    }

    @Override
    public void preloadAd(@NonNull NativeCustomFormatAd ad) {
        responseParser = new GoogleNativeAdJsonParser();
        adAdapter = new GamNativeAdapter(adSdk, new AdContainer(adSdk, ad, AdFormat.NATIVE, adSlotId), ids);
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return null;
    }
}
