// Stand-in for the Prebid Mobile SDK (an ad service, not rebuilt): its build constants, with its version.
package org.prebid.mobile.core;

public final class BuildConfig {
    public static final String VERSION = "2.2.3";
}
