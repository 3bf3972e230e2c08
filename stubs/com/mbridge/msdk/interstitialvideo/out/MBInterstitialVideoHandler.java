// Stand-in for the Mintegral SDK class MBInterstitialVideoHandler (an ad service, not rebuilt): an interstitial video
// that plays in MBRewardVideoActivity, as MBFullscreenHandler serves it.
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.out.MBFullscreenHandler;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Each load serves only the markup handed to setCreative, on the main looper, unlike Mintegral,
 * which fetches the ad from its servers.
 */
public class MBInterstitialVideoHandler extends MBFullscreenHandler {
    private InterstitialVideoListener interstitialVideoListener;

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.interstitialVideoListener = listener;
    }

    public void load() {
        loadCreative();
    }

    public void show() {
        showCreative();
    }

    @Override
    protected void onLoaded() {
        InterstitialVideoListener l = interstitialVideoListener;
        if (l != null) l.onLoadSuccess(ids);
        l = interstitialVideoListener;
        if (l != null) l.onVideoLoadSuccess(ids);
    }

    @Override
    protected void onLoadFailed(String message) {
        InterstitialVideoListener l = interstitialVideoListener;
        if (l != null) l.onVideoLoadFail(ids, message);
    }

    @Override
    protected void onShowFailed(String message) {
        InterstitialVideoListener l = interstitialVideoListener;
        if (l != null) l.onShowFail(ids, message);
    }

    @Override
    public void onShown() {
        InterstitialVideoListener l = interstitialVideoListener;
        if (l != null) l.onAdShow(ids);
    }

    @Override
    public void onClicked() {
        InterstitialVideoListener l = interstitialVideoListener;
        if (l != null) l.onVideoAdClicked(ids);
    }

    @Override
    public void onClosed(boolean watched) {
        InterstitialVideoListener l = interstitialVideoListener;
        if (l != null && watched) l.onVideoComplete(ids);
        l = interstitialVideoListener;
        if (l != null) l.onAdClose(ids, new RewardInfo(watched, "", "0"));
    }
}
