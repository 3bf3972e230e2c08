/*
 * Tells whether a block-reason array holds exactly one forced close, through a single shared
 * stateless instance.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.engine.AdBlockReason;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdBlockReasonFilter {

    @NotNull
    public static final AdBlockReasonFilter instance = new AdBlockReasonFilter();

    // True only when the single reason given is a forced close.
    public final boolean isOnlyForceClose(@Nullable AdBlockReason[] reasons) {
        AdBlockReason[] filteredByOtherAdBlockReason;
        if (reasons == null) {
            return false;
        }
        filteredByOtherAdBlockReason = null;
        // Length must be exactly 1, so an empty array, or two force-close entries, both give
        // false.
        if (reasons.length == 1) {
            if (reasons[0] == AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD) {
                filteredByOtherAdBlockReason = reasons;
            }
        }
        return filteredByOtherAdBlockReason != null;
    }
}
