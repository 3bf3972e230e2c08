package com.appharbr.sdk.engine.adnetworks.inappbidding;

/** The in-app bidding data that comes with an ad. */
public interface InAppBidding {
}
