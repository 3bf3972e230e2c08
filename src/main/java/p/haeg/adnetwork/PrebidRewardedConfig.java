/*
 * Holds the Prebid rewarded config: the parent reads the "rewarded" section, and the constructor
 * then parses the "dialog" entry, the video dialog lookup, that getDialogConfig returns.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of Prebid rewarded ads: the "rewarded" section with the video dialog lookup ("dialog"). */
public final class PrebidRewardedConfig extends PrebidAdConfig {

    private final RefGenericConfigAdNetworksDetails dialogConfig;

    public PrebidRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
        // When there is no "dialog" object, the fallback is a new default details object.
        dialogConfig = parseDetails("dialog", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getDialogConfig() {
        return dialogConfig;
    }
}
