// Stand-in for the shared part of the Google Mobile Ads fullscreen ad classes
// (InterstitialAd, RewardedAd, RewardedInterstitialAd); the ad service is not rebuilt. An ad whose request names a
// mediation adapter is loaded and shown by that adapter's network.
package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.Mediation;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationRewardedAd;

public abstract class FullScreenAd {
    /** The ad whose show() started AdActivity and that AdActivity has not taken yet. */
    private static FullScreenAd showing;

    private final String adUnitId;
    private ResponseInfo responseInfo;
    /** The mediation adapter's ad, which holds the network's own ad. */
    private Object mediationAd;
    private final AdWebView adWebView;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected FullScreenAd(Context context, String adUnitId, String creative) {
        this.adUnitId = adUnitId;
        this.responseInfo = ResponseInfo.served(adUnitId);
        this.adWebView = new AdWebView(context, creative);
    }

    public interface Factory<T> {
        T create(Context context, String adUnitId, String creative);
    }

    /** Posts the load to the main looper: no creative fails with "No fill.", else the ad is built. */
    protected static <T extends FullScreenAd> void load(final Context context, final String adUnitId,
            final AdRequest request, final AdLoadCallback<T> callback, final Factory<T> factory) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String creative = request == null ? null : request.getCreative();
            Adapter adapter = Mediation.adapterFor(request);
            if (adapter != null && creative != null) {
                T ad = factory.create(context, adUnitId, creative);
                ((FullScreenAd) ad).loadThrough(adapter, context, request, callback);
                return;
            }
            if (creative == null) {
                if (callback != null) {
                    callback.onAdFailedToLoad(LoadAdError.noFill());
                }
                return;
            }
            T ad = factory.create(context, adUnitId, creative);
            if (callback != null) {
                callback.onAdLoaded(ad);
            }
        });
    }

    /** Loads the ad through the mediation adapter; its network reports what the ad does. */
    private <T extends FullScreenAd> void loadThrough(Adapter adapter, Context context, AdRequest request, AdLoadCallback<T> callback) {
        if (paysReward()) {
            adapter.loadRewardedAd(Mediation.configuration(context, request), mediated(request, callback));
        } else {
            adapter.loadInterstitialAd(Mediation.configuration(context, request), mediated(request, callback));
        }
    }

    @SuppressWarnings("unchecked")
    private <A, T extends FullScreenAd> MediationAdLoadCallback<A> mediated(AdRequest request, AdLoadCallback<T> callback) {
        return new MediationAdLoadCallback<A>() {
            @Override
            public MediationAdCallback onSuccess(A ad) {
                mediationAd = ad;
                responseInfo = ResponseInfo.mediated(request.getMediationAdapter(), request.getServerParameters());
                if (callback != null) {
                    callback.onAdLoaded((T) FullScreenAd.this);
                }
                return new MediationAdCallback() {
                    @Override
                    public void onAdOpened() {
                        FullScreenContentCallback cb = fullScreenContentCallback;
                        if (cb != null) cb.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void reportAdImpression() {
                        FullScreenContentCallback cb = fullScreenContentCallback;
                        if (cb != null) cb.onAdImpression();
                    }

                    @Override
                    public void onAdClosed() {
                        onDismissed();
                    }

                    @Override
                    public void onUserEarnedReward() {
                        onWatchedToEnd();
                    }
                };
            }

            @Override
            public void onFailure(AdError error) {
                if (callback != null) {
                    callback.onAdFailedToLoad(new LoadAdError(error.getCode(), error.getMessage(), error.getDomain()));
                }
            }
        };
    }

    /** Rewarded formats are loaded through the adapter's rewarded ads. */
    protected boolean paysReward() {
        return false;
    }

    /** Takes (and clears) the ad AdActivity should show. */
    public static FullScreenAd takeShowing() {
        FullScreenAd ad = showing;
        showing = null;
        return ad;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public AdWebView getAdWebView() {
        return adWebView;
    }

    private boolean watched;

    protected boolean isShown() {
        return shown;
    }

    /** Opens AdActivity with this ad; a second show fails. */
    protected void showIn(Activity activity) {
        if (shown) {
            FullScreenContentCallback cb = fullScreenContentCallback;
            if (cb != null) {
                cb.onAdFailedToShowFullScreenContent(
                        new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            }
            return;
        }
        shown = true;
        if (mediationAd instanceof MediationInterstitialAd) {
            ((MediationInterstitialAd) mediationAd).showAd(activity);
            return;
        } else if (mediationAd instanceof MediationRewardedAd) {
            ((MediationRewardedAd) mediationAd).showAd(activity);
            return;
        }
        showing = this;
        activity.startActivity(new Intent(activity, AdActivity.class));
        FullScreenContentCallback cb = fullScreenContentCallback;
        if (cb != null) {
            cb.onAdShowedFullScreenContent();
        }
        cb = fullScreenContentCallback;
        if (cb != null) {
            cb.onAdImpression();
        }
    }

    /** Rewarded formats give the reward here; called just before the dismissal is reported. */
    protected void onBeforeDismissed() {
    }

    public void onWatchedToEnd() {
        watched = true;
    }

    /** Called by AdActivity.onDestroy; a reward is paid only for an ad watched to its end. */
    public void onDismissed() {
        if (watched) {
            onBeforeDismissed();
        }
        FullScreenContentCallback cb = fullScreenContentCallback;
        if (cb != null) {
            cb.onAdDismissedFullScreenContent();
        }
    }
}
