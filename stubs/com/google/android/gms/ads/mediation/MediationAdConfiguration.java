// Stand-in for the Google Mobile Ads class MediationAdConfiguration (the ad service is not rebuilt).
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAdConfiguration {
    private final Context context;
    private final String bidResponse;
    private final Bundle serverParameters;

    public MediationAdConfiguration(Context context, String bidResponse, Bundle serverParameters) {
        this.context = context;
        this.bidResponse = bidResponse;
        this.serverParameters = serverParameters;
    }

    public Context getContext() {
        return context;
    }

    /** The winning bid's response: the creative the network's ad serves. */
    public String getBidResponse() {
        return bidResponse;
    }

    /** The network's parameters (its placement, spot or location) as the mediation group gives them. */
    public Bundle getServerParameters() {
        return serverParameters;
    }
}
