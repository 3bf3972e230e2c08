// Stand-in for the Google Mobile Ads class ResponseInfo (the ad service is not rebuilt).
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ResponseInfo {
    public static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    private final String mediationAdapterClassName;
    private final String responseId;
    private final List<AdapterResponseInfo> adapterResponses;

    public ResponseInfo(String mediationAdapterClassName, String responseId,
            List<AdapterResponseInfo> adapterResponses) {
        this.mediationAdapterClassName = mediationAdapterClassName;
        this.responseId = responseId;
        this.adapterResponses = adapterResponses;
    }

    /** The ResponseInfo of an ad served for the given ad unit. */
    public static ResponseInfo served(String adUnitId) {
        AdapterResponseInfo adapter = new AdapterResponseInfo(ADMOB_ADAPTER, null, adUnitId);
        return new ResponseInfo(ADMOB_ADAPTER, UUID.randomUUID().toString(),
                Collections.singletonList(adapter));
    }

    /** The ResponseInfo of an ad that the named mediation adapter served, with the credentials it was given. */
    public static ResponseInfo served(String adUnitId, String adapterClassName, android.os.Bundle credentials) {
        AdapterResponseInfo adapter = new AdapterResponseInfo(adapterClassName, null, adUnitId);
        adapter.getCredentials().putAll(credentials);
        return new ResponseInfo(adapterClassName, UUID.randomUUID().toString(),
                Collections.singletonList(adapter));
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    public String getResponseId() {
        return responseId;
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return adapterResponses;
    }
}
