// Stand-in for the BidMachine ad SDK (an ad service, not rebuilt): the class the SDK finds it by, with its version.
package io.bidmachine;

public final class BidMachine {
    public static final String VERSION = "3.1.1";
}
