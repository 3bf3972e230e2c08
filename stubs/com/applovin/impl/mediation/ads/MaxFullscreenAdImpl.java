// Stand-in for AppLovin MAX's fullscreen ad implementation behind MaxInterstitialAd and MaxRewardedAd (the ad
// service is not rebuilt): it loads the creative handed to the stand-in through the AppLovin network's adapter,
// shows it in AppLovin's screen and tells the publisher's listener what a real ad would (a reward only when the ad
// was watched and closed).
package com.applovin.impl.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapters.AppLovinMediationAdapter;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class MaxFullscreenAdImpl implements AppLovinAdDisplayListener {
    /** Where the ad is in its life; a loaded ad shows once. */
    public enum State { IDLE, LOADING, READY, SHOWING }

    private final String adUnitId;
    private final String format;
    private final Activity activity;
    private final AppLovinMediationAdapter adapter = new AppLovinMediationAdapter();
    private final MaxInterstitialAdapterListener adapterListener = this::onNetworkAdHidden;
    private State state = State.IDLE;
    private MaxAdListener listener;
    private String creative;
    private MaxAd loadedAd;
    private AppLovinAd networkAd;

    public MaxFullscreenAdImpl(String adUnitId, String format, Activity activity) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.activity = activity;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setCreative(String creative) {
        this.creative = creative;
    }

    public boolean isReady() {
        return state == State.READY;
    }

    /** Posts the load to the main looper: no creative fails with "No fill", else the network's ad is loaded. */
    public void loadAd() {
        state = State.LOADING;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (creative == null) {
                state = State.IDLE;
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(204, "No fill"));
                }
                return;
            }
            networkAd = adapter.loadAd(format, adUnitId, creative);
            loadedAd = new MaxAd(adUnitId, format, adapter, networkAd);
            state = State.READY;
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    /** Opens AppLovin's screen with the loaded ad; an ad that is not ready fails to display. */
    public void showAd() {
        if (state != State.READY) {
            if (listener != null) {
                listener.onAdDisplayFailed(loadedAd, new MaxError(-24, "Ad is not ready"));
            }
            return;
        }
        state = State.SHOWING;
        AppLovinFullscreenActivity.show(activity, networkAd, this);
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        if (listener != null) {
            listener.onAdDisplayed(loadedAd);
        }
    }

    @Override
    public void adHidden(AppLovinAd ad, boolean watchedToEnd) {
        state = State.IDLE;
        if (watchedToEnd && listener instanceof MaxRewardedAdListener) {
            ((MaxRewardedAdListener) listener).onUserRewarded(loadedAd, new MaxReward("coins", 10));
        }
        if (listener != null) {
            listener.onAdHidden(loadedAd);
        }
    }

    /** The network's adapter says its ad was hidden: a showing screen closes. */
    private void onNetworkAdHidden() {
        if (state == State.SHOWING) {
            AppLovinFullscreenActivity.hide(networkAd);
        }
    }
}
