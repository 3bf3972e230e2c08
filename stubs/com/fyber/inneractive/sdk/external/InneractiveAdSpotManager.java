// Stand-in for the DT Exchange (Fyber) class InneractiveAdSpotManager (the ad service is not rebuilt): keeps the ad
// spots the app created, by their id.
package com.fyber.inneractive.sdk.external;

import java.util.LinkedHashMap;
import java.util.Map;

public class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    private final Map<String, InneractiveAdSpot> spots = new LinkedHashMap<>();

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }

    public InneractiveAdSpot createSpot() {
        InneractiveAdSpot spot = new InneractiveAdSpot(this);
        spots.put(spot.getLocalUniqueId(), spot);
        return spot;
    }

    void remove(InneractiveAdSpot spot) {
        spots.remove(spot.getLocalUniqueId());
    }
}
