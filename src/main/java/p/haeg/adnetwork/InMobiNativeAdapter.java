package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.InMobiNative;

import org.json.JSONObject;

/**
 * Controller for InMobi native ads. getAdObject returns null, so the ad is reached only through
 * adAdapter.
 */
public class InMobiNativeAdapter extends BaseAdController<InMobiNative> {

    public InMobiNativeAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams, null);
        responseParser = new InMobiNativeJsonExtractor();
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return null;
    }

    @Override
    public AdRequest createAdInfo(@NonNull InMobiNative ad, @Nullable JSONObject jsonObject) {
        // The ids come from the current adAdapter, not from ad or jsonObject.
        return new AdRequest(adAdapter.getAdUnitId(), adAdapter.getSdk());
    }

    @Override
    public void preloadAd(@NonNull InMobiNative ad) {
        // Each load starts a fresh parser and wrapper, dropping state from the previous ad. The
        // container's placement is the ad unit the game named, so a block is reported for it.
        responseParser = new InMobiNativeJsonExtractor();
        AdContainer container = new AdContainer(AdSdk.INMOBI, ad, AdFormat.NATIVE, adSlotId);
        adAdapter = new InMobiNativeDataExtractor(ad, container);
    }

}
