package com.appharbr.sdk.engine.adnetworks.inappbidding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * The in-app bidding data that comes with an ad: the app answers, for an ad of the format and mediation ad unit,
 * the bid object each in-app bidder gave it (null when that bidder has none).
 */
public interface InAppBidding {
    /** Prebid's ad unit (or view) that holds the bid response. */
    @Nullable
    Object getPrebidObject(@NonNull AdFormat adFormat, @NonNull String mediationAdUnitId);

    /** Amazon APS's DTBAdResponse. */
    @Nullable
    Object getAmazonObject(@NonNull AdFormat adFormat, @NonNull String mediationAdUnitId);

    /** Nimbus's NimbusResponse. */
    @Nullable
    Object getNimbusObject(@NonNull AdFormat adFormat, @NonNull String mediationAdUnitId);
}
