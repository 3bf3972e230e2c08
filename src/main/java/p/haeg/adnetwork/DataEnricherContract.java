/*
 * Callback contract: an implementation receives an ad request and reports its result to the given
 * DataEnricherCallback.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.NotNull;

public interface DataEnricherContract {

    /**
     * Handles an event for the given request and reports to the callback.
     *
     * @param requestInfo     the ad request
     * @param callback        the callback to report to
     */
    void enrich(@NotNull AdRequest requestInfo, @NotNull DataEnricherCallback callback);

}
