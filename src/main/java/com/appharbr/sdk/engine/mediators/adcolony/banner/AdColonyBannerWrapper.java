package com.appharbr.sdk.engine.mediators.adcolony.banner;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyAdView;

/**
 * The publisher's handle on an AdColony banner that the SDK watches: the view the game shows its
 * banners in, and the banner AdColony filled, which the SDK puts here.
 */
public class AdColonyBannerWrapper {
    @Nullable
    private final ViewGroup container;
    @Nullable
    private AdColonyAdView adColonyAdView;

    public AdColonyBannerWrapper(@Nullable ViewGroup container) {
        this.container = container;
    }

    @Nullable
    public ViewGroup getContainer() {
        return container;
    }

    @Nullable
    public AdColonyAdView getAdColonyAdView() {
        return adColonyAdView;
    }

    public void setAdColonyAdView(@Nullable AdColonyAdView adColonyAdView) {
        this.adColonyAdView = adColonyAdView;
    }
}
