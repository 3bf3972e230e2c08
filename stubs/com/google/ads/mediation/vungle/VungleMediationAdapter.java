// Stand-in for Vungle's adapter for Google Mobile Ads mediation (an ad service, not rebuilt): it loads the Vungle
// ad that serves a Google ad request (a video ad when the start or a test gives it a video's URL) and shows it through
// Vungle's own calls, telling the Google ad when it showed, when it was watched and when it closed.
package com.google.ads.mediation.vungle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BaseAd;
import com.vungle.ads.BaseFullscreenAdListener;
import com.vungle.ads.FullscreenAd;
import com.vungle.ads.InterstitialAd;

public class VungleMediationAdapter implements MediationAdapter {
    private final String videoUrl;
    private BaseAd ad;

    public VungleMediationAdapter() {
        this(null);
    }

    /** Stand-in only: the ads it loads play this video. */
    public VungleMediationAdapter(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public void loadAd(Context context, FullScreenAd googleAd, String creative) {
        ad = googleAd instanceof RewardedAd ? new com.vungle.ads.RewardedAd(context, "vungle-placement")
                : new InterstitialAd(context, "vungle-placement");
        ad.setCreative(creative, videoUrl);
    }

    @Override
    public View loadBannerAd(Context context, String creative) {
        BannerAd banner = new BannerAd(context, "vungle-banner-placement");
        banner.setCreative(creative, videoUrl);
        ad = banner;
        return banner.getBannerView();
    }

    @Override
    public Bundle getCredentials() {
        Bundle credentials = new Bundle();
        credentials.putString("placementID", ad == null ? null : ad.getPlacementId());
        return credentials;
    }

    @Override
    public void showAd(Activity activity, FullScreenAd googleAd) {
        FullscreenAd fullscreenAd = (FullscreenAd) ad;
        fullscreenAd.setAdListener(new BaseFullscreenAdListener() {
            @Override
            public void onAdStart(BaseAd ad) {
                googleAd.onShown();
            }

            @Override
            public void onAdEnd(BaseAd ad) {
                googleAd.onDismissed();
            }

            @Override
            public void onAdRewarded(BaseAd ad) {
                googleAd.onWatchedToEnd();
            }
        });
        fullscreenAd.play(activity);
    }
}
