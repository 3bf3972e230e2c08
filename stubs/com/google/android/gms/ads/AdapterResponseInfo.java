// Stand-in for the Google Mobile Ads class AdapterResponseInfo (the ad service is not rebuilt).
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdapterResponseInfo {
    private final String adapterClassName;
    private final AdError adError;
    private final Bundle credentials;

    public AdapterResponseInfo(String adapterClassName, AdError adError, String adUnitId) {
        this.adapterClassName = adapterClassName;
        this.adError = adError;
        this.credentials = new Bundle();
        this.credentials.putString("pubid", adUnitId);
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    /** Null when the adapter served the ad. */
    public AdError getAdError() {
        return adError;
    }

    public Bundle getCredentials() {
        return credentials;
    }
}
