// Stand-in for the Google Mobile Ads class MobileAds (the ad service is not rebuilt).
package com.google.android.gms.ads;

public class MobileAds {
    private MobileAds() {
    }

    public static String getVersionString() {
        return "23.6.0";
    }
}
