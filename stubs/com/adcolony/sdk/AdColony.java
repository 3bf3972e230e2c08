// Stand-in for the AdColony SDK's entry point (an ad service, not rebuilt): ad requests are filled on the main looper
// with the creative the game (or a test) set, or not filled when none is set.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColony {
    private static android.content.Context appContext;
    private static String creative;

    public static String getSDKVersion() {
        return "4.8.0";
    }

    private static int served;

    /** The ad server's JSON about a served ad, with the creative's id. */
    static String adInfo(String zoneId) {
        return "{\"info\":{\"zone_id\":\"" + zoneId + "\",\"metadata\":{\"raw_ad_creative_id\":\"adc-creative-" + (++served) + "\"}}}";
    }

    /** Starts AdColony for the app. */
    public static boolean configure(android.content.Context context, String appId) {
        appContext = context.getApplicationContext();
        return true;
    }

    static android.content.Context getContext() {
        return appContext;
    }
    private static AdColonyRewardListener rewardListener;

    /** Stand-in only: the creative markup the next requests are filled with; null: not filled. */
    public static void setCreative(String html) {
        creative = html;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        final String html = creative;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (html == null) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            } else {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, html, listener));
            }
        });
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        final String html = creative;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (html == null) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            } else {
                listener.onRequestFilled(new AdColonyAdView(zoneId, html, listener));
            }
        });
        return true;
    }
}
