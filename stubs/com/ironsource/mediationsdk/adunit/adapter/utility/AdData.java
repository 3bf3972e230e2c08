// Stand-in for IronSource's AdData (the ad network's SDK is not rebuilt): the server data of a loaded ad.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdData {
    private final String serverData;

    public AdData(String serverData) {
        this.serverData = serverData;
    }

    public String getServerData() {
        return serverData;
    }
}
