// Stand-in for the Google Mobile Ads class AdLoader (the ad service is not rebuilt): loads one native ad, of the
// standard format or of the custom format asked for, serving the creative its request carries (the ad's assets as
// JSON); with no creative the load fails with "No fill.".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.internal.NativeAdImpl;
import com.google.android.gms.ads.internal.NativeAssets;
import com.google.android.gms.ads.internal.NativeCustomFormatAdImpl;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final String customFormatId;
    private final NativeCustomFormatAd.OnCustomFormatAdLoadedListener customListener;
    private final AdListener adListener;
    private final Object mediationAdapter;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeListener = builder.nativeListener;
        this.customFormatId = builder.customFormatId;
        this.customListener = builder.customListener;
        this.adListener = builder.adListener;
        this.mediationAdapter = builder.mediationAdapter;
    }

    /** Posts the load to the main looper; the ad goes to the custom-format listener when one was given. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String creative = request == null ? null : request.getCreative();
            if (creative == null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(LoadAdError.noFill());
                }
                return;
            }
            NativeAssets assets = new NativeAssets(adUnitId, creative, mediationAdapter);
            if (customListener != null) {
                customListener.onCustomFormatAdLoaded(new NativeCustomFormatAdImpl(customFormatId, assets));
            } else if (nativeListener != null) {
                nativeListener.onNativeAdLoaded(new NativeAdImpl(assets));
            }
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private String customFormatId;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener customListener;
        private AdListener adListener;
        private Object mediationAdapter;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder forCustomFormatAd(String customFormatId, NativeCustomFormatAd.OnCustomFormatAdLoadedListener listener,
                NativeCustomFormatAd.OnCustomClickListener clickListener) {
            this.customFormatId = customFormatId;
            this.customListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /** Stand-in only: the ad is served through this network's mediation adapter, which holds the network's ad. */
        public Builder withMediationAdapter(Object adapter) {
            this.mediationAdapter = adapter;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
