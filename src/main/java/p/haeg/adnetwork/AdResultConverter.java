/*
 * Declares one conversion from an AdAdapter to a BidderFactory; both input and result may be null.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;

public interface AdResultConverter {

    @Nullable
    BidderFactory convert(@Nullable AdAdapter<?> input);

    /** convert, as the adapter factory calls it. */
    @Nullable
    default BidderFactory findBidder(@Nullable AdAdapter<?> input) {
        return convert(input);
    }

}
