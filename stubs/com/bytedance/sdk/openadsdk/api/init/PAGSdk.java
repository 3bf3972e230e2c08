// Stand-in for the Pangle SDK's entry class (an ad service, not rebuilt): the class the SDK finds it by, with its
// version.
package com.bytedance.sdk.openadsdk.api.init;

public final class PAGSdk {
    public static String getSDKVersion() {
        return "6.4.0.6";
    }
}
