// Stand-in for the Pangle SDK's banner load listener (an ad service, not rebuilt).
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdLoadListener {
    void onAdLoaded(PAGBannerAd bannerAd);

    void onError(int code, String message);
}
