/*
 * Turns an in-app bidding payload for a container into an AdLoader of the requested ad data
 * source, or returns null.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InAppBidResolver {

    @Nullable
    AdLoader resolveBid(
            @Nullable Object context,
            @Nullable InAppBidding inAppBidding,
            @NotNull AdContainer adData,
            @NotNull AdDataSource targetAdType,
            @Nullable String payload
    );

}
