// Stand-in for Amazon's APS ad SDK (an ad service, not rebuilt): its registration class, with its version string.
package com.amazon.device.ads;

public final class AdRegistration {
    public static String getVersion() {
        return "aps-android-9.10.2";
    }
}
