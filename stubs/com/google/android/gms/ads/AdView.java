// Stand-in for the Google Mobile Ads class AdView (the ad service is not rebuilt): a banner. A request that names a
// mediation adapter is served by the adapter's network, in the network's own banner view.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.AdWebView;
import com.google.android.gms.ads.mediation.MediationAdapter;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private ResponseInfo responseInfo;
    private MediationAdapter mediationAdapter;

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

    /** Posts the load to the main looper: serves the request's creative (through its mediation adapter, if any), or fails with "No fill.". */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String creative = request == null ? null : request.getCreative();
            if (creative == null) {
                AdListener l = adListener;
                if (l != null) {
                    l.onAdFailedToLoad(LoadAdError.noFill());
                }
                return;
            }
            MediationAdapter adapter = request.getMediationAdapter();
            View banner = adapter == null ? new AdWebView(getContext(), creative) : adapter.loadBannerAd(getContext(), creative);
            if (banner == null) {
                AdListener l = adListener;
                if (l != null) {
                    l.onAdFailedToLoad(LoadAdError.noFill());
                }
                return;
            }
            mediationAdapter = adapter;
            showCreative(banner);
            responseInfo = adapter == null ? ResponseInfo.served(adUnitId)
                    : ResponseInfo.served(adUnitId, adapter.getClass().getName(), adapter.getCredentials());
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
