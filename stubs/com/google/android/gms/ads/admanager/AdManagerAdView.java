// Stand-in for the Google Mobile Ads class AdManagerAdView (the ad service is not rebuilt): a GAM banner, whose
// creative sits in a frame of its own inside the banner.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdManagerAdView extends AdView {
    private final FrameLayout adFrame;
    /** The response GAM served, as its SDK keeps it: JSON text. */
    private String adResponse;

    public AdManagerAdView(Context context) {
        super(context);
        adFrame = new FrameLayout(context);
        addView(adFrame);
    }

    @Override
    public void loadAd(AdRequest request) {
        if (request instanceof AdManagerAdRequest) {
            adResponse = ((AdManagerAdRequest) request).toResponseJson();
        }
        super.loadAd(request);
    }

    @Override
    protected void showCreative(View creative) {
        adFrame.removeAllViews();
        adFrame.addView(creative);
    }
}
