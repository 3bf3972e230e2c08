// Stand-in for the Prebid Mobile SDK (an ad service, not rebuilt): an ad's size in dp.
package org.prebid.mobile;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
