// Stand-in for the Chartboost ad SDK (an ad service, not rebuilt): its entry class, with its version.
package com.chartboost.sdk;

public final class Chartboost {
    public static String getSDKVersion() {
        return "9.8.1";
    }
}
