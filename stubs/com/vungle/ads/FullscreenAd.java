// Stand-in for the Vungle SDK's fullscreen ads (the ad service is not rebuilt): play() shows the ad in
// VungleActivity, which tells the listener when the ad starts and ends; a rewarded ad rewards only an ad watched and
// closed.
package com.vungle.ads;

import android.content.Context;
import android.content.Intent;

import com.vungle.ads.internal.ui.VungleActivity;

public abstract class FullscreenAd extends BaseAd {
    private BaseFullscreenAdListener adListener;

    protected FullscreenAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(BaseFullscreenAdListener adListener) {
        this.adListener = adListener;
    }

    public void play(Context context) {
        VungleActivity.show(this);
        context.startActivity(new Intent(context, VungleActivity.class));
    }

    /** The markup VungleActivity renders. */
    public String getMarkup() {
        return getPayload() == null ? null : getPayload().getMarkup();
    }

    public void onStarted() {
        if (adListener != null) adListener.onAdStart(this);
    }

    public void onClosed(boolean watched) {
        if (watched && isRewarded() && adListener != null) adListener.onAdRewarded(this);
        if (adListener != null) adListener.onAdEnd(this);
    }

    protected boolean isRewarded() {
        return false;
    }
}
