// Stand-in for Meta's Audience Network ad SDK (an ad service, not rebuilt): its build constants, with its version.
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.18.0";
}
