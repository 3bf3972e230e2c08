// Stand-in for the DT Exchange (Fyber) class InneractiveFullscreenUnitController (the ad service is not rebuilt):
// shows a spot's loaded ad in InneractiveFullscreenAdActivity; a rewarded ad is rewarded only when the user watched
// it to its end and closed it.
package com.fyber.inneractive.sdk.external;

import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;
import com.fyber.inneractive.sdk.response.AdResponse;

import java.util.HashMap;
import java.util.Map;

public class InneractiveFullscreenUnitController {
    public interface EventsListener {
        void onAdImpression(InneractiveAdSpot spot);

        void onAdDismissed(InneractiveAdSpot spot);

        void onAdRewarded(InneractiveAdSpot spot);
    }

    private InneractiveAdSpot adSpot;
    private EventsListener eventsListener;
    /** The loaded content, under the spot id it was loaded for. */
    private final Map<String, AdResponse> contents = new HashMap<>();
    private boolean shown;

    void setAdSpot(InneractiveAdSpot spot) {
        this.adSpot = spot;
    }

    void onAdLoaded(String spotId, AdResponse content) {
        contents.clear();
        contents.put(spotId, content);
        shown = false;
    }

    public void setEventsListener(EventsListener listener) {
        this.eventsListener = listener;
    }

    public boolean isAvailable() {
        return !contents.isEmpty() && !shown;
    }

    /** Puts the ad in InneractiveFullscreenAdActivity, which the app's front activity starts. */
    public void show() {
        if (!isAvailable()) return;
        shown = true;
        InneractiveFullscreenAdActivity.showing = this;
    }

    /** Called by InneractiveFullscreenAdActivity once it shows the ad. */
    public void onShown() {
        if (eventsListener != null) eventsListener.onAdImpression(adSpot);
    }

    public String getPage() {
        AdResponse content = adSpot.getAdContent();
        return content == null ? null : content.getPage();
    }

    /** Called by InneractiveFullscreenAdActivity as it closes. */
    public void onClosed(boolean watched) {
        if (watched && eventsListener != null) eventsListener.onAdRewarded(adSpot);
        if (eventsListener != null) eventsListener.onAdDismissed(adSpot);
    }
}
