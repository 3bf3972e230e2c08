/*
 * Pangle support requires the TTAdConstant class on the classpath and an adType of 5, 15 or 50.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.NotNull;

public final class PangleSupport {
    @NotNull
    public static final PangleSupport instance = new PangleSupport();

    public final boolean isSupportedAdType(int adType) {
        return (ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.TTAdConstant") && ((adType == 5) || (adType == 15) || (adType == 50)));
    }

}
