// Stand-in for the BidMachine SDK's interstitial ad (an ad service, not rebuilt): shown in MraidActivity.
package io.bidmachine.interstitial;

import android.app.Activity;
import android.content.Context;

import com.explorestack.iab.mraid.MraidActivity;

import io.bidmachine.BidMachineAd;
import io.bidmachine.CreativeFormat;

public class InterstitialAd extends BidMachineAd<InterstitialAd, Object, Object, Object, Object, InterstitialListener> {
    private InterstitialListener listener;

    /** The stand-in's own: an interstitial that serves the given creative. */
    public InterstitialAd(Context context, String creative) {
        super(context, creative, CreativeFormat.Banner);
    }

    public InterstitialAd setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Activity activity) {
        MraidActivity.open(activity, getWebView(), () -> {
            if (listener != null) {
                listener.onAdClosed(this, true);
            }
        });
        if (listener != null) {
            listener.onAdShown(this);
        }
    }
}
