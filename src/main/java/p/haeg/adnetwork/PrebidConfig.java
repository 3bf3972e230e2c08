package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import java.util.ArrayList;
import java.util.List;

/** Gson model of a section's "prebid" entry: where Prebid's data, views and player sit under this mediator. */
public class PrebidConfig {

    @Nullable
    private RefGenericConfigAdNetworksDetails details;
    @Nullable
    private RefGenericConfigAdNetworksDetails responseDetails;
    @Nullable
    private RefGenericConfigAdNetworksDetails webViewDetails;
    @Nullable
    private RefGenericConfigAdNetworksDetails dialogConfig;
    @Nullable
    private RefGenericConfigAdNetworksDetails interstitialDetails;
    @Nullable
    private RefGenericConfigAdNetworksDetails adNetworkDetails;
    @Nullable
    private RefGenericConfigAdNetworksDetails genericConfig;
    @Nullable
    private RefDynamicPollerConfigAdNetworksDetails dynamicPollerConfig;
    @Nullable
    private Filter filter;

    /** The Prebid ad-data object: its bundle or tag. */
    @Nullable
    public RefGenericConfigAdNetworksDetails getDetails() {
        return details;
    }

    /** The bid response held by the Prebid ad. */
    @Nullable
    public RefGenericConfigAdNetworksDetails getResponseDetails() {
        return responseDetails;
    }

    @Nullable
    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return webViewDetails;
    }

    /** The fullscreen dialog that shows an interstitial. */
    @Nullable
    public RefGenericConfigAdNetworksDetails getDialogConfig() {
        return dialogConfig;
    }

    /** The interstitial video view inside the dialog. */
    @Nullable
    public RefGenericConfigAdNetworksDetails getInterstitialDetails() {
        return interstitialDetails;
    }

    /** The Prebid view inside the mediator's ad. */
    @Nullable
    public RefGenericConfigAdNetworksDetails getAdNetworkDetails() {
        return adNetworkDetails;
    }

    /** The video player. */
    @Nullable
    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }

    @Nullable
    public RefDynamicPollerConfigAdNetworksDetails getDynamicPollerConfig() {
        return dynamicPollerConfig;
    }

    @Nullable
    public Filter getFilter() {
        return filter;
    }

    /** Which mediator ads are Prebid's: ads whose tag contains one of tagFilters. */
    public static class Filter {
        private List<String> tagFilters = new ArrayList<>();

        public List<String> getTagFilters() {
            return tagFilters != null ? tagFilters : new ArrayList<>();
        }
    }
}
