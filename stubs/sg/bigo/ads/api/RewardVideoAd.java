// Stand-in for the Bigo Ads SDK's rewarded video ad (an ad service, not rebuilt): its listener hears the reward
// only when the ad was watched and closed.
package sg.bigo.ads.api;

import android.content.Context;

public class RewardVideoAd extends InterstitialAd {
    /** The stand-in's own: a rewarded ad that serves the given creative. */
    public RewardVideoAd(Context context, String creative) {
        super(context, creative);
    }

    @Override
    void onWatchedAndClosed() {
        if (getInteractionListener() instanceof RewardAdInteractionListener) {
            ((RewardAdInteractionListener) getInteractionListener()).onAdRewarded();
        }
    }
}
