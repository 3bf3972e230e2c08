/*
 * Holds the reflection entries of one ad-format section of a network's JSON config: where to find
 * the ad object, its AdMob and GAM counterparts, a data object, and the creative id as a string or
 * as JSON. The superclass is built first from the config and section name, then the constructor
 * parses each entry once by its key. After that the entries are only read through the getters.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of a format section whose ad sits inside another object: ad object, data object and creative-id entries. */
public class AdConfig extends RawCorePrebidConfig {

    private RefGenericConfigAdNetworksDetails adObjectConfig;
    private RefGenericConfigAdNetworksDetails admobConfig;
    private RefGenericConfigAdNetworksDetails gamConfig;
    private RefGenericConfigAdNetworksDetails dataObj;
    private RefStringConfigAdNetworksDetails creativeId;
    @Nullable
    private RefJsonConfigAdNetworksDetails creativeIdJson;

    /** A banner config, as the registry builds it for Chartboost banners. */
    public AdConfig(@Nullable JSONObject config) {
        this(config, "banner");
    }

    /**
     * adFormat names the section to read, and the one-argument constructor passes "banner".
     */
    public AdConfig(@Nullable JSONObject config, @NonNull String adFormat) {
        super(config, adFormat);
        // Each of the five entries below is given a newly built default as its third argument,
        // while crid_json alone is given null, so getCreativeIdJson is the only getter marked
        // @Nullable.
        adObjectConfig = parseDetails("obj", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        admobConfig = parseDetails("admob", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        gamConfig = parseDetails("gam", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        dataObj = parseDetails("data_obj", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        // The creative id is a string entry, unlike the generic entries above, and crid_json is
        // its JSON-typed counterpart.
        creativeId = parseDetails("crid", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        // No default: without "crid_json" no JSON lookup is made.
        creativeIdJson = parseDetails("crid_json", RefJsonConfigAdNetworksDetails.class, null);
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getAdObjectConfig() {
        return adObjectConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getAdmobConfig() {
        return admobConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getGamConfig() {
        return gamConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getDataObj() {
        return dataObj;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getCreativeId() {
        return creativeId;
    }

    /**
     * Null when the constructor's parse of crid_json gives its null default, so callers check it
     * before use.
     */
    @Nullable
    public RefJsonConfigAdNetworksDetails getCreativeIdJson() {
        return creativeIdJson;
    }
}
