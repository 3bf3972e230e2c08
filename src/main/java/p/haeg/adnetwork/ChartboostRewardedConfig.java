package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of Chartboost rewarded ads: the "rewarded" section with landing-page and activity-search entries. */
public final class ChartboostRewardedConfig extends AdWebViewConfigHolder {

    /** Search bound for the MRAID activity when the section gives none. */
    public static final int DEFAULT_TIMEOUT = 5;

    private final RefStringConfigAdNetworksDetails extractionDetails;
    private final int timeout;

    public ChartboostRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
        extractionDetails = parseDetails("extraction", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        JSONObject section = getJson();
        timeout = section == null ? DEFAULT_TIMEOUT : section.optInt("timeout", DEFAULT_TIMEOUT);
    }

    /** Where the landing page sits, and the pattern that cuts it out of the text found there. */
    @NonNull
    public RefStringConfigAdNetworksDetails getExtractionDetails() {
        return extractionDetails;
    }

    /** How far the MRAID ad's activity is searched for from the ad. */
    public int getTimeout() {
        return timeout;
    }
}
