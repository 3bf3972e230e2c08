// Stand-in for the Prebid Mobile SDK class AdInterstitialDialog (an ad service, not rebuilt): the dialog of an
// HTML (MRAID) interstitial.
package org.prebid.mobile.rendering.interstitial;

import android.content.Context;

public class AdInterstitialDialog extends AdBaseDialog {
    public AdInterstitialDialog(Context context, String markup) {
        super(context, markup);
    }
}
