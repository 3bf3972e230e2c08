// Stand-in for the Bigo Ads SDK's ad listener (an ad service, not rebuilt).
package sg.bigo.ads.api;

public interface AdInteractionListener {
    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
