// Stand-in for the Yandex Mobile Ads SDK's banner view (an ad service, not rebuilt): it loads the request's
// creative on the main looper, keeps the ad server's answer and shows the creative in a WebView.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.base.AdResponse;
import com.yandex.mobile.ads.base.AdWebView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public class BannerAdView extends FrameLayout {
    private String adUnitId;
    private BannerAdEventListener listener;
    private AdResponse adResponse;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String creative = request == null ? null : request.getCreative();
            removeAllViews();
            if (creative == null) {
                adResponse = null;
                if (listener != null) listener.onAdFailedToLoad(new AdRequestError(AdRequestError.CODE_NO_FILL, "No fill"));
                return;
            }
            adResponse = new AdResponse(creative);
            addView(new AdWebView(getContext(), creative));
            if (listener != null) listener.onAdLoaded();
            if (listener != null) listener.onImpression(new ImpressionData("{\"adUnitId\":\"" + adUnitId + "\"}"));
        });
    }

    /** Stand-in helper: what a user's tap on the banner reports. */
    public void performAdClick() {
        if (listener != null) {
            listener.onAdClicked();
            listener.onLeftApplication();
        }
    }

    public void destroy() {
        removeAllViews();
        adResponse = null;
        listener = null;
    }
}
