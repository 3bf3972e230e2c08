// Stand-in for the Pangle SDK's constants class (an ad service, not rebuilt): the class the SDK finds it by, with the
// image modes of its video creatives.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int IMAGE_MODE_VIDEO = 5;
    public static final int IMAGE_MODE_VIDEO_VERTICAL = 15;
    public static final int IMAGE_MODE_LARGE_IMG = 3;
}
