// Stand-in for the Moloco SDK's build constants (an ad service, not rebuilt): the class the SDK finds it by, with its
// version.
package com.moloco.sdk;

public final class BuildConfig {
    public static final String SDK_VERSION_NAME = "3.8.0";
}
