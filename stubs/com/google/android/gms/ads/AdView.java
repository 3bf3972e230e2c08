// Stand-in for the Google Mobile Ads class AdView (the ad service is not rebuilt): a banner. A banner whose request
// names a mediation adapter is served by that adapter's network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.AdWebView;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.Mediation;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private ResponseInfo responseInfo;
    /** The mediation adapter's banner, which holds the network's own banner. */
    private MediationBannerAd mediationAd;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** Posts the load to the main looper: serves the request's creative, or fails with "No fill.". */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String creative = request == null ? null : request.getCreative();
            Adapter adapter = Mediation.adapterFor(request);
            if (adapter != null && creative != null) {
                adapter.loadBannerAd(Mediation.configuration(getContext(), request), mediated(request));
                return;
            }
            if (creative == null) {
                AdListener l = adListener;
                if (l != null) {
                    l.onAdFailedToLoad(LoadAdError.noFill());
                }
                return;
            }
            showCreative(new AdWebView(getContext(), creative));
            responseInfo = ResponseInfo.served(adUnitId);
            AdListener l = adListener;
            if (l != null) {
                l.onAdLoaded();
            }
            l = adListener;
            if (l != null) {
                l.onAdImpression();
            }
        });
    }

    private MediationAdLoadCallback<MediationBannerAd> mediated(AdRequest request) {
        return new MediationAdLoadCallback<MediationBannerAd>() {
            @Override
            public MediationAdCallback onSuccess(MediationBannerAd ad) {
                mediationAd = ad;
                responseInfo = ResponseInfo.mediated(request.getMediationAdapter(), request.getServerParameters());
                showCreative(ad.getView());
                AdListener l = adListener;
                if (l != null) {
                    l.onAdLoaded();
                }
                return new MediationAdCallback() {
                    @Override
                    public void onAdOpened() {
                        AdListener l = adListener;
                        if (l != null) l.onAdOpened();
                    }

                    @Override
                    public void reportAdImpression() {
                        AdListener l = adListener;
                        if (l != null) l.onAdImpression();
                    }

                    @Override
                    public void onAdClosed() {
                        AdListener l = adListener;
                        if (l != null) l.onAdClosed();
                    }

                    @Override
                    public void onUserEarnedReward() {
                    }
                };
            }

            @Override
            public void onFailure(AdError error) {
                AdListener l = adListener;
                if (l != null) {
                    l.onAdFailedToLoad(new LoadAdError(error.getCode(), error.getMessage(), error.getDomain()));
                }
            }
        };
    }

    /** Puts the creative's WebView in the banner. */
    protected void showCreative(View creative) {
        removeAllViews();
        addView(creative);
    }

    /** Stand-in helper: what a user's tap on the banner reports. */
    public void performAdClick() {
        AdListener l = adListener;
        if (l != null) {
            l.onAdClicked();
        }
        l = adListener;
        if (l != null) {
            l.onAdOpened();
        }
    }
}
