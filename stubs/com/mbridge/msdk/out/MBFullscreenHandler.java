// Stand-in for what the Mintegral SDK's fullscreen ad handlers share (an ad service, not rebuilt): load() serves
// the creative handed to the stand-in's own setCreative on the main looper (none: the load fails), show() plays it
// in MBRewardVideoActivity; the ad counts as watched when the user closes it.
package com.mbridge.msdk.out;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

public abstract class MBFullscreenHandler {
    private final Context context;
    protected final MBridgeIds ids;
    private String creative;
    private String loaded;

    protected MBFullscreenHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    /** Stand-in only: the creative markup the next load serves, or null (no fill). */
    public void setCreative(String creative) {
        this.creative = creative;
    }

    protected void loadCreative() {
        String served = creative;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = served;
            if (served == null) onLoadFailed("No fill");
            else onLoaded();
        });
    }

    protected void showCreative() {
        if (loaded == null) {
            onShowFailed("Not ready");
            return;
        }
        MBRewardVideoActivity.show(loaded, this);
        loaded = null;
        context.startActivity(new Intent(context, MBRewardVideoActivity.class));
    }

    public boolean isReady() {
        return loaded != null;
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(String message);

    protected abstract void onShowFailed(String message);

    /** MBRewardVideoActivity is on screen with the ad. */
    public abstract void onShown();

    public abstract void onClicked();

    /** The user closed the ad, after watching it or not. */
    public abstract void onClosed(boolean watched);
}
