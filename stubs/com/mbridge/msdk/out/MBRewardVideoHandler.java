// Stand-in for the Mintegral SDK class MBRewardVideoHandler (an ad service, not rebuilt): a closed ad's RewardInfo
// says it earned its reward only when the user watched it.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler extends MBFullscreenHandler {
    private RewardVideoListener rewardVideoListener;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.rewardVideoListener = listener;
    }

    public void load() {
        loadCreative();
    }

    public void show() {
        showCreative();
    }

    @Override
    protected void onLoaded() {
        RewardVideoListener l = rewardVideoListener;
        if (l != null) l.onLoadSuccess(ids);
        l = rewardVideoListener;
        if (l != null) l.onVideoLoadSuccess(ids);
    }

    @Override
    protected void onLoadFailed(String message) {
        RewardVideoListener l = rewardVideoListener;
        if (l != null) l.onVideoLoadFail(ids, message);
    }

    @Override
    protected void onShowFailed(String message) {
        RewardVideoListener l = rewardVideoListener;
        if (l != null) l.onShowFail(ids, message);
    }

    @Override
    public void onShown() {
        RewardVideoListener l = rewardVideoListener;
        if (l != null) l.onAdShow(ids);
    }

    @Override
    public void onClicked() {
        RewardVideoListener l = rewardVideoListener;
        if (l != null) l.onVideoAdClicked(ids);
    }

    @Override
    public void onClosed(boolean watched) {
        RewardVideoListener l = rewardVideoListener;
        if (l != null && watched) l.onVideoComplete(ids);
        l = rewardVideoListener;
        // This stub always pays a fixed 10 "coins" for a watched ad and "0" otherwise, whereas the
        // real SDK's RewardInfo carries the reward name and amount set up for the unit.
        if (l != null) l.onAdClose(ids, new RewardInfo(watched, "coins", watched ? "10" : "0"));
    }
}
