// Stand-in for the Yandex Mobile Ads SDK's entry point (an ad service, not rebuilt): its version.
package com.yandex.mobile.ads.common;

public class MobileAds {
    public static String getLibraryVersion() {
        return "7.4.0";
    }
}
