// Stand-in for the Prebid Mobile SDK's adapters for Google Mobile Ads mediation (an ad service, not rebuilt): the
// shared part of the interstitial and rewarded adapters. Prebid renders the winning bid's creative in its own
// dialog over the game: a VAST creative in an InterstitialVideo, an HTML (MRAID) one in an AdInterstitialDialog.
// The user closing the dialog watched the ad.
package org.prebid.mobile.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;

import org.prebid.mobile.rendering.interstitial.AdBaseDialog;
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog;
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo;

public abstract class PrebidFullscreenAdapter implements MediationAdapter {
    private final String configId;
    private String creative;
    private AdBaseDialog dialog;

    protected PrebidFullscreenAdapter(String configId) {
        this.configId = configId;
    }

    @Override
    public void loadAd(Context context, FullScreenAd ad, String creative) {
        this.creative = creative;
    }

    @Override
    public Bundle getCredentials() {
        Bundle credentials = new Bundle();
        credentials.putString("config_id", configId);
        return credentials;
    }

    @Override
    public void showAd(Activity activity, FullScreenAd ad) {
        dialog = creative.startsWith("<?xml") ? new InterstitialVideo(activity, creative) : new AdInterstitialDialog(activity, creative);
        dialog.setOnDismissListener(d -> {
            ad.onWatchedToEnd();
            ad.onDismissed();
        });
        dialog.show();
        ad.onShown();
    }
}
