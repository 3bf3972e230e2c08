// Stand-in for the Prebid Mobile SDK class InterstitialVideo (an ad service, not rebuilt): the dialog of a video
// (VAST) interstitial or rewarded ad.
package org.prebid.mobile.rendering.views.interstitial;

import android.content.Context;

import org.prebid.mobile.rendering.interstitial.AdBaseDialog;

public class InterstitialVideo extends AdBaseDialog {
    public InterstitialVideo(Context context, String vast) {
        super(context, vast);
    }
}
