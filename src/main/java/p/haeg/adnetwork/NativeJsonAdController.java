package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

/**
 * Checks a loaded native ad of a network whose native ad is read by a JSON parser alone (Prebid, Vungle, MAX): the parser
 * reads its assets, and the ad unit is the one the game named.
 */
public class NativeJsonAdController extends BaseAdController<Object> {

    public final AdSdk adSdk;
    public final JsonAdExtractor parser;

    public NativeJsonAdController(@NonNull MediationParams mediationParams, @NonNull AdSdk adSdk, @NonNull JsonAdExtractor parser) {
        super(mediationParams, null);
        this.adSdk = adSdk;
        this.parser = parser;
    }

    @Override
    public AdRequest createAdInfo(@NonNull Object ad, @Nullable JSONObject response) {
        return new AdRequest(adSlotId, adSdk);
    }

    @Override
    public void preloadAd(@NonNull Object ad) {
        responseParser = parser;
        adAdapter = new AdAdapterData(null, AdDataSource.NATIVE_AD, AdFormat.NATIVE, new AdContainer(adSdk, ad, AdFormat.NATIVE, adSlotId), ad, adContext);
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return null;
    }
}
