// Stand-in for the shared part of Chartboost's Interstitial and Rewarded ads (the ad service is not rebuilt): it serves
// the creative handed to it through the stand-in's own setter setCreative and shows it in CBImpressionActivity.
package com.chartboost.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.AdCallback;
import com.chartboost.sdk.view.CBImpressionActivity;

public abstract class FullscreenAd implements Ad {
    private final String location;
    private final AdCallback callback;
    private String creative;
    private AdTemplate template;
    private boolean shown;
    /** The screen the ad shows in, once it shows. */
    private Activity impressionActivity;

    protected FullscreenAd(String location, AdCallback callback) {
        this.location = location;
        this.callback = callback;
    }

    /** Stand-in only: the creative the next cache serves (see AdTemplate); null serves nothing. */
    public void setCreative(String creative) {
        this.creative = creative;
    }

    @Override
    public String getLocation() {
        return location;
    }

    /** Loads the ad; the callback is posted to the main looper. */
    @Override
    public void cache() {
        template = creative == null ? null : new AdTemplate(location, creative);
        shown = false;
        boolean loaded = template != null;
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(this, loaded));
    }

    @Override
    public boolean isCached() {
        return template != null && !shown;
    }

    /** Puts the ad in CBImpressionActivity, which the app's front activity starts. */
    @Override
    public void show() {
        if (!isCached()) return;
        shown = true;
        CBImpressionActivity.showing = this;
    }

    /** Called by CBImpressionActivity once it shows the ad. */
    public void onShown(Activity activity) {
        impressionActivity = activity;
        callback.onAdShown(this);
        callback.onImpressionRecorded(this);
    }

    public String getPage() {
        return template == null ? null : template.page();
    }

    /** Called by CBImpressionActivity as it closes. */
    public void onClosed(boolean watched) {
        impressionActivity = null;
        if (watched && this instanceof Rewarded) {
            callback.onRewardEarned(this, 10);
        }
        callback.onAdDismiss(this);
    }
}
