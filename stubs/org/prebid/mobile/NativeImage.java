// Stand-in for the Prebid SDK's native image asset (the ad service is not rebuilt): its URL.
package org.prebid.mobile;

public class NativeImage {
    private final String url;

    public NativeImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
