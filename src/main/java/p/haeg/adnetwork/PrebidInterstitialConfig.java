/*
 * Parses the "dialog" entry once, at construction, into a final field, so every getDialogConfig
 * call returns the same object.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of Prebid interstitials: the "interstitial" section with the fullscreen dialog lookup ("dialog"). */
public final class PrebidInterstitialConfig extends PrebidAdConfig {

    private final RefGenericConfigAdNetworksDetails dialogConfig;

    public PrebidInterstitialConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
        // A fresh, empty details object is passed to parseDetails as the fallback for this entry.
        // super has already read the "interstitial" section by the time this line runs.
        dialogConfig = parseDetails("dialog", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getDialogConfig() {
        return dialogConfig;
    }
}
