/*
 * Reads a rewarded-interstitial config section into four lookups, on top of the parts the
 * superclass reads. The constructor passes the key "rewarded_interstitial" to the superclass and
 * then runs parseConfig. That method runs the superclass parse and parseTagDetails before its four
 * parseDetails calls. The getters return whatever the last parseConfig run stored.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of a Google rewarded-interstitial section: GamConfigHolder parts plus activity, player and WebView lookups. */
public class RewardedInterstitialConfig extends GamConfigHolder {

    /** Null when the section has no "activity" entry; activity tracking is then skipped. */
    @Nullable
    private RefDynamicPollerConfigAdNetworksDetails activityTrackerConfig;
    @Nullable
    private RefDynamicPollerConfigAdNetworksDetails videoActivityTrackerConfig;
    @Nullable
    private RefGenericConfigAdNetworksDetails foregroundActivityTrackerConfig;
    @NonNull
    private RefGenericConfigAdNetworksDetails genericConfig = new RefGenericConfigAdNetworksDetails();

    public RewardedInterstitialConfig(@Nullable JSONObject config, @NonNull ReflectionId reflectionId) {
        super(reflectionId, config, "rewarded_interstitial");
        // parseConfig is public, so calling it again later replaces all four lookups with new
        // parse results.
        parseConfig();
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        parseTagDetails();
        activityTrackerConfig = parseDetails("activity", RefDynamicPollerConfigAdNetworksDetails.class, null);
        // Like "activity", the "video" and "foreground" lookups pass a null default, so callers of
        // their getters must handle null.
        videoActivityTrackerConfig = parseDetails("video", RefDynamicPollerConfigAdNetworksDetails.class, null);
        foregroundActivityTrackerConfig = parseDetails("foreground", RefGenericConfigAdNetworksDetails.class, null);
        // Unlike the three tracker lookups, "wv" gets an empty details object as its default,
        // which suits its @NonNull getter.
        genericConfig = parseDetails("wv", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
    }

    @Nullable
    public RefDynamicPollerConfigAdNetworksDetails getActivityTrackerConfig() {
        return activityTrackerConfig;
    }

    @Nullable
    public RefDynamicPollerConfigAdNetworksDetails getVideoActivityTrackerConfig() {
        return videoActivityTrackerConfig;
    }

    @Nullable
    public RefGenericConfigAdNetworksDetails getForegroundActivityTrackerConfig() {
        return foregroundActivityTrackerConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }
}
