/*
 * Declares one conversion from an AdAdapter to a BidderFactory; both input and result may be null.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;

public interface AdResultConverter {

    @Nullable
    BidderFactory findBidder(@Nullable AdAdapter<?> input);

}
