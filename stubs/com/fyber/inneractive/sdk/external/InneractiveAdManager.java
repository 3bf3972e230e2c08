// Stand-in for the DT Exchange (Fyber) ad SDK (an ad service, not rebuilt): its entry class, with its version.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdManager {
    public static String getVersion() {
        return "8.3.1";
    }
}
