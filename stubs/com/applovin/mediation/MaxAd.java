// Stand-in for AppLovin MAX's loaded ad (the ad service is not rebuilt): which network served it, from which
// waterfall, and the network adapter that holds the network's ad.
package com.applovin.mediation;

import android.os.Bundle;

import com.applovin.sdk.AppLovinAd;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.Collections;

public class MaxAd {
    public static final String VERSION = AppLovinSdk.VERSION;

    private final String adUnitId;
    private final String format;
    private final String networkName;
    private final String networkPlacement;
    private final String creativeId;
    private final Object adapter;
    private final MaxAdWaterfallInfo waterfall;
    private MaxNativeAd nativeAd;

    /** An ad that the AppLovin network's adapter loaded for the unit: the waterfall's one loaded response. */
    public MaxAd(String adUnitId, String format, Object adapter, AppLovinAd ad) {
        this(adUnitId, format, "AppLovin", adapter, ad);
    }

    /** Stand-in only: an ad that the named network's adapter served for the unit. */
    public MaxAd(String adUnitId, String format, String networkName, Object adapter, AppLovinAd ad) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.networkPlacement = ad.getZoneId();
        this.creativeId = String.valueOf(ad.getAdIdNumber());
        this.adapter = adapter;
        Bundle credentials = new Bundle();
        credentials.putString("zone_id", ad.getZoneId());
        this.waterfall = new MaxAdWaterfallInfo(Collections.singletonList(new MaxNetworkResponseInfo(
                new MaxMediatedNetworkInfo(networkName, adapter.getClass().getName()), credentials,
                MaxNetworkResponseInfo.AdLoadState.AD_LOADED)));
    }

    /** Stand-in only: a native ad that AppLovin's network served for the unit, with the assets of nativeAd. */
    public MaxAd(String adUnitId, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.format = "NATIVE";
        this.networkName = "AppLovin";
        this.networkPlacement = adUnitId;
        this.creativeId = null;
        this.adapter = null;
        this.waterfall = new MaxAdWaterfallInfo(Collections.emptyList());
        this.nativeAd = nativeAd;
    }

    /** The assets of a native ad; null for an ad of another format. */
    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    public String getDspName() {
        return null;
    }

    public String getDspId() {
        return null;
    }

    public String getPlacement() {
        return null;
    }

    public double getRevenue() {
        return 0;
    }

    public String getRevenuePrecision() {
        return "undefined";
    }

    public String getAdReviewCreativeId() {
        return creativeId;
    }

    /** A native ad takes the size of the view the game renders it in: none of its own. */
    public AppLovinSdkUtils.Size getSize() {
        return new AppLovinSdkUtils.Size(0, 0);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
