// Stand-in for the Mintegral ad SDK (an ad service, not rebuilt): its configuration constants, with its version.
package com.mbridge.msdk.out;

public final class MBConfiguration {
    public static final String SDK_VERSION = "MAL_16.8.61";
}
