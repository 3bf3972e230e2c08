/*
 * Lists the watched ad formats, each with a config id and a fullscreen flag.
 */
package com.appharbr.sdk.engine.adformat;

/** The ad formats the SDK watches. */
public enum AdFormat {
    BANNER(1, false),
    INTERSTITIAL(2, true),
    REWARDED(3, true),
    NATIVE(4, false),
    REWARDED_INTERSTITIAL(5, true),
    NATIVE_BANNER_AD(6, false);

    private final int id;
    /**
     * True only for INTERSTITIAL, REWARDED and REWARDED_INTERSTITIAL; AbNormalAdFlow.create
     * returns null for the rest.
     */
    private final boolean fullScreen;

    AdFormat(int id, boolean fullScreen) {
        this.id = id;
        this.fullScreen = fullScreen;
    }

    public int getId() {
        return id;
    }

    public boolean isFullScreenFormat() {
        return fullScreen;
    }

    /** The format with this id, or null. */
    public static AdFormat valueFrom(int id) {
        // A linear scan over the six formats; an id outside 1 to 6 yields null.
        for (AdFormat format : values()) {
            if (format.id == id) {
                return format;
            }
        }
        return null;
    }
}
