// Stand-in for the Mintegral SDK class MBInterstitialHandler (an ad service, not rebuilt): an interstitial that
// plays in MBRewardVideoActivity, as MBFullscreenHandler serves it.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBInterstitialHandler extends MBFullscreenHandler {
    private InterstitialListener interstitialListener;

    public MBInterstitialHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.interstitialListener = listener;
    }

    public void preload() {
        loadCreative();
    }

    public void show() {
        showCreative();
    }

    @Override
    protected void onLoaded() {
        InterstitialListener l = interstitialListener;
        if (l != null) l.onInterstitialLoadSuccess(ids);
    }

    @Override
    protected void onLoadFailed(String message) {
        InterstitialListener l = interstitialListener;
        if (l != null) l.onInterstitialLoadFail(ids, message);
    }

    @Override
    protected void onShowFailed(String message) {
        InterstitialListener l = interstitialListener;
        if (l != null) l.onInterstitialShowFail(ids, message);
    }

    @Override
    public void onShown() {
        InterstitialListener l = interstitialListener;
        if (l != null) l.onInterstitialShowSuccess(ids);
    }

    @Override
    public void onClicked() {
        InterstitialListener l = interstitialListener;
        if (l != null) l.onInterstitialAdClick(ids);
    }

    @Override
    public void onClosed(boolean watched) {
        InterstitialListener l = interstitialListener;
        if (l != null) l.onInterstitialClosed(ids);
    }
}
