// Stand-in for the Google Mobile Ads class CustomEventAdapter (the ad service is not rebuilt): the adapter through
// which AdMob serves an ad of another network. It holds that network's ad; a network's adapter shows it.
package com.google.android.gms.ads.mediation.customevent;

import android.app.Activity;
import android.view.View;

public abstract class CustomEventAdapter {
    /** What the adapter reports of a fullscreen ad it shows. */
    public interface Callback {
        void onAdOpened();

        void onUserEarnedReward();

        void onAdClosed();
    }

    /** The network banner's view, which the AdView shows. */
    public View getBannerView() {
        return null;
    }

    /** Shows the network's fullscreen ad. */
    public void showAd(Activity activity, Callback callback) {
    }
}
