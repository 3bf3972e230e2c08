// Stand-in for the Bigo Ads SDK's interstitial ad (an ad service, not rebuilt): shown in AdActivity.
package sg.bigo.ads.api;

import android.content.Context;

public class InterstitialAd extends Ad {
    private final Context context;
    private boolean watched;

    /** The stand-in's own: an interstitial that serves the given creative. */
    public InterstitialAd(Context context, String creative) {
        super(context, creative);
        this.context = context;
    }

    /** Opens AdActivity with this ad. */
    public void show() {
        AdActivity.open(context, this);
        AdInteractionListener listener = getInteractionListener();
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    void onWatched() {
        watched = true;
    }

    /** Called by AdActivity when it closes; a rewarded ad pays its reward first, when it was watched. */
    void onClosed() {
        if (watched) {
            onWatchedAndClosed();
        }
        AdInteractionListener listener = getInteractionListener();
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    void onWatchedAndClosed() {
    }
}
