package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of one Yandex ad format section, with the ad JSON's title, description and VAST creative-id keys. */
public class YandexAdConfig extends AdWebViewConfigHolder {

    private final RefStringConfigAdNetworksDetails refDetails;
    private final RefStringConfigAdNetworksDetails adDetails;
    private final RefStringConfigAdNetworksDetails vastDetails;

    public YandexAdConfig(@Nullable JSONObject config, @NonNull String adFormat) {
        super(config, adFormat);
        refDetails = parseDetails("ref", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        adDetails = parseDetails("ad", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        vastDetails = parseDetails("vast", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
    }

    /** Title key ("key"), description key ("reg") and raw-data key of the ad JSON. */
    @NonNull
    public RefStringConfigAdNetworksDetails getRefDetails() {
        return refDetails;
    }

    /** The same keys, tried when the "ref" ones find nothing. */
    @NonNull
    public RefStringConfigAdNetworksDetails getAdDetails() {
        return adDetails;
    }

    /** "id:key" pairs ("reg", "rawCidRawData") and the value key ("key") of the VAST creative. */
    @NonNull
    public RefStringConfigAdNetworksDetails getVastDetails() {
        return vastDetails;
    }
}
