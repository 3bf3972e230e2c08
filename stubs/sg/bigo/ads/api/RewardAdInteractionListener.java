// Stand-in for the Bigo Ads SDK's rewarded ad listener (an ad service, not rebuilt).
package sg.bigo.ads.api;

public interface RewardAdInteractionListener extends AdInteractionListener {
    void onAdRewarded();
}
