// Stand-in for the Chartboost class Banner (the ad service is not rebuilt): a banner view that serves the creative
// handed to it through the stand-in's own setter setCreative, shown in its WebView.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.chartboost.sdk.callbacks.AdCallback;
import com.chartboost.sdk.view.CBWebView;

public class Banner extends FrameLayout implements Ad {
    private final String location;
    private final AdCallback callback;
    private String creative;
    private AdTemplate template;

    public Banner(Context context, String location, AdCallback callback) {
        super(context);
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
        boolean loaded = template != null;
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(this, loaded));
    }

    @Override
    public boolean isCached() {
        return template != null;
    }

    /** Shows the cached creative in the banner. */
    @Override
    public void show() {
        if (template == null) return;
        removeAllViews();
        addView(new CBWebView(getContext(), template.page()));
        callback.onAdShown(this);
        callback.onImpressionRecorded(this);
    }
}
