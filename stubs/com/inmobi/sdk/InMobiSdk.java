// Stand-in for the InMobi ad SDK (an ad service, not rebuilt): its entry class, with its version.
package com.inmobi.sdk;

public final class InMobiSdk {
    public static String getVersion() {
        return "10.7.8";
    }
}
