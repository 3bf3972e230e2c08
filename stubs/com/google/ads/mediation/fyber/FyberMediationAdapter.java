// Stand-in for DT Exchange's (Fyber's) adapter for Google Mobile Ads mediation (the ad service is not rebuilt): it
// loads the ad spot that serves a Google interstitial or rewarded ad for its spot id, shows it in DT Exchange's screen
// and tells the Google ad when it showed, was watched and closed.
package com.google.ads.mediation.fyber;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;

public class FyberMediationAdapter implements MediationAdapter, InneractiveFullscreenUnitController.EventsListener {
    private final String spotId;
    private InneractiveAdSpot spot;
    private FullScreenAd showing;

    /** The adapter as the Google ad server configured it for a DT Exchange spot. */
    public FyberMediationAdapter(String spotId) {
        this.spotId = spotId;
    }

    @Override
    public void loadAd(Context context, FullScreenAd googleAd, String creative) {
        spot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        controller.setEventsListener(this);
        spot.addUnitController(controller);
        spot.loadAd(spotId, creative);
    }

    @Override
    public Bundle getCredentials() {
        Bundle credentials = new Bundle();
        credentials.putString("spotId", spotId);
        return credentials;
    }

    @Override
    public void showAd(Activity activity, FullScreenAd googleAd) {
        showing = googleAd;
        spot.getSelectedUnitController().show();
    }

    @Override
    public void onAdImpression(InneractiveAdSpot adSpot) {
        if (showing != null) showing.onShown();
    }

    @Override
    public void onAdRewarded(InneractiveAdSpot adSpot) {
        if (showing != null) showing.onWatchedToEnd();
    }

    @Override
    public void onAdDismissed(InneractiveAdSpot adSpot) {
        FullScreenAd closed = showing;
        showing = null;
        spot.destroy();
        if (closed != null) closed.onDismissed();
    }
}
