// Stand-in for a Google Mobile Ads mediation adapter (the ad service is not rebuilt): another network's adapter
// that serves a fullscreen ad request in its own screen, or a banner request with its own view.
package com.google.android.gms.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.internal.FullScreenAd;

public interface MediationAdapter {
    /** Loads the network's ad serving the creative for the Google ad. */
    void loadAd(Context context, FullScreenAd ad, String creative);

    /** The credentials the network's adapter was given for the ad. */
    Bundle getCredentials();

    /** Shows the loaded ad over the activity; the Google ad is told when it was watched and when it closed. */
    void showAd(Activity activity, FullScreenAd ad);

    /** Loads and shows the network's banner serving the creative; null when the network serves no banners. */
    default View loadBannerAd(Context context, String creative) {
        return null;
    }
}
