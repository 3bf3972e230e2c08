// Stand-in for AppLovin MAX's banner view (the ad service is not rebuilt): it loads the creative handed to the
// stand-in through the AppLovin network's adapter and renders it in a WebView of its own.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.impl.adview.AppLovinWebView;
import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapters.AmazonAdMarketplaceMediationAdapter;
import com.applovin.sdk.AppLovinAd;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdViewImpl impl = new MaxAdViewImpl();
    private String creative;
    private final java.util.Map<String, Object> localExtraParameters = new java.util.HashMap<>();

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        impl.setListener(listener);
    }

    /** An extra the app hands MAX's adapters: "amazon_ad_response" is Amazon APS's bid, which MAX's Amazon adapter serves. */
    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    /** Stand-in only: the creative markup the next loaded banner serves; null loads no fill. */
    public void setCreative(String creative) {
        this.creative = creative;
    }

    /** Posts the load to the main looper: no creative fails with "No fill", else the banner shows the creative. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdViewAdListener listener = impl.getListener();
            if (creative == null) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(204, "No fill"));
                }
                return;
            }
            AppLovinAd ad = impl.getAdapter().loadAd("BANNER", adUnitId, creative);
            MaxAd loaded = localExtraParameters.get("amazon_ad_response") != null
                    ? new MaxAd(adUnitId, "BANNER", "APS", new AmazonAdMarketplaceMediationAdapter(), ad)
                    : new MaxAd(adUnitId, "BANNER", impl.getAdapter(), ad);
            impl.setLoadedAd(loaded);
            removeAllViews();
            addView(new AppLovinWebView(getContext(), ad.getHtml()));
            if (listener != null) {
                listener.onAdLoaded(loaded);
            }
        });
    }
}
