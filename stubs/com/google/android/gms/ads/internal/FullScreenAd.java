// Stand-in for the shared part of the Google Mobile Ads fullscreen ad classes
// (InterstitialAd, RewardedAd, RewardedInterstitialAd); the ad service is not rebuilt.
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
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;

public abstract class FullScreenAd {
    /** The ad whose show() started AdActivity and that AdActivity has not taken yet. */
    private static FullScreenAd showing;

    private final String adUnitId;
    private ResponseInfo responseInfo;
    private MediationAdapter mediationAdapter;
    private final AdWebView adWebView;
    /** For a GAM ad, the response GAM served, as its SDK keeps it: JSON text. */
    private String adResponse;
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
            if (creative == null) {
                if (callback != null) {
                    callback.onAdFailedToLoad(LoadAdError.noFill());
                }
                return;
            }
            T ad = factory.create(context, adUnitId, creative);
            if (request instanceof AdManagerAdRequest) {
                ((FullScreenAd) ad).adResponse = ((AdManagerAdRequest) request).toResponseJson();
            }
            if (request.getVideoVolume() != null) {
                ((FullScreenAd) ad).video = new VideoSurface(request.getVideoVolume());
            }
            MediationAdapter adapter = request.getMediationAdapter();
            if (adapter != null) {
                adapter.loadAd(context, ad, creative);
                ((FullScreenAd) ad).mediationAdapter = adapter;
                ((FullScreenAd) ad).responseInfo = ResponseInfo.served(adUnitId, adapter.getClass().getName(), adapter.getCredentials());
            }
            if (callback != null) {
                callback.onAdLoaded(ad);
            }
        });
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
    /** The ad's video, when it has one: the player's surface listener, which holds its audio track. */
    VideoSurface video;

    public VideoSurface getVideo() {
        return video;
    }

    protected boolean isShown() {
        return shown;
    }

    /** Opens AdActivity with this ad, which reports it shown; a second show fails. */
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
        if (mediationAdapter != null) {
            // The network's screen tells the ad when it shows.
            mediationAdapter.showAd(activity, this);
            return;
        }
        showing = this;
        activity.startActivity(new Intent(activity, AdActivity.class));
    }

    /** The ad's screen shows (AdActivity, or the network's own): the ad was shown and made an impression. */
    public void onShown() {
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

    /** Called by AdActivity.onDestroy, or by the mediation adapter whose screen closed; a reward is paid only for an ad watched to its end. */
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
