// Stand-in for the IronSource/LevelPlay ad SDK (an ad service, not rebuilt): its utilities, with its version.
package com.ironsource.mediationsdk.utils;

public final class IronSourceUtils {
    public static String getSDKVersion() {
        return "8.4.0";
    }
}
